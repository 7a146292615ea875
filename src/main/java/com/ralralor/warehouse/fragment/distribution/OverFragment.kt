/*
 * Shows a paged, pull-to-refresh list of delivery records requested with deliverStatus 1. initData
 * starts the first load. A pull to refresh or a REFRESH_DELIVER_SORT event resets pageIndex to 1
 * and reloads, while load-more moves to the next page only when the server total is above the
 * loaded count. Each response handler replaces or extends orders, updates the refresh layout's
 * no-more-data state, and switches between the list and the empty view. orders is passed to the
 * adapter and changed in place, and each change is followed by notifyDataSetChanged.
 */
package com.ralralor.warehouse.fragment.distribution

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.DistributionAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.deliver.DeliverListRecord
import com.ralralor.warehouse.http.deliver.DeliverListRequest
import com.ralralor.warehouse.http.deliver.DeliverListResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_distribution.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OverFragment:CfzBaseFragment() {
    lateinit var distributionAdapter:DistributionAdapter
    /**
     * Total record count from the last successful response, compared with orders.size to decide
     * whether more pages exist. It stays 0 until a response arrives, so load-more requests nothing
     * before then.
     */
    var pageTotal = 0
    /**
     * 1-based page number sent as pageNo. Page 1 means replace the list, and any higher page means
     * append to it.
     */
    var pageIndex = 1
    private val pageSize = 10
    var orders = arrayListOf<DeliverListRecord>()

    override fun bindLayout(): Int {
        return R.layout.fragment_distribution
    }

    override fun initWidgets() {
        super.initWidgets()
        layoutBottom.visibility = View.GONE

        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rvGoods.layoutManager = linearLayoutManager
        rvGoods.addItemDecoration(SpaceItemDecorationBottom(Utils.dip2px(mContext!!, 10)))
        distributionAdapter = DistributionAdapter(mContext!!,orders,{

        },{

        })
        rvGoods.adapter = distributionAdapter

        refreshOrder.setOnRefreshListener {
            pageIndex = 1
            getDeliverList()
        }
        refreshOrder.setOnLoadMoreListener {
            // Example: with 25 total and 20 loaded, pageIndex goes from 2 to 3. With all 25
            // loaded, no request is made.
            if (pageTotal > orders.size) {
                pageIndex++
                getDeliverList()
            }
        }

        // Registration is needed for onEvent to receive the refresh action.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            Utils.REFRESH_DELIVER_SORT -> {
                pageIndex = 1
                getDeliverList()
            }
        }
    }

    override fun initData() {
        super.initData()
        getDeliverList()
    }

    private fun getDeliverList() {
        showLoadingDialog(true, "加载中...")
        val request = DeliverListRequest()
        request.deliverStatus = 1
        request.pageNo = pageIndex
        request.pageSize = pageSize
        http {
            // The same parameters are appended to the URL and also passed as the body of this GET.
            url = HttpUtil.appendUrl(ServiceUrl.deliverListUrl, request.getParameters())
            httpType = HttpType.GET
            body = request.getParameters()
            success {
                // Responses that arrive after the host activity starts finishing or the view is
                // gone are dropped, so the dialog and views are left alone.
                if (!mContext!!.isFinishing && view != null) {
                    dismissLoadingDialog()
                    val result = Gson().fromJson(it, DeliverListResult::class.java)
                    // Clearing only on page 1 makes a refresh replace the list, while later pages
                    // add to the end.
                    if (pageIndex == 1) {
                        if (refreshOrder != null) {
                            refreshOrder.finishRefresh()
                        }
                        orders.clear()
                    } else {
                        if (refreshOrder != null) {
                            refreshOrder.finishLoadMore()
                        }
                    }
                    // A missing result leaves pageTotal at its previous value and adds no records.
                    if (result.result != null) {
                        pageTotal = result.result!!.total
                        if (result.result!!.records != null) {
                            orders.addAll(result.result!!.records!!)
                        }
                    }
                    when {
                        // Example: 25 total with 20 loaded keeps load-more enabled. With 25 of 25
                        // loaded, it is marked as having no more data.
                        pageTotal > orders.size -> {
                            if (refreshOrder != null) {
                                refreshOrder.setNoMoreData(false)
                            }
                        }
                        else -> {
                            if (refreshOrder != null) {
                                refreshOrder.setNoMoreData(true)
                            }
                        }
                    }
                    when {
                        // An empty orders list hides the RecyclerView and shows the empty
                        // placeholder instead.
                        orders.size > 0 -> {
                            rvGoods.visibility = View.VISIBLE
                            llNothing.visibility = View.GONE
                        }
                        else -> {
                            rvGoods.visibility = View.GONE
                            llNothing.visibility = View.VISIBLE
                        }
                    }
                    distributionAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!mContext!!.isFinishing && view != null) {
                    dismissLoadingDialog()
                    // A failed first page empties the list, but a failed later page keeps the
                    // records already shown.
                    if (pageIndex == 1) {
                        orders.clear()
                        distributionAdapter.notifyDataSetChanged()
                    }
                    // finishFailedLoad receives the page that failed, and its return value becomes
                    // the page used by the next request.
                    pageIndex = refreshOrder.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }
}
