/*
 * Shows a paged list of stock records and lets the user either confirm stock-in for a record or
 * open an edit screen for it. getStockList requests pages using pageIndex and pageSize. Page 1
 * replaces the shared orders list, later pages append to it, and pageTotal decides whether another
 * page exists. Confirming stock-in posts to one of two endpoints and then broadcasts
 * REFRESH_WAREHOUSE_SORT, which onEvent turns into a reload from page 1. getStockList uses the
 * lateinit orderAdapter, so initWidgets must have run before any load.
 */
package com.ralralor.warehouse.fragment.warehouse

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.R
import com.ralralor.warehouse.WarehouseEditDifferenceActivity
import com.ralralor.warehouse.WarehouseEditDifferenceByWarehouseActivity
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
import com.ralralor.warehouse.http.warehouse.InStockOkRequest
import com.ralralor.warehouse.http.warehouse.InStockOkResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_warehouse.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AllFragment : CfzBaseFragment() {

    lateinit var orderAdapter: WarehouseAdapter
    /**
     * Total record count reported by the server; compared with orders.size to tell whether another
     * page exists.
     */
    var pageTotal = 0
    /**
     * 1-based page number of the request; resetting it to 1 makes the next response clear orders
     * instead of appending.
     */
    var pageIndex = 1
    var pageSize = 10
    /**
     * Every record loaded so far across pages; it is refilled in place, so the adapter is notified
     * after each change.
     */
    var orders = arrayListOf<GetStockRecord>()

    override fun initWidgets() {
        super.initWidgets()
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        rvWarehouse.layoutManager = manager
        rvWarehouse.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext!!, 15)))
        // The clicked item's isInStockOk flag picks confirm or edit. Its orderType picks the
        // target: "shop_order" goes to inStockOk or WarehouseEditDifferenceActivity, and any other
        // value goes to the by-warehouse variants. Only the record id is passed on.
        orderAdapter = WarehouseAdapter(mContext!!, orders) {
            if (it.isInStockOk) {
                // 入库
                if (it.getStockRecord!!.orderType == "shop_order") {
                    inStockOk(it.getStockRecord!!.id)
                } else {
                    inStockOkByWarehouse(it.getStockRecord!!.id)
                }

            } else {
                // 编辑
                if (it.getStockRecord!!.orderType == "shop_order") {
                    val mIntent = Intent(mContext, WarehouseEditDifferenceActivity::class.java)
                    mIntent.putExtra("id", it.getStockRecord!!.id)
                    startActivity(mIntent)
                } else {
                    val mIntent = Intent(mContext, WarehouseEditDifferenceByWarehouseActivity::class.java)
                    mIntent.putExtra("id", it.getStockRecord!!.id)
                    startActivity(mIntent)
                }
            }
        }
        rvWarehouse.adapter = orderAdapter

        // Pull-to-refresh restarts from page 1, so the response clears the list.
        refreshWarehouse.setOnRefreshListener {
            pageIndex = 1
            getStockList()
        }
        refreshWarehouse.setOnLoadMoreListener {
            // Requests a page only while the server total exceeds what is held. For example, a
            // total of 23 with 20 loaded requests page 3, while 20 of 20 requests nothing.
            if (pageTotal > orders.size) {
                pageIndex++
                getStockList()
            }
        }
        // Without this registration onEvent gets no refresh events.
        registerEventBus()
    }

    /**
     * Runs on the main thread because getStockList shows a dialog and later updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            // Any other action is ignored.
            Utils.REFRESH_WAREHOUSE_SORT -> {
                pageIndex = 1
                getStockList()
            }
        }
    }

    override fun initData() {
        super.initData()
        getStockList()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 接口相关
    ///////////////////////////////////////////////////////////////////////////
    private fun getStockList() {
        showLoadingDialog(true, "加载中...")
        Log.e("仓库入库", "全部")
        val request = GetStockRequest()
        request.pageNo = pageIndex
        request.pageSize = pageSize
        request.storageStatus = ""
        http {
            url = HttpUtil.appendUrl(ServiceUrl.getStockPageUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Responses that arrive after the host activity has begun finishing, or after the
                // view is gone, are dropped without touching any views.
                if (!mContext!!.isFinishing && view != null) {
                    dismissLoadingDialog()
                    val result = Gson().fromJson(it, GetStockResult::class.java)
                    // Page 1 ends the refresh animation and drops old records; later pages end the
                    // load-more animation and keep them.
                    if (pageIndex == 1) {
                        refreshWarehouse?.finishRefresh()
                        orders.clear()
                    } else {
                        refreshWarehouse?.finishLoadMore()
                    }
                    // Without a result object, pageTotal and the no-more-data flag keep their
                    // earlier values, but the empty-state check below still runs.
                    if (result.result != null) {
                        pageTotal = result.result!!.total
                        if (result.result!!.records != null) {
                            orders.addAll(result.result!!.records!!)
                        }
                        // Example: a total of 23 with 20 held keeps load-more enabled; once page 3
                        // brings the count to 23, load-more is marked finished.
                        if (pageTotal > orders.size) {
                            refreshWarehouse?.setNoMoreData(false)
                        } else {
                            refreshWarehouse?.setNoMoreData(true)
                        }
                    }
                    // Switches between the list and the empty placeholder llNothing.
                    if (orders.size > 0) {
                        rvWarehouse.visibility = View.VISIBLE
                        llNothing.visibility = View.GONE
                    } else {
                        rvWarehouse.visibility = View.GONE
                        llNothing.visibility = View.VISIBLE
                    }
                    orderAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!mContext!!.isFinishing && view != null) {
                    dismissLoadingDialog()
                    // pageIndex takes whatever finishFailedLoad returns for the failed page, and
                    // the next load-more or refresh builds on that value.
                    pageIndex = refreshWarehouse.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }

    // 入库完成 -- shop_order
    private fun inStockOk(id: String) {
        val request = InStockOkRequest()
        request.id = id
        http {
            url = ServiceUrl.inStockOkUrl
            httpType = HttpType.POST
            body = request.parameters
            success {
                // Unlike getStockList, this guard does not check view, so the toast and the event
                // still go out after the view is gone if the activity is not finishing.
                if (!mContext!!.isFinishing) {
                    Log.e("商品入库", it)
                    val result = Gson().fromJson(it, InStockOkResult::class.java)
                    Utils.myToast(result.message)
                    // This event reaches onEvent, which resets to page 1 and reloads, so
                    // the confirmed order drops out of or updates in this list.
                    EventBus.getDefault()
                            .post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                }
            }
            fail {
                if (!mContext!!.isFinishing) {
                    HttpUtil.errorLogic(mContext!!, it)
                    // A 502 failure also posts the refresh event, so the list reloads after the
                    // error is handled.
                    if (it.errorCode == 502) {
                        EventBus.getDefault()
                                .post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                    }
                }
            }
        }
    }

    // 入库完成 -- 其他订单类型
    private fun inStockOkByWarehouse(id: String) {
        // Same flow as inStockOk but posts to buyStockInStockOkUrl. It is used for every orderType
        // other than "shop_order".
        val request = InStockOkRequest()
        request.id = id
        http {
            url = ServiceUrl.buyStockInStockOkUrl
            httpType = HttpType.POST
            body = request.parameters
            success {
                if (!mContext!!.isFinishing) {
                    Log.e("商品入库", it)
                    val result = Gson().fromJson(it, InStockOkResult::class.java)
                    Utils.myToast(result.message)
                    EventBus.getDefault()
                            .post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                }
            }
            fail {
                if (!mContext!!.isFinishing) {
                    HttpUtil.errorLogic(mContext!!, it)
                    if (it.errorCode == 502) {
                        EventBus.getDefault()
                                .post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                    }
                }
            }
        }
    }

    /**
     * The layout that must provide rvWarehouse, refreshWarehouse and llNothing, which are read
     * through the synthetic import.
     */
    override fun bindLayout(): Int {
        return R.layout.fragment_warehouse
    }

}
