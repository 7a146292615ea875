/*
 * Shows a paged list of purchase records requested with assignStatus "1", with pull-to-refresh and
 * load-more. initWidgets wires the RecyclerView, adapter, refresh callbacks and EventBus
 * registration, and initData makes the first request. Every load goes through buyStockList, which
 * sends pageIndex and pageSize. Its success callback replaces the shared orders list on page 1 or
 * appends to it on later pages, then refreshes the adapter. pageTotal from the response decides
 * whether load-more stays enabled, and an empty list swaps the RecyclerView for the llNothing
 * view.
 */
package com.ralralor.warehouse.fragment.buystock

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.BuyStockAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.buystock.PurchaseListRecord
import com.ralralor.warehouse.http.buystock.PurchaseListRequest
import com.ralralor.warehouse.http.buystock.PurchaseListResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WaitFragment : CfzBaseFragment() {

    /**
     * Assigned in initWidgets; the success callback calls notifyDataSetChanged on it, so a
     * response handled before initWidgets would throw.
     */
    lateinit var buyStockAdapter: BuyStockAdapter
    /**
     * Total record count from the last successful response, compared with orders.size to decide
     * whether more pages remain.
     */
    var pageTotal = 0
    /**
     * One-based page sent as pageNo: refresh and the event reset it to 1, and load-more increments
     * it.
     */
    var pageIndex = 1
    var pageSize = 10

    /**
     * This same instance is handed to the adapter, so it is only changed in place with clear and
     * addAll; reassigning it would leave the adapter showing the old list.
     */
    var orders: ArrayList<PurchaseListRecord> = ArrayList()

    override fun bindLayout(): Int {
        return R.layout.fragment_buy_stock
    }

    override fun initWidgets() {
        super.initWidgets()

        requireView().findViewById<LinearLayout>(R.id.layoutTime).visibility = View.GONE
        val linearLayoutManager = LinearLayoutManager(
            mContext!!)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvDelivery).layoutManager = linearLayoutManager

        // Spacing between items is 10 dp converted to pixels for the current screen density.
        requireView().findViewById<RecyclerView>(R.id.rvDelivery)
            .addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(
                mContext!!, 10)))

        buyStockAdapter = BuyStockAdapter(mContext!!, orders)
        requireView().findViewById<RecyclerView>(R.id.rvDelivery).adapter = buyStockAdapter

        // Refresh restarts at page 1, so the success branch clears orders before adding the new
        // records.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery).setOnRefreshListener {
            pageIndex = 1
            buyStockList()
        }

        // Load-more advances the page before requesting, and the result is appended to what is
        // already shown.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery)
            .setOnLoadMoreListener { pageIndex++;buyStockList() }

        // Needed for onEvent to receive EventBusModel posts.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        // Only this action reloads, restarting at page 1 like a pull-to-refresh; other actions are
        // ignored.
        if (msg.action == Utils.REFRESH_BUY_STOCK_SORT) {
             pageIndex = 1
            buyStockList()
        }
    }

    override fun initData() {
        super.initData()

        buyStockList()
    }

    private fun buyStockList() {
        showLoadingDialog(true, "加载中...")
        val request = PurchaseListRequest()
        request.pageNo = pageIndex
        request.pageSize = pageSize
        request.assignStatus = "1"

        http {
            // The same parameters are appended to the URL for this GET and also set as the body.
            url = HttpUtil.appendUrl(ServiceUrl.buyStockListUrl, request.getParameters())
            httpType = HttpType.GET
            body = request.getParameters()
            success {
                // A response can arrive after the screen is closing or the view is gone; stop before
                // touching views or the dialog.
                if (mContext!!.isFinishing || view == null) return@success
                dismissLoadingDialog()
                Log.e("进货单-待分配", it)
                val result = Gson().fromJson(
                    it, PurchaseListResult::class.java
                ).result
                // Page 1 ends the refresh animation and clears old records; later pages only end
                // the load-more animation.
                if (pageIndex == 1) {
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery) != null) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery).finishRefresh()
                    }
                    orders.clear()
                } else {
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery) != null) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery).finishLoadMore()
                    }
                }
                // A null result or null records leaves pageTotal unchanged and adds nothing.
                if (result != null) {
                    pageTotal = result.total
                    if (result.records != null)
                        orders.addAll(result.records!!)
                }
                // With total 23 and pageSize 10, after page 1 the list holds 10 records, so
                // load-more stays on; after page 3 it holds 23, so no more data is flagged.
                if (pageTotal > orders.size) {
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery) != null) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery).setNoMoreData(false)
                    }
                } else {
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery) != null) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery).setNoMoreData(true)
                    }
                }

                // An empty list hides the RecyclerView and shows the llNothing placeholder
                // instead.
                if (orders.size > 0) {
                    requireView().findViewById<RecyclerView>(R.id.rvDelivery).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rvDelivery).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                }
                buyStockAdapter.notifyDataSetChanged()
            }
            fail {
                if (mContext!!.isFinishing || view == null) return@fail
                dismissLoadingDialog()
                // pageIndex takes the value finishFailedLoad returns for the current index.
                pageIndex = requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery).finishFailedLoad(pageIndex)
                // Reporting the failure is left to HttpUtil.errorLogic.
                HttpUtil.errorLogic(mContext!!, it)
            }
        }
    }
}
