/*
 * Shows a paged list of stock records waiting to be stored (storageStatus "0"), with
 * pull-to-refresh and load-more, and lets the user either confirm storage for a record or open a
 * screen to edit its difference. Taps from WarehouseAdapter are routed by orderType: "shop_order"
 * goes to one endpoint or activity, and every other value goes to the other. A confirmation never
 * edits the list directly. It posts a REFRESH_WAREHOUSE_SORT event, and onEvent here handles that
 * by reloading page 1. The listeners and the response handler share pageIndex, pageTotal and
 * orders, so pageIndex must be set before getStockList runs.
 */
package com.ralralor.warehouse.fragment.warehouse

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WaitFragment : CfzBaseFragment() {

    /**
     * Set from result.total and compared with orders.size to decide whether more records remain,
     * so it works as a record count.
     */
    var pageTotal = 0 //总页数
    var pageIndex = 1 //当前页，从1开始
    var pageSize = 10 //一页多少数据
    /**
     * The same instance is handed to orderAdapter, so changes made here followed by
     * notifyDataSetChanged redraw the list. It is cleared only when a page-1 response arrives.
     */
    var orders = ArrayList<GetStockRecord>()
    lateinit var orderAdapter: WarehouseAdapter

    override fun bindLayout(): Int {
        return R.layout.fragment_warehouse
    }

    override fun initWidgets() {
        super.initWidgets()
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvWarehouse).layoutManager = layoutManager

        //recyclerView添加分割线
        requireView().findViewById<RecyclerView>(R.id.rvWarehouse).addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(mContext!!, 15)
            )
        )

        // A true isInStockOk means confirm storage now; false opens the edit screen. Both paths
        // assume the adapter always supplies getStockRecord.
        orderAdapter = WarehouseAdapter(mContext!!, orders) { inStockBean ->
            if (inStockBean.isInStockOk) {
                val stockRecord = inStockBean.getStockRecord!!
                if (stockRecord.orderType == "shop_order") {
                    inStockOk(stockRecord.id)
                } else {
                    inStockOkByWarehouse(stockRecord.id)
                }
            } else {
                val stockRecord = inStockBean.getStockRecord!!
                if (stockRecord.orderType == "shop_order") {
                    // Both edit activities receive the record id under the extra key "id".
                    val intent = Intent(mContext, WarehouseEditDifferenceActivity::class.java).apply {
                        putExtra("id", stockRecord.id)
                    }
                    startActivity(intent)
                } else {
                    val intent = Intent(mContext, WarehouseEditDifferenceByWarehouseActivity::class.java).apply {
                        putExtra("id", stockRecord.id)
                    }
                    startActivity(intent)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvWarehouse).adapter = orderAdapter

        // Resetting pageIndex to 1 makes the success handler clear orders before adding, so the
        // list is replaced rather than appended to.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).setOnRefreshListener {
            pageIndex = 1
            getStockList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).setOnLoadMoreListener {
            // Fetches the next page only while fewer records are held than the total. For example,
            // with total 23 and 20 loaded, pageIndex goes from 2 to 3 and records 21 to 23 are
            // requested.
            if (pageTotal > orders.size) {
                pageIndex++
                getStockList()
            }
        }

        // Required for onEvent to receive refresh events.
        registerEventBus()
    }


    /**
     * Delivered on the main thread, so the reload and the view updates it triggers run where UI
     * access is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        if (msg.action == Utils.REFRESH_WAREHOUSE_SORT) {
            pageIndex = 1
            getStockList()
        }
    }

    override fun initData() {
        super.initData()
        // Loads the first page once the widgets and adapter exist.
        getStockList()
    }

    /** 待入库列表 */
    private fun getStockList() {
        Log.e("仓库入库", "待入库")
        val getStockRequest = GetStockRequest().apply {
            pageNo = pageIndex
            // Inside apply, a bare pageSize would refer to the request's own property, so the
            // fragment's value is reached through this@WaitFragment.
            pageSize = this@WaitFragment.pageSize
            storageStatus = "0" //0-待入库
        }
        http {
            // The same parameters are appended to the URL and also passed as the body of this GET.
            url = HttpUtil.appendUrl(ServiceUrl.getStockPageUrl, getStockRequest.parameters)
            httpType = HttpType.GET
            body = getStockRequest.parameters
            success { res ->
                if (!mContext!!.isFinishing && view != null) {
                    val getStockResult = Gson().fromJson(res, GetStockResult::class.java)

                    // A page-1 response ends the refresh and replaces the contents. Any later page
                    // ends load-more and appends.
                    if (pageIndex == 1) {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse) != null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).finishRefresh() //加载成功
                        }
                        orders.clear()
                    } else {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse) != null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).finishLoadMore() //结束加载更多
                        }
                    }
                    // When result is null, pageTotal and the no-more-data flag are left as they
                    // were, but the empty-state toggle below still runs.
                    if (getStockResult.result != null) {
                        pageTotal = getStockResult.result!!.total
                        getStockResult.result!!.records?.let {
                            orders.addAll(it)
                        }
                        // With total 23 and 23 records held after page 3, setNoMoreData(true)
                        // stops further load-more. A later refresh calls setNoMoreData(false)
                        // again if records remain.
                        if (pageTotal > orders.size) {
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse) != null) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).setNoMoreData(false)
                            }
                        } else {
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse) != null) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).setNoMoreData(true)
                            }
                        }
                    }

                    // Shows the llNothing placeholder instead of the list whenever nothing has
                    // been loaded.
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
            fail { res ->
                if (!mContext!!.isFinishing && view != null) {
                    // The value returned by finishFailedLoad replaces pageIndex, so the page
                    // counter after a failure is whatever that extension derives from the current
                    // page.
                    pageIndex = requireView().findViewById<SmartRefreshLayout>(R.id.refreshWarehouse).finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, res)
                }
            }
        }

    }

    /** 入库确认 -- 商品 */
    private fun inStockOk(id: String) {
        // Sends the record id by POST to inStockOkUrl. On success it shows the server message and
        // posts the refresh event, which reloads the list from page 1 through onEvent.
        val inStockOkRequest = InStockOkRequest().apply {
            this.id = id
        }
        http {
            url = ServiceUrl.inStockOkUrl
            httpType = HttpType.POST
            body = inStockOkRequest.parameters
            success { res ->
                if (!mContext!!.isFinishing) {
                    Log.e("商品入库", res)
                    val inStockOkResult = Gson().fromJson(res, InStockOkResult::class.java)
                    Utils.myToast(inStockOkResult.message)

                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                }

            }
            fail { res ->
                if (!mContext!!.isFinishing) {
                    HttpUtil.errorLogic(mContext!!, res)
                    // Besides the standard error handling, an error code of 502 also triggers a
                    // list refresh.
                    if (res.errorCode == 502) {
                        EventBus.getDefault().post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                    }
                }
            }
        }
    }

    /** 入库确认 -- 采购 */
    private fun inStockOkByWarehouse(id: String) {
        // Same flow as inStockOk, but it posts to buyStockInStockOkUrl for records whose orderType
        // is not "shop_order".
        val inStockOkRequest = InStockOkRequest().apply {
            this.id = id
        }
        http {
            url = ServiceUrl.buyStockInStockOkUrl
            httpType = HttpType.POST
            body = inStockOkRequest.parameters
            success { res ->
                if (!mContext!!.isFinishing) {
                    Log.e("商品入库", res)
                    val inStockOkResult = Gson().fromJson(res, InStockOkResult::class.java)
                    Utils.myToast(inStockOkResult.message)

                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                }

            }
            fail { res ->
                if (!mContext!!.isFinishing) {
                    HttpUtil.errorLogic(mContext!!, res)
                    // As with the other confirmation, a 502 error still reloads the list from page
                    // 1.
                    if (res.errorCode == 502) {
                        EventBus.getDefault().post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                    }
                }
            }
        }
    }
}
