/*
 * Shows a paged delivery list for a date range that defaults to the last two days, with
 * pull-to-refresh and load-more. initWidgets wires the RecyclerView, the listeners, the default
 * range and EventBus registration, and initData then runs the first load. Every load goes through
 * deliveryList, which sends pageIndex, pageSize and the range as a GET query. Its success handler
 * replaces or extends deliveryLists, the list the adapter shows.
 */
package com.ralralor.warehouse.fragment.delivery

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.DeliveryAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.delivery.DeliveryListRecord
import com.ralralor.warehouse.http.delivery.QueryDeliveryListRequest
import com.ralralor.warehouse.http.delivery.QueryDeliveryListResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_delivery.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WaitFragment : CfzBaseFragment() {
    /**
     * Total record count reported by the server; compared with deliveryLists.size to decide
     * whether load-more stays enabled.
     */
    var pageTotal: Int = 0
    /**
     * Turns millisecond timestamps into year-month-day strings for startTime and endTime.
     */
    val simpleFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Starts at 1; refresh and the EventBus event reset it to 1, and load-more increments it
     * before the request is sent.
     */
    var pageIndex: Int = 1
    var pageSize: Int = 10
    private var startTime: String = ""
    private var endTime: String = ""
    lateinit var deliveryAdapter: DeliveryAdapter
    /**
     * The adapter is given this same instance, so the list is changed in place rather than
     * reassigned and then notifyDataSetChanged is called.
     */
    var deliveryLists = ArrayList<DeliveryListRecord>()

    override fun bindLayout(): Int {
        return R.layout.fragment_delivery
    }

    override fun initWidgets() {
        super.initWidgets()
        val linearLayoutManager = LinearLayoutManager(mContext!!)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rvDelivery.layoutManager = linearLayoutManager
        val itemDecoration =
                SpaceItemDecorationPurchase(Utils.dip2px(mContext!!,10))
        rvDelivery.addItemDecoration(itemDecoration)
        deliveryAdapter = DeliveryAdapter(mContext!!, deliveryLists)
        rvDelivery.adapter = deliveryAdapter


        refreshDelivery.setOnRefreshListener {
            pageIndex = 1
            deliveryList()
        }
        refreshDelivery.setOnLoadMoreListener {
            // If this page fails, the fail handler replaces pageIndex with the value
            // finishFailedLoad returns.
            pageIndex++
            deliveryList()
        }

        // Two days is 2 * 86,400,000 = 172,800,000 ms, so on the 10th the range runs from the 8th
        // to the 10th.
        val calendarInstance = Calendar.getInstance()
        //默认开始日期 两天前
        val start: Long = calendarInstance.timeInMillis - 2 * (24 * 3600 * 1000)
        //默认结束日期
        val end = calendarInstance.timeInMillis
        startTime = simpleFormat.format(start)
        endTime = simpleFormat.format(end)
        tvDate.text = "$startTime" + "至" + "$endTime"
        // onEvent only receives events after this registration.
        registerEventBus()

    }


    /**
     * Runs on the main thread because it changes the list and shows the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        if (msg.action == Utils.REFRESH_DELIVER_SORT) {
            // This reloads from the first page with the current date range.
            pageIndex = 1
            deliveryList()
        }
    }

    override fun initData() {
        super.initData()

        deliveryList()
    }

    private fun deliveryList() {
        showLoadingDialog(true, "加载中...")
        val request = QueryDeliveryListRequest()
        request.pageNo = pageIndex
        request.pageSize = pageSize
        request.startTime = startTime
        request.endTime = endTime
        http {
            // The same parameters go both into the query string and into the body.
            url = HttpUtil.appendUrl(ServiceUrl.queryDeliveryListUrl,request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Skips all UI work if the hosting activity is already finishing.
                if (!mContext!!.isFinishing) {
                    dismissLoadingDialog()
                    val response = Gson().fromJson(it, QueryDeliveryListResult::class.java)
                    val result = response.result

                    // Page 1 ends the refresh and clears old rows so results replace them; later
                    // pages end the load-more and append.
                    if (pageIndex == 1) {
                        if (refreshDelivery != null) {
                            refreshDelivery.finishRefresh()
                        }
                        deliveryLists.clear()
                    } else {
                        if (refreshDelivery != null) {
                            refreshDelivery.finishLoadMore()
                        }
                    }

                    // A null result leaves pageTotal and the list unchanged.
                    result?.let {
                        pageTotal = it.total
                        it.records?.let { it1 -> deliveryLists.addAll(it1) }
                    }

                    // With a total of 25 and 10 per page, 20 loaded rows keep load-more on, while
                    // 25 mark no more data.
                    if (pageTotal > deliveryLists.size) {
                        if (refreshDelivery != null) {
                            refreshDelivery.setNoMoreData(false)
                        }
                    } else {
                        if (refreshDelivery != null) {
                            refreshDelivery.setNoMoreData(true)
                        }
                    }

                    deliveryAdapter.notifyDataSetChanged()
                }
            }

            fail {
                if (!mContext!!.isFinishing) {
                    dismissLoadingDialog()
                    // The value returned by finishFailedLoad becomes the page number used by the
                    // next load.
                    pageIndex = refreshDelivery.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }
}
