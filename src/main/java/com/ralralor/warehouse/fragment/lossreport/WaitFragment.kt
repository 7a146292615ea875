/*
 * Shows loss reports awaiting review in a paged list. pageIndex is the shared cursor:
 * pull-to-refresh and the REFRESH_LOSS_REPORT_ORDER event set it to 1, load-more raises it, and
 * each change is followed by lossReportList. That call fetches the page and either replaces orders
 * for page 1 or appends to it. A failed fetch steps pageIndex back so the same page is asked for
 * again.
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

/**
 * Paged list of loss reports waiting for review (checkStatus 0), with pull-to-refresh, load-more
 * and a reload on REFRESH_LOSS_REPORT_ORDER.
 */
class WaitFragment : CfzBaseFragment() {
    lateinit var orderAdapter : LossReportAdapter
    /**
     * The total record count from the last response. It is compared with orders.size to decide
     * whether more pages exist.
     */
    private var pageTotal: Int = 0

    var orders = arrayListOf<LossReportListRecord>()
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

        // The first page loads as soon as the widgets exist, before the refresh listeners are set.
        lossReportList()

        refreshOrders.setOnRefreshListener {
            pageIndex = 1
            lossReportList()
        }
        refreshOrders.setOnLoadMoreListener {
            // With pageTotal 23 and 20 rows loaded, page 3 is requested. Once all 23 are loaded,
            // no request is made.
            if (orders.size < pageTotal) {
                pageIndex++
                lossReportList()
            }
        }

        // This registration is needed for onEvent to receive posted events.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        if (msg.action == Utils.REFRESH_LOSS_REPORT_ORDER){
            pageIndex = 1
            lossReportList()
        }
    }

    private fun lossReportList() {
        val request = LossReportListRequest().apply {
            this.pageNo = pageIndex
            this.pageSize = this@WaitFragment.pageSize
            this.checkStatus = 0
        }

        http {
            // httpGet builds its request from the url alone and never sends body, so the
            // parameters reach the server only through appendUrl.
            url = HttpUtil.appendUrl(ServiceUrl.lossStoreReportList, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // The reply arrives later on the main thread. If the activity is finishing or the
                // view is gone, the reply is dropped so that no destroyed views are touched.
                if (!mContext!!.isFinishing && view != null) {
                    Log.e("报损列表-待审核", it)
                    val dat =
                        Gson().fromJson(it, LossReportListResult::class.java).result!!
                    // Page 1 replaces the list and ends the refresh spinner. Later pages append
                    // and end the load-more spinner.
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
                    if (refreshOrders != null) {
                        // With a total of 23, the third page of 10 brings orders to 23, so
                        // load-more is switched off.
                        refreshOrders.setNoMoreData(pageTotal <= orders.size)
                    }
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
                    // finishFailedLoad ends the spinner and returns the page that is still loaded.
                    // A failed page 3 leaves pageIndex at 2, so the next load-more asks for page 3
                    // again, while page 1 stays 1.
                    pageIndex = refreshOrders.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }

    override fun bindLayout(): Int = R.layout.fragment_loss_report

}
