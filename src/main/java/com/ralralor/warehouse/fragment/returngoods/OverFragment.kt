/*
 * Shows a paged, pull-to-refresh list of return orders fetched with a fixed check status of 3.
 * initWidgets hands the shared orders list to a ReturnGoodsAdapter and loads the first page.
 * Refresh, load-more and a matching EventBus event all set pageIndex and then call returnList. On
 * success, returnList reads pageIndex to decide whether to replace or append rows, then records
 * the server total and toggles the no-more-data flag and the empty view. The fragment's view must
 * still exist when a response arrives, so each handler checks for it first.
 */
package com.ralralor.warehouse.fragment.returngoods

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.ReturnGoodsAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.returngoods.ReturnListRecord
import com.ralralor.warehouse.http.returngoods.ReturnListRequest
import com.ralralor.warehouse.http.returngoods.ReturnListResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OverFragment : CfzBaseFragment() {
    lateinit var orderAdapter: ReturnGoodsAdapter
    /**
     * Total record count reported by the last response; comparing it with orders.size tells
     * whether another page exists.
     */
    var pageTotal = 0
    /**
     * This instance is handed to the adapter at construction, and returnList only clears and
     * appends to it before notifying the adapter, so the list is never reassigned.
     */
    var orders: ArrayList<ReturnListRecord> = arrayListOf()
    /**
     * A 1-based page number sent as pageNo; the value 1 also tells the success handler to replace
     * the list instead of appending.
     */
    var pageIndex = 1
    private val pageSize = 10

    override fun bindLayout(): Int {
        return R.layout.fragment_return_goods
    }

    override fun initWidgets() {
        super.initWidgets()
        val mLayoutManager = LinearLayoutManager(mContext)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvReturn).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvReturn).addItemDecoration(
                SpaceItemDecorationPurchase(
                        Utils.dip2px(
                                mContext!!,
                                15
                        )
                )
        )
        orderAdapter = ReturnGoodsAdapter(
                mContext!!,
                orders
        ) {

        }
        requireView().findViewById<RecyclerView>(R.id.rvReturn).adapter = orderAdapter
        // pageIndex is still 1 here, so this first load fills the list from scratch.
        returnList()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders)
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(it: RefreshLayout) {
                        pageIndex = 1
                        returnList()
                    }
                })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders)
                .setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(it: RefreshLayout) {
                        // Example: with pageTotal 23 and 20 rows loaded, page 3 is requested; once
                        // 23 rows are loaded, no request is made.
                        if (orders.size < pageTotal) {
                            pageIndex += 1
                            returnList()
                        }
                    }
                })
        // Registration lets onEvent receive EventBusModel posts.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        // Only the refresh action reloads, always from page 1, so the visible list is rebuilt
        // rather than extended.
        if (msg.action == Utils.REFRESH_RETURN_ORDER) {
            pageIndex = 1
            returnList()
        }
    }

    /**
     * 已审核
     */
    private fun returnList() {
        var request = ReturnListRequest()
        request.pageNo = pageIndex
        request.pageSize = pageSize
        // Every request from this fragment uses this same status value, while page number and size
        // vary.
        request.checkStatus = 3
        http {
            // The same request parameters are appended to the URL and also passed as the body.
            url = HttpUtil.appendUrl(url = ServiceUrl.goodsReturnPageListUrl, params = request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Responses that arrive while the host activity is finishing, or once the view is
                // gone, are dropped before any view is touched.
                if(!mContext!!.isFinishing && view != null){
                    Log.e("退货列表-已审核",it)
                    // The double-bang throws if the response carries no result object.
                    var orderList = Gson().fromJson(it, ReturnListResult::class.java).result!!
                    // Page 1 clears old rows and ends the refresh animation; any later page keeps
                    // the rows and ends the load-more animation.
                    if (pageIndex == 1) {
                        orders.clear()
                        if(requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders)!=null){
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders).finishRefresh()
                        }
                    } else {
                        if(requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders)!=null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders).finishLoadMore()
                        }
                    }
                    // Example: with total 12 and page size 10, page 1 leaves 10 rows, which is
                    // below 12, so more data stays allowed; page 2 brings 12 rows and sets
                    // no-more-data.
                    pageTotal = orderList.total
                    orderList.records?.let { orders.addAll(it) }
                    if (pageTotal > orders.size) {
                        if(requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders)!=null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders)
                                .setNoMoreData(false)
                        }
                    } else {
                        if(requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders)!=null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders)
                                .setNoMoreData(true)
                        }
                    }
                    // When the list is empty, the RecyclerView is hidden and the llNothing
                    // placeholder is shown in its place.
                    if (orders.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.rvReturn).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rvReturn).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                    }
                    orderAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if(!mContext!!.isFinishing && view != null) {
                    // finishFailedLoad's return value replaces pageIndex, so the next request uses
                    // whatever page it hands back.
                    pageIndex = requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrders).finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }
}
