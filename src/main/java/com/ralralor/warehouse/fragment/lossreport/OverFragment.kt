/*
 * Shows a paged list of loss report records in a RecyclerView inside a SmartRefreshLayout.
 * initWidgets connects the adapter to the shared orders list, loads page 1, and sets up
 * pull-to-refresh, load-more and an EventBus subscription, all of which call lossReportList. That
 * method fetches the page held in pageIndex. On success it replaces or extends orders, updates
 * pageTotal, the no-more-data flag and the empty-state view, then notifies the adapter. The
 * adapter holds the same list object, so orders is changed in place rather than reassigned.
 */
package com.ralralor.warehouse.fragment.lossreport

import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OverFragment : CfzBaseFragment() {
    /**
     * The adapter keeps a reference to this exact list, so it is cleared and appended to, never
     * replaced.
     */
    var orders = ArrayList<LossReportListRecord>()
    /**
     * Page to request next, starting at 1; resetting it to 1 makes the next success replace the
     * list instead of appending.
     */
    @JvmField
    var pageIndex = 1
    lateinit var orderAdapter: LossReportAdapter
    /**
     * Total record count from the last successful response; load-more only requests another page
     * while fewer rows than this are held.
     */
    private var pageTotal = 0
    private val pageSize = 10
    override fun bindLayout(): Int {
        return R.layout.fragment_loss_report
    }

    override fun initWidgets() {
        super.initWidgets()
        //显示列表
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        view!!.findViewById<RecyclerView>(R.id.rvLossReport).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.rvLossReport).addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext!!, 15)))
        orderAdapter = LossReportAdapter(mContext!!, orders)
        view!!.findViewById<RecyclerView>(R.id.rvLossReport).adapter = orderAdapter
        // The first load runs with pageIndex still at 1.
        lossReportList()
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshOrders).setOnRefreshListener {
            pageIndex = 1
            lossReportList()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshOrders).setOnLoadMoreListener {
            // Example: with pageSize 10, pageTotal 23 and 20 rows held, pageIndex goes from 2 to
            // 3; once all 23 are held, nothing more is requested.
            if (orders.size < pageTotal) {
                pageIndex += 1
                lossReportList()
            }
        }
        // onEvent below only receives posted events after this registration has run.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        // Any poster of this action forces a reload from the first page.
        if (msg.action == Utils.REFRESH_LOSS_REPORT_ORDER) {
            pageIndex = 1
            lossReportList()
        }
    }

    private fun lossReportList() {
        val request = LossReportListRequest()
        request.pageNo = pageIndex
        request.pageSize = pageSize
        // This status filter is sent unchanged with every page request, alongside pageNo and
        // pageSize.
        request.checkStatus = 3
        http {
            // The same parameters are appended to the URL and also passed as the body.
            url = HttpUtil.appendUrl(ServiceUrl.lossStoreReportList, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Responses that arrive after the activity starts finishing or the view is gone are
                // ignored.
                if (!mContext!!.isFinishing && view != null) {
                    Log.e("报损列表-已审核", it)
                    // A response with no result object throws here.
                    val result = Gson().fromJson(it, LossReportListResult::class.java).result!!
                    // Page 1 ends a pull-to-refresh and discards the old rows; later pages end a
                    // load-more and keep them.
                    if (pageIndex == 1) {
                        orders.clear()
                        if (view!!.findViewById<SmartRefreshLayout?>(R.id.refreshOrders) != null) view!!.findViewById<SmartRefreshLayout>(R.id.refreshOrders)
                                .finishRefresh()
                    } else {
                        if (view!!.findViewById<SmartRefreshLayout?>(R.id.refreshOrders) != null) view!!.findViewById<SmartRefreshLayout>(R.id.refreshOrders)
                                .finishLoadMore()
                    }
                    pageTotal = result.total
                    if (result.records != null) {
                        orders.addAll(result.records!!)
                    }
                    // Example: a total of 23 with 10 rows held keeps load-more enabled; with all
                    // 23 held, no more data is flagged.
                    if (pageTotal > orders.size) {
                        if (view!!.findViewById<SmartRefreshLayout?>(R.id.refreshOrders) != null) view!!.findViewById<SmartRefreshLayout>(R.id.refreshOrders)
                                .setNoMoreData(false)
                    } else {
                        if (view!!.findViewById<SmartRefreshLayout?>(R.id.refreshOrders) != null) view!!.findViewById<SmartRefreshLayout>(R.id.refreshOrders)
                                .setNoMoreData(true)
                    }
                    // Switches between the list and the empty placeholder, based on the merged row
                    // count.
                    if (orders.size > 0) {
                        view!!.findViewById<RecyclerView>(R.id.rvLossReport).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                    } else {
                        view!!.findViewById<RecyclerView>(R.id.rvLossReport).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                    }
                    orderAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!mContext!!.isFinishing && view != null) {
                    // The refresh layout's finishFailedLoad extension receives the current page,
                    // and its return value becomes pageIndex for the next request.
                    pageIndex = view!!.findViewById<SmartRefreshLayout>(R.id.refreshOrders).finishFailedLoad(pageIndex)
                    // The raw failure is passed on to the shared error handling.
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }
}
