/*
 * Shows a paged list of warehouse delivery records for a chosen date range, with pull-to-refresh,
 * load-more and an empty-state view. The list setup and the default two-day range are prepared in
 * initWidgets, and initData starts the first load. Each load goes through deliveryList, which
 * sends pageIndex, pageSize, startTime and endTime and then either replaces or extends
 * deliveryLists. The adapter holds that same list, so every change is followed by
 * notifyDataSetChanged. Tapping the date text opens a range picker, and a confirmed range resets
 * to page 1 and reloads.
 */
package com.ralralor.warehouse

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.DeliveryAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.delivery.DeliveryListRecord
import com.ralralor.warehouse.http.delivery.QueryDeliveryListRequest
import com.ralralor.warehouse.http.delivery.QueryDeliveryListResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DeliveryActivity : CfzBaseActivity() {

    /**
     * Built over the same deliveryLists instance, so the list is changed in place and never
     * reassigned.
     */
    lateinit var deliveryAdapter: DeliveryAdapter
    /**
     * Total record count from the last successful response, compared with the loaded count to
     * decide whether load-more stays enabled; a response without a result leaves it unchanged.
     */
    var pageTotal = 0
    /**
     * Last picker range as raw UTC-midnight millis; it stays null until the picker first opens and
     * then lets a reopened picker show the previous choice.
     */
    var selection:Pair<Long, Long>? = null
    /**
     * Formats in the device's default time zone; Locale.US keeps the digits ASCII for the query
     * parameters.
     */
    val simpleFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Sent as query parameters and also shown in tvDate.
     */
    private var startTime = ""
    private var endTime = ""

    /**
     * 1-based page number: reset to 1 on refresh or a new range and incremented on load-more; a
     * failed load replaces it with finishFailedLoad's return value.
     */
    var pageIndex = 1
    var pageSize = 10

    var deliveryLists = ArrayList<DeliveryListRecord>()

    private fun initTitle()
    {
        findViewById<TextView>(R.id.tvTitle).text = "仓库配货单"
        click(findViewById(R.id.ivBack))
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvDelivery).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvDelivery).addItemDecoration(
            SpaceItemDecorationPurchase(Utils.dip2px(this,10)))
        deliveryAdapter = DeliveryAdapter(this,deliveryLists)
        findViewById<RecyclerView>(R.id.rvDelivery).adapter = deliveryAdapter

        findViewById<SmartRefreshLayout>(R.id.refreshDelivery)
            .setOnRefreshListener {
                pageIndex = 1
                deliveryList()
            }

        findViewById<SmartRefreshLayout>(R.id.refreshDelivery)
            .setOnLoadMoreListener {
                pageIndex ++
                deliveryList()
            }

        // Default range: from two days ago until now
        val calendar = Calendar.getInstance()
        // 1000*60*60*24*2 = 172,800,000 ms, which still fits in an Int; if today is the 10th, the
        // range shows the 8th to the 10th, three calendar days.
        val startInMillis = calendar.timeInMillis - 1000 * 60 * 60 * 24 * 2
        val endInMillis = calendar.timeInMillis

        startTime = simpleFormat.format(startInMillis)
        endTime = simpleFormat.format(endInMillis)
        // The two dates are joined by 至, for example 2 dates around one separator.
        findViewById<TextView>(R.id.tvDate).text = "$startTime"+"至"+"$endTime"

    }

    override fun initData() {
        super.initData()
        deliveryList()
    }

    /**
     * Reads the paging and date fields at call time, so callers set pageIndex (and dates) before
     * calling.
     */
    private fun deliveryList()
    {
        showLoadingDialog(true,"加载中...")
        val request = QueryDeliveryListRequest().apply {
            pageNo = this@DeliveryActivity.pageIndex
            pageSize = this@DeliveryActivity.pageSize
            startTime = this@DeliveryActivity.startTime
            endTime = this@DeliveryActivity.endTime
        }
        http {
            url = HttpUtil.appendUrl(ServiceUrl.queryDeliveryListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Skips all view work once the activity is closing, since the response may arrive
                // after the user has left.
                if (isFinishing) {
                    return@success
                }
                dismissLoadingDialog()
                val queryDeliveryListResult = Gson().fromJson(it, QueryDeliveryListResult::class.java)
                val result = queryDeliveryListResult.result
                // Page 1 means a refresh or a new range, so old rows are dropped; later pages are
                // appended.
                if (pageIndex == 1) {
                    findViewById<SmartRefreshLayout>(R.id.refreshDelivery).finishRefresh()
                    deliveryLists.clear()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshDelivery).finishLoadMore()
                }
                if (result != null) {
                    pageTotal = result.total
                    // A result with null records keeps the current rows but still updates
                    // pageTotal.
                    result.records?.run {
                        deliveryLists.addAll(this)
                    }
                }
                // With 23 total and pageSize 10, loads reach 10, then 20 (load-more stays on),
                // then 23 (no more data).
                if (pageTotal > deliveryLists.size) {
                    findViewById<SmartRefreshLayout>(R.id.refreshDelivery).setNoMoreData(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshDelivery).setNoMoreData(true)
                }

                // The list and the empty placeholder are shown one at a time, based on the rows
                // after this page.
                if (deliveryLists.size>0) {
                    findViewById<RecyclerView>(R.id.rvDelivery).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                }else{
                    findViewById<RecyclerView>(R.id.rvDelivery).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                }
                deliveryAdapter.notifyDataSetChanged()
            }

            fail {
                if (isFinishing) {
                    return@fail
                }
                dismissLoadingDialog()
                // Also ends the refresh or load-more animation; the returned index takes the place
                // of the one that failed.
                pageIndex = findViewById<SmartRefreshLayout>(R.id.refreshDelivery).finishFailedLoad(pageIndex)
                HttpUtil.errorLogic(this@DeliveryActivity, it)
            }
        }
    }

    override fun setListener() {
        super.setListener()
        click(findViewById<TextView>(R.id.tvDate))
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.tvDate ->{
                // The picker is rebuilt on each tap, and the stored selection carries the earlier
                // choice across rebuilds.
                val picker = MaterialDatePicker.Builder.dateRangePicker().apply {
                    setTheme(getTheme(this@DeliveryActivity, R.attr.materialCalendarTheme))
                    // Only days up to today (local) can be picked.
                    setCalendarConstraints(
                        CalendarConstraints.Builder()
                            .setValidator(
                                DateValidatorPointBackward.before(
                                    Calendar.getInstance().timeInMillis + TimeZone.getDefault().getOffset(Date().time)
                                )
                            )
                            .build()
                    )
                    setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                    // On the first open, the picker defaults to the same two-day range the list
                    // was first loaded with, the local offset added as the picker counts days in UTC.
                    if (selection == null) {
                        val cal = Calendar.getInstance()
                        // cal.timeInMillis is a Long, so the offset sum is done in Long; with
                        // UTC+8 the offset adds 28,800,000 ms.
                        val start = cal.timeInMillis - 1000 * 60 * 60 * 24 * 2 + TimeZone.getDefault().getOffset(cal.timeInMillis)
                        val end = cal.timeInMillis + TimeZone.getDefault().getOffset(cal.timeInMillis)
                        selection = Pair.create(start, end)
                    }
                    setSelection(selection)
                    setTitleText("请选择查询日期范围")
                }.build().apply {
                    show(this@DeliveryActivity.supportFragmentManager, toString())
                }
                picker.addOnPositiveButtonClickListener {
                    // Picker values are UTC midnight; shift them so the local date matches
                    val timezoneOffset = TimeZone.getDefault().getOffset(Date().time) * -1.toLong()
                    val first = it.first?.let { Date(it + timezoneOffset) }
                    val second = it.second?.let { Date(it + timezoneOffset) }
                    startTime = simpleFormat.format(first)
                    endTime = simpleFormat.format(second)
                    // Keeps the unshifted UTC values, the form the picker expects for its next
                    // setSelection.
                    selection = Pair.create(it.first, it.second)
                    findViewById<TextView>(R.id.tvDate).text = "$startTime"+"至"+"$endTime"
                    // A new range always starts again from the first page, and the page-1 branch
                    // then clears the old rows.
                    pageIndex = 1
                    deliveryList()
                }
            }
        }
    }

    /**
     * Resolves a theme attribute and returns the data of the resolved value for setTheme; if the
     * theme does not define the attribute, it throws with the attribute's resource name.
     */
    private fun getTheme(context: Context, attributeResId: Int): Int {
        val typedValue = TypedValue()
        if (context.theme.resolveAttribute(attributeResId, typedValue, true)) {
            return typedValue.data
        }
        throw IllegalArgumentException(context.resources.getResourceName(attributeResId))
    }

    /**
     * Layout must contain tvTitle, ivBack, rvDelivery, refreshDelivery, tvDate and llNothing, all
     * looked up by id here.
     */
    override fun bindLayout(): Int {
        return R.layout.activity_delivery
    }
}
