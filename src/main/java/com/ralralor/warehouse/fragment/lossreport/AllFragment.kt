/*
 * Shows loss reports as a paged list in a vertical RecyclerView with pull-to-refresh and
 * load-more, fetching each page over HTTP with a fixed status filter. initWidgets builds the list,
 * requests the first page, wires the refresh and load-more listeners, and subscribes to event bus
 * messages. The listeners and onEvent change pageIndex and then call lossReportList. Its success
 * handler fills the shared orders list in place and notifies the adapter.
 */
package com.ralralor.warehouse.fragment.lossreport

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.LossReportAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.lossreport.LossReportListRecord
import com.ralralor.warehouse.http.lossreport.LossReportListRequest
import com.ralralor.warehouse.http.lossreport.LossReportListResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_loss_report.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AllFragment : CfzBaseFragment() {
    /**
     * Assigned in initWidgets before the first request, because the response handler calls
     * notifyDataSetChanged on it.
     */
    lateinit var orderAdapter : LossReportAdapter
    /**
     * Total record count from the last successful response. Until one arrives it is 0, so
     * load-more makes no request.
     */
    private var pageTotal: Int = 0

    /**
     * The adapter holds this same instance, so the list must be changed in place and never
     * reassigned.
     */
    var orders = arrayListOf<LossReportListRecord>()
    /**
     * Page number sent as pageNo, starting at 1. A response for page 1 replaces the list instead
     * of appending to it.
     */
    var pageIndex = 1
    private val pageSize = 10

    override fun initWidgets() {
        super.initWidgets()

        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvLossReport.layoutManager = layoutManager

        rvLossReport.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext!!, 15)))

        orderAdapter = LossReportAdapter(mContext!!, orders)
        rvLossReport.adapter = orderAdapter

        lossReportList()

        refreshOrders.setOnRefreshListener {
            pageIndex = 1
            lossReportList()
        }
        refreshOrders.setOnLoadMoreListener {
            // A new page is requested only while records remain. For example, with 10 loaded and a
            // total of 25, page 2 is requested.
            if (orders.size < pageTotal) {
                pageIndex++
                lossReportList()
            }
        }

        // Without this registration, onEvent is never called.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        // Other actions are ignored. This one reloads from page 1, so the list is cleared when the
        // response arrives.
        if (msg.action == Utils.REFRESH_LOSS_REPORT_ORDER){
            pageIndex = 1
            lossReportList()
        }


    }


    private fun lossReportList() {


        val request = LossReportListRequest().apply {
            this.pageNo = pageIndex
            // Qualified with the fragment so the property takes the fragment's page size of 10,
            // not the request's own value.
            this.pageSize = this@AllFragment.pageSize
            this.checkStatus = 4
        }


        http {
            // For this GET, the same parameters are added to the URL and also set as the body.
            url = HttpUtil.appendUrl(ServiceUrl.lossStoreReportList, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Ignore the response once the host activity is closing or the view is gone
                if (!mContext!!.isFinishing && view != null) {
                    Log.e("报损列表-全部", it)
                    val dat =
                        Gson().fromJson(it, LossReportListResult::class.java).result!!
                    if (pageIndex == 1) {
                        orders.clear()
                        if (refreshOrders != null) {
                            refreshOrders.finishRefresh()
                        }
                    } else {
                        if (refreshOrders != null) {
                            refreshOrders.finishLoadMore()
                        }
                    }
                    pageTotal = dat.total
                    dat.records?.let {
                        orders.addAll(it)
                    }
                    // With a total of 25, 20 loaded leaves load-more enabled, while 25 loaded
                    // marks it as having no more data.
                    if (pageTotal > orders.size) {
                        if (refreshOrders != null) {
                            refreshOrders.setNoMoreData(false)
                        }
                    } else {
                        if (refreshOrders != null) {
                            refreshOrders.setNoMoreData(true)
                        }
                    }
                    // Shows the empty-state view in place of the list when nothing is loaded.
                    if (orders.size > 0) {
                        rvLossReport.visibility = View.VISIBLE
                        llNothing.visibility = View.GONE
                    } else {
                        rvLossReport.visibility = View.GONE
                        llNothing.visibility = View.VISIBLE
                    }

                    orderAdapter.notifyDataSetChanged()
                }
            }

            fail {
                if (!mContext!!.isFinishing && view != null) {
                    // Stores the page index returned by finishFailedLoad, so the next attempt uses
                    // that value.
                    pageIndex = refreshOrders.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }

    }



    override fun bindLayout(): Int = R.layout.fragment_loss_report

}
