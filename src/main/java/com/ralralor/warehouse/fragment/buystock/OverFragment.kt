/*
 * Shows a paged list of purchase orders requested with assignStatus "2" and filtered by a date
 * range, with pull-to-refresh, load-more and a date range picker. initWidgets wires the list to
 * the shared orders list and sets a default range of two days ago to today. initData, refresh,
 * load-more, the event bus and a confirmed date pick all set pageIndex and then call buyStockList.
 * buyStockList sends a GET request and merges the returned records into orders before redrawing.
 */
package com.ralralor.warehouse.fragment.buystock

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.View

import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.BuyStockAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.buystock.PurchaseListRecord
import com.ralralor.warehouse.http.buystock.PurchaseListRequest
import com.ralralor.warehouse.http.buystock.PurchaseListResult
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_buy_stock.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OverFragment : CfzBaseFragment() {

    /**
     * Formats in the device's default time zone, and Locale.US keeps the digits ASCII for the
     * query string.
     */
    val simpleFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Last confirmed picker range in the picker's own millis; null until the picker is first
     * opened.
     */
    var selection: Pair<Long, Long>? = null

    /**
     * Server-reported record total, compared against orders.size to decide whether load-more stays
     * enabled.
     */
    var pageTotal = 0
    private var startTime = ""
    private var endTime = ""
    /**
     * One-based page number; refresh, the event bus, a date change and initData reset it to 1, and
     * load-more increments it before requesting.
     */
    var pageIndex = 1
    var pageSize = 10
    /**
     * This list is handed to the adapter, and buyStockList changes it in place with clear and
     * addAll before calling notifyDataSetChanged.
     */
    var orders = arrayListOf<PurchaseListRecord>()

    lateinit var buyStockAdapter: BuyStockAdapter


    override fun bindLayout(): Int = R.layout.fragment_buy_stock

    override fun initWidgets() {
        super.initWidgets()
        layoutTime.visibility = View.VISIBLE
        val layoutManager = LinearLayoutManager(mContext!!)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvDelivery.layoutManager = layoutManager
        rvDelivery.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext!!, 10)))
        buyStockAdapter = BuyStockAdapter(mContext!!, orders)
        rvDelivery.adapter = buyStockAdapter

        refreshDelivery.setOnRefreshListener {
            pageIndex = 1
            buyStockList()
        }

        refreshDelivery.setOnLoadMoreListener {
            pageIndex++
            buyStockList()
        }

        // 2*24*60*60*1000 is 172,800,000 ms, which fits in Int, so the default range covers today
        // and the two calendar days before it.
        val calendar = Calendar.getInstance()
        //两天前
        val twoDaysAgo = calendar.timeInMillis - 2 * 24 * 60 * 60 * 1000
        //当前时间
        val now = calendar.timeInMillis
        startTime = simpleFormat.format(twoDaysAgo)
        endTime = simpleFormat.format(now)
        tvDate.text = "$startTime"+"至"+"$endTime"
        // Registration lets onEvent receive EventBusModel posts.
        registerEventBus()
    }

    /**
     * Runs on the main thread; only REFRESH_BUY_STOCK_SORT reloads from page 1, and other actions
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        if (msg.action == Utils.REFRESH_BUY_STOCK_SORT) {
            pageIndex = 1
            buyStockList()
        }
    }

    override fun initData() {
        super.initData()
        pageIndex = 1
        buyStockList()
    }

    override fun setListener() {
        super.setListener()
        click(tvDate)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.tvDate -> {
                val builder = MaterialDatePicker.Builder.dateRangePicker()
                builder.setTheme(getTheme(mContext!!, R.attr.materialCalendarTheme))
                val constraintsBuilderRange = CalendarConstraints.Builder()
                //只能选择今日及之前的日期
                val calendar = Calendar.getInstance()
                //两天前
                val twoDaysAgo = calendar.timeInMillis - 2 * 24 * 60 * 60 * 1000
                //当前时间
                val now = calendar.timeInMillis
                // Days after the current instant are disabled in the picker.
                constraintsBuilderRange.setValidator(DateValidatorPointBackward.before(now))

                //模式 只能选择日期
                builder.setCalendarConstraints(constraintsBuilderRange.build())
                builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                // The first open seeds the two-day default, and later opens show the last
                // confirmed range.
                if (selection == null) {
                    selection = Pair.create(twoDaysAgo, now)
                }
                builder.setSelection(selection)
                builder.setTitleText("请选择查询日期范围")

                //显示
                val picker = builder.build()
                picker.show(mContext!!.supportFragmentManager, picker.toString())
                picker.addOnPositiveButtonClickListener(MaterialPickerOnPositiveButtonClickListener { selection: Pair<Long?, Long?> ->
                    //获取默认时区的偏移量
                    val defaultOffset = TimeZone.getDefault().getOffset(Date().time) * -1

                    //选择的日期范围
                    val startDate = selection.first?.let { Date(it + defaultOffset) }
                    val endDate = selection.second?.let { Date(it + defaultOffset) }
                    startTime = simpleFormat.format(startDate)
                    endTime = simpleFormat.format(endDate)
                    // Keeps the raw picker values so the next open preselects them.
                    this.selection = Pair.create(
                        selection.first,
                        selection.second
                    )
                    tvDate.text = "$startTime"+"至"+"$endTime"
                    pageIndex = 1
                    buyStockList()
                })
            }
        }
    }

    /**
     * Resolves a theme attribute, following references, and returns its data; an attribute missing
     * from the theme throws IllegalArgumentException carrying the attribute's resource name.
     */
    private fun getTheme(context: Context, attributeResId: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attributeResId, value, true)) {
            throw IllegalArgumentException(
                context.resources.getResourceName(attributeResId)
            )
        }
        return value.data
    }

    private fun buyStockList() {
        showLoadingDialog(true, "加载中...")
        // Snapshots the current page and date fields into the request, so later field changes do
        // not affect a call already sent.
        val request = PurchaseListRequest().apply {
            this.pageNo = pageIndex
            this.pageSize = this@OverFragment.pageSize
            this.assignStatus = "2"
            this.startTime = this@OverFragment.startTime
            this.endTime = this@OverFragment.endTime
        }
        http {
            // The parameters are appended to the URL for the GET and also passed as the body.
            url = HttpUtil.appendUrl(ServiceUrl.buyStockListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success { serviceData ->
                if (mContext!!.isFinishing || view == null) return@success
                dismissLoadingDialog()
                Log.e("进货单-已分配",serviceData)
                val result = Gson().fromJson(
                    serviceData,
                    PurchaseListResult::class.java
                ).result

                // Page 1 ends the refresh animation and replaces the list, while later pages end
                // load-more and append.
                if (pageIndex == 1) {
                    if (refreshDelivery != null) {
                        refreshDelivery.finishRefresh()
                    }
                    orders.clear()
                } else {
                    if (refreshDelivery != null) {
                        refreshDelivery.finishLoadMore()
                    }
                }

                if (result != null) {
                    pageTotal = result.total
                    result.records?.let { orders.addAll(it) }
                }
                // With a total of 23 and a page size of 10, page 2 leaves 20 < 23, so load-more
                // stays on; page 3 brings 23, so no more data is flagged.
                if (pageTotal > orders.size) {
                    if (refreshDelivery != null) {
                        refreshDelivery.setNoMoreData(false)
                    }
                } else {
                    if (refreshDelivery != null) {
                        refreshDelivery.setNoMoreData(true)
                    }
                }
                // An empty result hides the list and shows the placeholder layout instead.
                if (orders.size > 0) {
                    rvDelivery.visibility = View.VISIBLE
                    llNothing.visibility = View.GONE
                } else {
                    rvDelivery.visibility = View.GONE
                    llNothing.visibility = View.VISIBLE
                }
                buyStockAdapter.notifyDataSetChanged()
            }
            fail {
                if (mContext!!.isFinishing || view == null) return@fail
                dismissLoadingDialog()
                // The page counter takes whatever finishFailedLoad returns for the current
                // pageIndex before the error is handled.
                pageIndex = refreshDelivery.finishFailedLoad(pageIndex)
                HttpUtil.errorLogic(mContext!!, it)
            }
        }
    }
}
