/*
 * Shows stocked-in warehouse records (storageStatus "1") as a paged, pull-to-refresh list.
 * initWidgets wires the RecyclerView, adapter and refresh layout. Each fetch goes through
 * getStockList: page 1 replaces the contents of the shared orders list, and later pages append to
 * it. pageIndex, pageTotal and orders are shared by the refresh and load-more listeners, the
 * EventBus handler and the HTTP callbacks. The success callback uses orderAdapter, so getStockList
 * relies on initWidgets having run first.
 */
package com.ralralor.warehouse.fragment.warehouse

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.adapter.WarehouseAdapter
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.warehouse.GetStockRecord
import com.ralralor.warehouse.http.warehouse.GetStockRequest
import com.ralralor.warehouse.http.warehouse.GetStockResult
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

    /**
     * Built over the same orders instance, so changes to orders appear after notifyDataSetChanged.
     */
    lateinit var orderAdapter: WarehouseAdapter
    //分页相关参数
    var pageTotal: Int = 0
    /**
     * Pages are numbered from 1, and page 1 is the only page that clears the list on success.
     */
    var pageIndex: Int = 1
    var pageSize: Int = 10
    /**
     * Holds every page loaded so far and is never reassigned, because the adapter keeps this
     * reference.
     */
    var orders: ArrayList<GetStockRecord> = ArrayList<GetStockRecord>()
    override fun bindLayout(): Int {
        return R.layout.fragment_warehouse
    }

    override fun initWidgets() {
        super.initWidgets()
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val rv = requireView().findViewById<RecyclerView>(R.id.rvWarehouse)
        rv.layoutManager = linearLayoutManager
        rv.addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(
                    mContext!!,
                    15
                )
            )
        )
        orderAdapter = WarehouseAdapter(mContext!!, orders) {
        }
        requireView().findViewById<RecyclerView>(R.id.rvWarehouse).adapter = orderAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Resetting to page 1 makes the success branch clear orders before adding the
                    // first page again.
                    pageIndex = 1
                    getStockList()
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // pageTotal is a record count, not a page count. For example, with a total of
                    // 23 and 20 rows loaded, 23 > 20, so page 3 is requested. Once all 23 are
                    // loaded, no request is made.
                    if (pageTotal > orders.size) {
                        pageIndex += 1
                        getStockList()
                    }
                }
            })
        //注册广播
        registerEventBus()
    }
    //接收仓库刷新的广播[EventBusModel]  进行重新加载
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when(msg.action) {
            // Only this action reloads the list, and it restarts from page 1. Any other action is
            // ignored.
            Utils.REFRESH_WAREHOUSE_SORT-> {
                pageIndex = 1
                getStockList()
            }
        }
    }
    override fun initData() {
        super.initData()
        getStockList()
    }
    private fun getStockList() {
        Log.e("仓库入库","已入库")
        val model = GetStockRequest()
        model.pageNo = pageIndex
        model.pageSize = pageSize
        //入库传1已入库
        model.storageStatus = "1"
        //分页获取库存列表
        http {
            // The parameters are appended to the URL for the GET request and also passed as the
            // body.
            url = HttpUtil.appendUrl(ServiceUrl.getStockPageUrl, model.parameters)
            httpType = HttpType.GET
            body = model.parameters
            success {
                // Drops the response once the host activity is finishing or the view is gone.
                if (!mContext!!.isFinishing && view != null) {
                    val result = Gson().fromJson(it,GetStockResult::class.java)
                    // The page number tells which gesture to finish: page 1 ends the refresh
                    // animation and replaces the data, and any other page ends load-more and
                    // appends.
                    if(pageIndex==1){
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse) != null)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).finishRefresh()
                        orders.clear()
                    }else{
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse) != null)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).finishLoadMore()
                    }
                    // When result is null, pageTotal and the no-more-data flag stay unchanged,
                    // although a page-1 response has already cleared orders.
                    if(result.result!=null){
                        pageTotal = result.result!!.total
                        val records: ArrayList<GetStockRecord>? = result.result!!.records
                        if (records != null) {
                            orders.addAll(records)
                        }
                        // Load-more stays enabled only while records remain on the server. For
                        // example, with a total of 10 and one page of 10 loaded, 10 > 10 is false,
                        // so no-more-data is set.
                        if (pageTotal > orders.size) {
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse) != null)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).setNoMoreData(
                                    false
                                )
                        } else {
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse) != null)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).setNoMoreData(
                                    true
                                )                        }
                    }
                    // The empty-state layout replaces the list whenever no records are held,
                    // including after a page 1 that returns nothing.
                    if (orders.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.rvWarehouse).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE

                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rvWarehouse).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                    }
                    orderAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!mContext!!.isFinishing && view != null) {
                    // On failure, pageIndex is set from what finishFailedLoad returns for the page
                    // just requested, because the success branch that finishes the refresh or
                    // load-more did not run.
                    pageIndex = requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }
}
