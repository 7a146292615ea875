/*
 * Shows a paged, pull-to-refresh list of return records requested with checkStatus 4, held in a
 * RecyclerView backed by the shared orders list. initWidgets builds the list, loads page 1, and
 * wires refresh, load-more and an EventBus refresh event to the same returnList call. On success,
 * returnList clears the list for page 1 and appends the page's records, updates the no-more-data
 * flag, and switches between the list and the empty view. On failure, the page index is replaced
 * by whatever finishFailedLoad returns.
 */
package com.ralralor.warehouse.fragment.returngoods

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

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

import kotlinx.android.synthetic.main.fragment_return_goods.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 全部 退货
 */
class AllFragment : CfzBaseFragment() {
    lateinit var orderAdapter: ReturnGoodsAdapter
    var pageTotal: Int = 0
    /**
     * The adapter is built from this same list, so it is changed in place and the adapter
     * notified, never replaced.
     */
    var orders = ArrayList<ReturnListRecord>()
    /**
     * One-based page number sent as pageNo; every reload path resets it to 1, which is what makes
     * the success handler clear old records.
     */
    var pageIndex: Int = 1
    private val pageSize = 10

    override fun bindLayout(): Int {
        return R.layout.fragment_return_goods
    }

    override fun initWidgets() {
        super.initWidgets()
        rvReturn.layoutManager = LinearLayoutManager(mContext).apply { orientation = LinearLayoutManager.VERTICAL }
        val space = Utils.dip2px(mContext!!, 15)
        val spaceItemDecorationPurchase = SpaceItemDecorationPurchase(space)
        rvReturn.addItemDecoration(spaceItemDecorationPurchase)
        orderAdapter = ReturnGoodsAdapter(mContext!!, orders) {
        }
        rvReturn.adapter = orderAdapter
        returnList()
        refreshOrders.setOnRefreshListener {
            pageIndex = 1
            returnList()
        }
        refreshOrders.setOnLoadMoreListener {

            // Example: total 25 with 20 held requests page 3; once all 25 are held, load-more
            // requests nothing.
            if (orders.size < pageTotal) {
                pageIndex++
                returnList()
            }
        }

        // Registered only after the views and adapter exist, since onEvent immediately reloads and
        // touches them.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            Utils.REFRESH_RETURN_ORDER -> {
                pageIndex = 1
                returnList()
            }

        }
    }


    /**
     * 退货列表
     */
    private fun returnList() {
        val request = ReturnListRequest()
        request.pageNo = pageIndex
        request.pageSize = pageSize
        request.checkStatus = 4
        http {
            url = HttpUtil.appendUrl(ServiceUrl.goodsReturnPageListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Responses that arrive after the activity starts finishing or the view is gone
                // are dropped, so views are not touched.
                if (!mContext!!.isFinishing && view != null) {
                    Log.e("报损列表-全部", it)
                    val fromJson = Gson().fromJson(it, ReturnListResult::class.java)
                    val result = fromJson.result!!
                    // Page 1 means a first load or refresh, so earlier records are dropped; any
                    // other page appends to what is already shown.
                    if (pageIndex == 1) {
                        orders.clear()
                        refreshOrders.finishRefresh()
                    } else {
                        refreshOrders.finishLoadMore()
                    }
                    // The server's count across all pages; comparing it with orders.size decides
                    // whether more pages can be loaded.
                    pageTotal = result.total
                    result.records?.let { orders.addAll(it) }

                    // Example: total 10 with 10 held sets no-more-data, so the footer stops
                    // offering to load more.
                    if (pageTotal > orders.size) {
                        refreshOrders.setNoMoreData(false)
                    } else {
                        refreshOrders.setNoMoreData(true)
                    }

                    if (orders.size > 0) {
                        rvReturn.visibility = View.VISIBLE
                        llNothing.visibility = View.GONE
                    } else {
                        rvReturn.visibility = View.GONE
                        llNothing.visibility = View.VISIBLE

                    }

                    // A full notify is used because a refresh can both shrink and replace the
                    // list.
                    orderAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!mContext!!.isFinishing && view != null) {
                    // The next request uses the page index returned by finishFailedLoad.
                    pageIndex = refreshOrders.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }
}
