/*
 * Shows a paged, pull-to-refresh list of delivery records fetched over HTTP for a date range that
 * defaults to the last two days. initWidgets wires the list, the refresh and load-more listeners,
 * the range and the EventBus subscription, then initData makes the first load. Every load goes
 * through deliveryList, which sends pageIndex, pageSize and the range. Page 1 replaces the
 * contents of the shared deliveryLists, and later pages append to it.
 */
package com.ralralor.warehouse.fragment.delivery

import androidx.recyclerview.widget.LinearLayoutManager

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

class OverFragment: CfzBaseFragment() {
    lateinit var deliveryAdapter: DeliveryAdapter
    /**
     * Total count from the last response, compared with the loaded count to decide whether
     * load-more stays enabled.
     */
    var pageTotal = 0
    val simpleFormat = SimpleDateFormat("yyyy-MM-dd",Locale.US)
    private var startTime = ""
    private var endTime = ""

    var pageIndex = 1
    var pageSize = 10
    /**
     * The adapter is handed this same instance, so it must be changed in place, never reassigned,
     * or the list stops updating.
     */
    var deliveryLists = arrayListOf<DeliveryListRecord>()

    override fun initWidgets() {
        super.initWidgets()

        val manager = LinearLayoutManager(mContext!!)
        manager.orientation = LinearLayoutManager.VERTICAL
        rvDelivery.layoutManager = manager
        rvDelivery.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext!!,10)))
        deliveryAdapter = DeliveryAdapter(mContext!!,deliveryLists)
        rvDelivery.adapter = deliveryAdapter

        refreshDelivery.setOnRefreshListener {
            pageIndex = 1
            deliveryList()
        }

        refreshDelivery.setOnLoadMoreListener {
            // Raised before the request; on failure the fail branch resets it from
            // finishFailedLoad.
            pageIndex++
            deliveryList()
        }

        // Default range: the last two days up to now
        val calendar = Calendar.getInstance()
        // The offset is 172,800,000 ms, which fits in Int and is subtracted from a Long. Only the
        // date part is formatted, so with today as day D the range is D-2 to D.
        val start = calendar.timeInMillis - 2 * 24 * 3600 * 1000
        val end = calendar.timeInMillis
        startTime = simpleFormat.format(start)
        endTime = simpleFormat.format(end)
        tvDate.text = "${startTime}至${endTime}"

        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        if (msg.action == Utils.REFRESH_DELIVER_SORT){
            // Reloads from the first page with the current date range.
            pageIndex = 1
            deliveryList()
        }
    }
    override fun initData() {
        super.initData()
        deliveryList()

    }

    private fun deliveryList(){
        showLoadingDialog(true,"加载中...")
        val request = QueryDeliveryListRequest()
        request.pageNo = pageIndex
        request.pageSize = pageSize
        request.startTime = startTime
        request.endTime = endTime
        http {
            url = HttpUtil.appendUrl(ServiceUrl.queryDeliveryListUrl,request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Skips all UI work once the host activity is finishing.
                if (mContext!!.isFinishing) {
                    return@success
                }
                dismissLoadingDialog()
                val deliveryListResult = Gson().fromJson(
                    it,
                    QueryDeliveryListResult::class.java
                ).result
                // Clearing only on page 1 makes a refresh replace the list rather than duplicate
                // it.
                if (pageIndex == 1) {
                    refreshDelivery?.finishRefresh()
                    deliveryLists.clear()
                } else {
                    refreshDelivery?.finishLoadMore()
                }
                deliveryListResult?.let {
                    pageTotal = it.total
                    it.records?.let {
                        deliveryLists.addAll(it)
                    }
                }
                // Example: with a total of 25, 20 loaded rows keep load-more on, and 25 turn it
                // off. A null result leaves pageTotal at its previous value.
                if (pageTotal > deliveryLists.size) {
                    refreshDelivery?.setNoMoreData(false)
                } else {
                    refreshDelivery?.setNoMoreData(true)
                }
                deliveryAdapter.notifyDataSetChanged()
            }
            fail {
                if (mContext!!.isFinishing) {
                    return@fail
                }
                dismissLoadingDialog()
                // pageIndex takes whatever value finishFailedLoad returns.
                pageIndex = refreshDelivery.finishFailedLoad(pageIndex)
                HttpUtil.errorLogic(mContext!!,it)
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_delivery
    }

}
