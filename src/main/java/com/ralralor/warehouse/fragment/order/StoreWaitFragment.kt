/*
 * Shows a paged list of sorting assignments for the batch held by OrderSortActivity, in one of two
 * modes taken from the activity's type. Type 1 uses StoreWaitAdapter and hides the category
 * filter; any other type uses BatchSortAdapter and shows a dropdown whose entries
 * selectGoodsKindList loads, though only type 2 loads them. Pull-to-refresh, load-more, a
 * REFRESH_SORT_SORT event and picking a category all set pageIndex and call orderSortByStore. That
 * method fetches one page into orderBeans, a list both adapters share. It then updates the refresh
 * layout, the empty placeholder and the adapter attached for the current type.
 */
package com.ralralor.warehouse.fragment.order

import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.OrderSortActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.BatchSortAdapter
import com.ralralor.warehouse.adapter.SortAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.adapter.StoreWaitAdapter
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.goods.GoodsKindsRequest
import com.ralralor.warehouse.http.goods.GoodsKindsResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.purchase.GoodsKind
import com.ralralor.warehouse.http.sort.OrderSortRecord
import com.ralralor.warehouse.http.sort.OrderSortRequest
import com.ralralor.warehouse.http.sort.OrderSortResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.fragment_order_sort.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StoreWaitFragment : CfzBaseFragment() {
    override fun initWidgets() {
        super.initWidgets()
        // The adapter choice below, the request URL and the category filter all branch on this
        // value, so it is copied from the activity before any of them run.
        type = (mContext as OrderSortActivity).type
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = linearLayoutManager
        rvGoods.addItemDecoration(SpaceItemDecorationBottom(Utils.dip2px(mContext!!, 10)))

        // Both adapters wrap the same orderBeans instance, so the request code changes that list
        // in place rather than replacing it.
        storeAdapter = StoreWaitAdapter(mContext!!, orderBeans)
        batchSortAdapter = BatchSortAdapter(mContext!!, orderBeans) {}
        batchSortAdapter.setDisplayType(2)

        refreshOrder.setOnRefreshListener {
            pageIndex = 1
            orderSortByStore()
        }
        refreshOrder.setOnLoadMoreListener {
            // A further page is requested only while the server total exceeds the rows held. With
            // a total of 25 and 20 rows loaded, pageIndex goes from 2 to 3.
            if (pageTotal > orderBeans.size) {
                pageIndex++
                orderSortByStore()
            }
        }

        if (type == 1){
            rvGoods.adapter = storeAdapter
            llSortBy.visibility = View.GONE
        } else {
            rvGoods.adapter = batchSortAdapter
            llSortBy.visibility = View.VISIBLE
        }

        // Registration lets onEvent below receive refresh messages posted elsewhere in the app.
        registerEventBus()
    }




    override fun setListener() {
        super.setListener()
        click(tvSortBy)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            Utils.REFRESH_SORT_SORT -> {
                // Going back to page 1 makes the next reply clear the list before filling it.
                pageIndex = 1
                orderSortByStore()
            }
        }
    }



    override fun initData() {
        super.initData()
        // The category list is requested only in type 2. It runs alongside the first page request,
        // so that page may go out before goodsKindId is set from the category reply.
        if (type == 2) selectGoodsKindList()
        orderSortByStore()
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)

        when (v.id) {

            // A new popup is built on each click from the current popSort contents. If the
            // category request has not returned yet, the list inside it is empty.
            R.id.tvSortBy -> { var sortPop = PopupWindow()
                var popView =  View.inflate(this.mContext, R.layout.popup_window_sort, null)
                var popRcy = popView.findViewById<RecyclerView>(R.id.rvSort)
                val linearLayoutManager = LinearLayoutManager(mContext)
                linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                popRcy.layoutManager = linearLayoutManager
                popRcy.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext!!, 2)))
                // Picking an entry closes the popup and shows the category name. It then stores
                // the id as the filter and reloads from page 1.
                popRcy.adapter = SortAdapter(mContext!!, popSort) {
                    Log.e("分类","${it.category}---- ${it.id}")
                    sortPop.dismiss()
                    tvSortBy.text = it.category.toString()
                    goodsKindId = it.id
                    pageIndex = 1
                    orderSortByStore()
                }
                sortPop.contentView = popView
                sortPop.width= Utils.dip2px(mContext!!, 180)
                sortPop.height= WindowManager.LayoutParams.WRAP_CONTENT
                sortPop.isOutsideTouchable = true //点击外部时关闭
                sortPop.isFocusable = true //在里面可不可以操作
                sortPop.showAsDropDown(tvSortBy)}
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_order_sort
    }

    lateinit var storeAdapter: StoreWaitAdapter
    lateinit var batchSortAdapter: BatchSortAdapter
    /**
     * Page numbers start at 1. pageTotal holds the server's total row count, which the load-more
     * and no-more-data checks compare with orderBeans.size.
     */
    var pageIndex = 1
    private val pageSize = 10
    var pageTotal = 0
    var orderBeans = ArrayList<OrderSortRecord>()
    var popSort = ArrayList<GoodsKind>()
    private fun orderSortByStore() {
        var request = OrderSortRequest()
        // Each request reads the batch from the activity, which must be non-null here or the call
        // throws.
        request.arriveDate = (mContext as OrderSortActivity).batch!!.arriveDate
        request.batchId = (mContext as OrderSortActivity).batch!!.batchId
        request.pageNo = pageIndex
        request.pageSize = pageSize
        // The category filter is sent only in type 2, matching the category-based endpoint chosen
        // below.
        if (type == 2) request.goodsKindId = goodsKindId


        http {
            // Type 1 asks the store assignment endpoint, and every other type asks the category
            // assignment endpoint.
            if (type == 1) url = HttpUtil.appendUrl(ServiceUrl.sortingAssignListUrl, request.parameters)
            else url = HttpUtil.appendUrl(ServiceUrl.sortingKindAssignList, request.parameters)
            httpType = HttpType.GET
            body = request.parameters

            success {
                // The reply is dropped if the activity is closing or the view is gone, so the
                // views are not touched after that.
                if (!mContext!!.isFinishing && view != null) {
                    Log.e( "订单分拣 - 待分拣已分配",it)
                    val result = Gson().fromJson(it, OrderSortResult::class.java)

                    // Page 1 replaces the list and later pages append to it. Because the clear
                    // happens only once the reply arrives, old rows stay on screen during a
                    // refresh.
                    if (pageIndex == 1) {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder) != null) requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).finishRefresh()
                        orderBeans.clear()
                    } else {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder) != null) requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).finishLoadMore()
                    }

                    // If the reply has no result, pageTotal keeps its earlier value and no rows
                    // are added.
                    if (result.result != null) {
                        pageTotal = result.result!!.total
                        if (result.result!!.records != null)  orderBeans.addAll(result.result!!.records!!)
                    }
                    // With a total of 25 and 25 rows held, no-more-data is switched on and
                    // load-more stops. A later refresh with more rows switches it back off.
                    if (pageTotal > orderBeans.size) {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder) != null) requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setNoMoreData(false)
                    } else {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder) != null) requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setNoMoreData(true)
                    }



                    // The empty placeholder and the list are swapped, so exactly one of them is
                    // visible after each reply.
                    if (orderBeans.size > 0) {
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rvGoods).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rvGoods).visibility = View.GONE
                    }

                    if (type == 1) storeAdapter.notifyDataSetChanged()
                    else batchSortAdapter.notifyDataSetChanged()

                }
            }

            fail {
                if (!mContext!!.isFinishing && view != null) {
                    // The helper's return value replaces pageIndex, so the page counter after a
                    // failed load is whatever finishFailedLoad decides.
                    pageIndex = requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }

    var goodsKindId = ""
    var type = 1
    private fun selectGoodsKindList() {
        var request = GoodsKindsRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.selectGoodsKindListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                Log.e( "商品类别",it)
                val result = Gson().fromJson(it, GoodsKindsResult::class.java)
                // The list is rebuilt on every reply. The leading entry is added only when the
                // reply has a result, so a null result leaves the dropdown empty.
                popSort.clear()
                if (result.result != null) {
                    popSort.add(GoodsKind("","全部"))

                    for (goodsKind in result.result!!) {
                        popSort.add(GoodsKind(goodsKind.id,goodsKind.kind))
                    }
                }
                // The first entry becomes the filter only when no category has been chosen yet, so
                // an earlier pick survives this reply.
                if (popSort.size > 0 && goodsKindId == "") {
                    goodsKindId = popSort[0].id
                }
            }
            fail {
                // Unlike the page request, this failure path touches no views, so only the
                // activity state is checked.
                if (!mContext!!.isFinishing) {
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }
}
