/*
 * Shows a paged list of inventory-count records filtered by a date range. initWidgets sets a
 * default range covering the last two days, sets up the list and the refresh/load-more gestures,
 * and sends the first request. inventoryRecord sends pageNo, pageSize, startTime and endTime as a
 * GET and merges the parsed page into orderBeans. Tapping the date label runs changeDate, whose
 * confirmed range rewrites startTime/endTime and reloads from page 1. pageIndex, pageTotal and
 * orderBeans are shared state that each response and gesture reads or updates.
 */
package com.ralralor.warehouse

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.InventoryHistoryAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.inventory.InventoryRecordInfo
import com.ralralor.warehouse.http.inventory.InventoryRecordRequest
import com.ralralor.warehouse.http.inventory.InventoryRecordResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_inventory_history.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Description : 盘点记录
 */
class InventoryHistoryActivity : CfzBaseActivity() {
    lateinit var inventoryHistoryAdapter: InventoryHistoryAdapter
    /**
     * Total record count reported by the last successful response; load-more only fires while
     * fewer than this many rows are held.
     */
    private var pageTotal: Int = 0
    /**
     * Raw millis pair last confirmed in the picker, reused so reopening it shows the same range;
     * null until the picker is first opened.
     */
    var selection: Pair<Long, Long>? = null
    /**
     * Locale.US keeps the digits in the yyyy-MM-dd strings sent to the server as plain ASCII.
     */
    val simpleFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    var startTime: String = ""
    var endTime: String = ""
    /**
     * Handed to the adapter at construction and afterwards only cleared or appended to, never
     * reassigned.
     */
    var orderBeans = ArrayList<InventoryRecordInfo>() //新的数据引用
    /**
     * 1-based page number sent as pageNo; page 1 means the list is rebuilt rather than appended
     * to.
     */
    private var pageIndex = 1
    private val pageSize = 10

    override fun initWidgets() {
        super.initWidgets()
        initTitle()

        val calendar = Calendar.getInstance()//用来得到当前的时间
        // 172800000 ms is 48 hours, so the default range starts two days before now.
        val twoDaysAgo: Long = calendar.timeInMillis - 172800000

        val currentMil = calendar.timeInMillis
        startTime = simpleFormat.format(twoDaysAgo)
        endTime = simpleFormat.format(currentMil)
        tvDate.text = "$startTime" + "至" + "$endTime"
        rvHistory.layoutManager = LinearLayoutManager(this).apply { orientation = RecyclerView.VERTICAL }
        rvHistory.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 15)))
        inventoryHistoryAdapter = InventoryHistoryAdapter(this, orderBeans)
        rvHistory.adapter = inventoryHistoryAdapter
        inventoryRecord()

        // Pull-to-refresh restarts at page 1 and zeroes pageTotal until the response sets it
        // again.
        refreshOrders.setOnRefreshListener {
            pageIndex = 1
            pageTotal = 0
            inventoryRecord()
        }
        refreshOrders.setOnLoadMoreListener {
            // Only asks for the next page while rows are still missing, e.g. 10 held of a total of
            // 23.
            if (orderBeans.size < pageTotal) {
                pageIndex++
                inventoryRecord()
            }
        }

    }

    private fun initTitle() {
        tvTitle.text = "盘点记录"
        click(ivBack)
    }

    /**
     * Registers the date label for clicks; ivBack is registered in initTitle, and both are routed
     * through onWidgetsClick.
     */
    override fun setListener() {
        super.setListener()
        click(tvDate)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.tvDate -> changeDate()
        }
    }

    /**
     * 库存交易列表
     */
    private fun inventoryRecord() {
        val inventoryRecordRequest = InventoryRecordRequest()
        inventoryRecordRequest.pageNo = pageIndex
        inventoryRecordRequest.pageSize = pageSize
        inventoryRecordRequest.startTime = startTime
        inventoryRecordRequest.endTime = endTime
        // The parameters go both into the URL and into body, with the GET type.
        http {
            url = HttpUtil.appendUrl(ServiceUrl.queryInventoryStoreRecord, inventoryRecordRequest.parameters)
            httpType = HttpType.GET
            body = inventoryRecordRequest.parameters
            success {
                // Skips all view updates once the activity is closing.
                if (!isFinishing) {
                    Log.e("盘点记录", it)
                    val result = Gson().fromJson(it, InventoryRecordResult::class.java)
                    // Page 1 clears the old rows before adding the new ones and ends the refresh
                    // animation; other pages append and end the load-more animation.
                    if (pageIndex == 1) {
                        orderBeans.clear()
                        refreshOrders.finishRefresh() //完成刷新
                    } else {
                        refreshOrders.finishLoadMore()//完成加载
                    }
                    if (result.result != null) {
                        val data = result.result!!
                        // A response with a null result leaves pageTotal unchanged.
                        pageTotal = data.total
                        if (data.records != null) {
                            orderBeans.addAll(data.records!!)     //批量添加新数据
                        }
                    }

                    // With 23 total and 20 held, load-more stays enabled; at 23 held it is
                    // switched off.
                    if (pageTotal > orderBeans.size) {
                        refreshOrders.setNoMoreData(false) //恢复上拉状态
                    } else {
                        refreshOrders.setNoMoreData(true) //显示全部加载完成，并不再触发加载更多事件
                    }
                    // An empty list swaps the RecyclerView for the llNothing placeholder.
                    if (orderBeans.size > 0) {
                        rvHistory.visibility = View.VISIBLE
                        llNothing.visibility =View.GONE
                    } else {
                        rvHistory.visibility = View.GONE
                        llNothing.visibility =View.VISIBLE
                    }
                    inventoryHistoryAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    // The value returned by finishFailedLoad replaces pageIndex.
                    pageIndex = refreshOrders.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(this@InventoryHistoryActivity, it)
                }
            }
        }
    }

    /**
     * 选择日期
     */
    @SuppressLint("SetTextI18n")
    private fun changeDate() {

        val dateRangePickerBuilder = MaterialDatePicker.Builder.dateRangePicker()

        // Uses the theme resource that materialCalendarTheme resolves to in the activity theme.
        dateRangePickerBuilder.setTheme(
            getTheme(this, R.attr.materialCalendarTheme),
        )

        val calendar = Calendar.getInstance()//用来得到当前的时间
        val twoDaysAgo: Long = calendar.timeInMillis - 172800000

        val currentMil = calendar.timeInMillis

        val calendarConstraints = CalendarConstraints.Builder()//构建对象
        //只能选择当前时间之前的日期
        calendarConstraints.setValidator(
            DateValidatorPointBackward.before(currentMil)
        )
        dateRangePickerBuilder.setCalendarConstraints(calendarConstraints.build())
        dateRangePickerBuilder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR) // 设置模式
        // On first open, the picker is preset to the same two-day window that initWidgets shows.
        if (selection == null) {
            selection = Pair.create(twoDaysAgo, currentMil)
        }
        dateRangePickerBuilder.setSelection(selection)
        dateRangePickerBuilder.setTitleText("请选择查询日期范围")
        val picker = dateRangePickerBuilder.build()
        picker.show(
            this.supportFragmentManager,
            picker.toString()
        )
        // 点击确定按钮。
        picker.addOnPositiveButtonClickListener {
            // The picker reports UTC midnight, and adding the negated zone offset moves it to
            // local midnight of the same day. For UTC+8 the offset is -28800000, so the selected
            // day's UTC midnight becomes 16:00 UTC of the day before, which is 00:00 local time on
            // the selected day.
            val offset = TimeZone.getDefault().getOffset(Date().time) * -1
            val startTimeDate = if (it.first != null) Date(it.first!! + offset) else null
            val endTimeDate = if (it.second != null) Date(it.second!! + offset) else null
            startTime = simpleFormat.format(startTimeDate!!)
            endTime = simpleFormat.format(endTimeDate!!)
            // Stores the unshifted picker values, which are what setSelection expects on the next
            // open.
            selection = Pair.create(it.first, it.second)
            tvDate.text = "$startTime" + "至" + "$endTime"
            // A new range always reloads from the first page, so the old rows are cleared.
            pageIndex = 1
            inventoryRecord()
        }
    }

    /**
     * 获取主题属性对应的值
     */
    @SuppressLint("ResourceType")
    private fun getTheme(context: Context, @AttrRes attributeResId: Int): Int {
        val typedValue = TypedValue()
        val resolved = context.theme.resolveAttribute(attributeResId, typedValue, true)
        // An attribute that does not resolve throws, with its resource name as the message,
        // instead of returning a meaningless value.
        return if (!resolved) {
            throw IllegalArgumentException(context.resources.getResourceName(attributeResId))
        } else {
            typedValue.data
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_inventory_history
    }
}
