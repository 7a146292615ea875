/*
 * Shows a paged list of order-sorting records for the host OrderSortActivity's current batch,
 * filtered by a store picked from a popup. Setup wires the list, pull-to-refresh and load-more,
 * fetches the store list once and subscribes to event-bus refreshes, after which initData loads
 * the first page. Every reload goes through orderSortByStore, which reads the shared pageIndex and
 * checkStoreId fields set by the listeners and popup. Its response either replaces orderBeans
 * (page 1) or appends to it, then updates the no-more-data flag, the empty view and the adapter.
 */
package com.ralralor.warehouse.fragment.order

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.OrderSortActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.SortAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.adapter.StoreOverAdapter
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.common.StoreList
import com.ralralor.warehouse.http.common.StoreListRequest
import com.ralralor.warehouse.http.common.StoreListResult
import com.ralralor.warehouse.http.purchase.GoodsKind
import com.ralralor.warehouse.http.sort.OrderSortOverRecord
import com.ralralor.warehouse.http.sort.OrderSortOverResult
import com.ralralor.warehouse.http.sort.OrderSortRequest
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StoreOverFragment : CfzBaseFragment() {

    /**
     * Store last chosen in the popup; it is assigned only in the popup's selection callback.
     */
    var checkStore: GoodsKind? = null

    /**
     * Total record count from the last successful response; compared with orderBeans.size to
     * decide whether another page exists.
     */
    var pageTotal = 0     //总共多少条
    lateinit var storeAdapter: StoreOverAdapter
    /**
     * Page 1 means the next response replaces the list; any higher page appends to it.
     */
    private var pageIndex = 1
    private val pageSize = 10

    /**
     * The adapter holds this same list instance, so it is mutated in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    var orderBeans = arrayListOf<OrderSortOverRecord>()
    /**
     * Sent as shopId on every order request; replaced by the id of the store picked in the popup.
     */
    var checkStoreId = ""
    /**
     * Value 1 selects the already-sorted endpoint; any other value selects sortingKindList, and 2
     * also adds a sortingStatus filter.
     */
    var type = 1

    /**
     * Stores as returned by the server; popStores holds the same entries converted to GoodsKind so
     * SortAdapter can list them.
     */
    var stores = arrayListOf<StoreList>()
    var popStores = arrayListOf<GoodsKind>()

    override fun bindLayout(): Int {
        return R.layout.fragment_order_sort
    }

    override fun initWidgets() {
        super.initWidgets()

        // The shared layout's sort-by header is hidden and the store selector is shown in its
        // place.
        requireView().findViewById<ConstraintLayout>(R.id.llSortBy).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvStoreBy).visibility = View.VISIBLE

        val manager = LinearLayoutManager(mContext)
        manager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvGoods).layoutManager = manager

        val space: Int = Utils.dip2px(mContext!!, 10)
        requireView().findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(
            SpaceItemDecorationBottom(space)
        )

        storeAdapter = StoreOverAdapter(mContext!!, orderBeans)
        storeAdapter.setType2(type)
        requireView().findViewById<RecyclerView>(R.id.rvGoods).adapter = storeAdapter

        // Pull-to-refresh restarts from page 1, so the response clears the list before adding
        // records.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setOnRefreshListener {
            pageIndex = 1
            orderSortByStore()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setOnLoadMoreListener {
            // Another page is requested only while the server total exceeds what is loaded; with
            // total 25 and 20 loaded, pageIndex goes to 3.
            if (pageTotal > orderBeans.size) {
                pageIndex += 1
                orderSortByStore()
            }
        }

        // The store list is fetched once here; the popup shows whatever popStores holds when it is
        // opened, which is empty until this request succeeds.
        storeList()

        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        // Only this action reloads; it restarts from page 1 like a pull-to-refresh.
        if (msg.action == Utils.REFRESH_SORT_SORT) {
            pageIndex = 1
            orderSortByStore()
        }
    }

    override fun initData() {
        super.initData()
        // The first page loads with pageIndex still at its initial value of 1.
        orderSortByStore()
    }

    override fun setListener() {
        super.setListener()
        click(requireView().findViewById<TextView>(R.id.tvStoreBy))
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.tvStoreBy -> {
                // A new popup and adapter are built on every tap of the store selector.
                val window = PopupWindow()
                val view = View.inflate(mContext,R.layout.popup_window_sort,null)
                view.findViewById<RecyclerView>(R.id.rvSort).also { rv ->
                    val manager = LinearLayoutManager(mContext)
                    manager.orientation = RecyclerView.VERTICAL
                    rv.layoutManager = manager
                    val space = Utils.dip2px(mContext!!, 2)
                    rv.addItemDecoration(SpaceItemDecorationPurchase(space))

                    // Picking a store updates the label, closes the popup, stores the id as the
                    // shopId filter and reloads from page 1.
                    rv.adapter = SortAdapter(mContext!!, popStores, { bean->
                        Log.e("分类", bean.category+"---- "+bean.id)
                        checkStore = bean

                        requireView().findViewById<TextView>(R.id.tvStoreBy).text = "门店："+bean.category

                        window.dismiss()
                        checkStoreId = bean.id
                        pageIndex = 1
                        orderSortByStore()
                    })
                }

                window.contentView = view
                window.width = Utils.dip2px(mContext!!, 180)
                window.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.isOutsideTouchable = true
                // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
                window.isFocusable = true
                window.showAsDropDown(requireView().findViewById<TextView>(R.id.tvStoreBy))
            }
        }

    }

    private fun orderSortByStore() {
        val request = OrderSortRequest()
        // The cast and the batch!! require the host to be OrderSortActivity with a batch set;
        // otherwise this throws before any request is sent.
        request.arriveDate = (mContext as OrderSortActivity).batch!!.arriveDate
        request.batchId = (mContext as OrderSortActivity).batch!!.batchId
        request.pageNo = pageIndex
        request.pageSize = pageSize
        request.shopId = checkStoreId
        // Only type 2 narrows results by sortingStatus.
        if (type == 2) {
            request.sortingStatus = "1"
        }
        http {
            if (type == 1) {
                url = HttpUtil.appendUrl(ServiceUrl.alreadySortingListUrl, request.getParameters())
            } else {
                url = HttpUtil.appendUrl(ServiceUrl.sortingKindList, request.getParameters())
            }
            httpType = HttpType.GET
            // The parameters are appended to the GET URL above and also passed as the body.
            body = request.getParameters()
            success {
                // Responses that arrive while the host activity is finishing, or once the view is
                // gone, are dropped without touching views.
                if (!mContext!!.isFinishing && view != null) {
                    Log.e("订单分拣 - 已分拣",it)
                    val result = Gson().fromJson(it, OrderSortOverResult::class.java)

                    // Page 1 ends the refresh animation and clears old records; later pages end
                    // the load-more animation and append, so page 2 with 10 records after 10
                    // loaded gives 20.
                    if (pageIndex == 1) {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder) != null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).finishRefresh()
                        }
                        orderBeans.clear()
                    } else {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder) != null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).finishLoadMore()
                        }
                    }

                    // A missing result leaves pageTotal at its previous value and adds no records.
                    if (result.result != null) {
                        pageTotal = result.result!!.total
                        val records = result.result!!.records
                        if (records != null) {
                            orderBeans.addAll(records)
                        }
                    }

                    // With total 25, 20 loaded keeps load-more enabled, while 25 loaded marks no
                    // more data.
                    if (pageTotal > orderBeans.size) {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder) != null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setNoMoreData(false)
                        }
                    } else {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder) != null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setNoMoreData(true)
                        }
                    }

                    // The empty placeholder and the list are toggled so exactly one of them is
                    // visible.
                    if (orderBeans.size > 0) {
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rvGoods).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rvGoods).visibility = View.GONE
                    }
                    storeAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!mContext!!.isFinishing && view != null) {
                    // The layout extension gets the current page and returns the index to keep
                    // after the failed load, which replaces pageIndex.
                    pageIndex = requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }

        }
    }

    private fun storeList() {
        val request = StoreListRequest()
        http {
            url = ServiceUrl.selectShopListWithAllUrl
            httpType = HttpType.GET
            body = request.getParameters()
            success {
                // Only the finishing check is applied because this handler fills lists and touches
                // no views.
                if (!mContext!!.isFinishing) {
                    Log.e("店铺列表",it)
                    val result = Gson().fromJson(it, StoreListResult::class.java).result
                    // Both lists are cleared before refilling, so repeated successes do not
                    // duplicate stores.
                    stores.clear()
                    popStores.clear()
                    if (result != null) {
                        stores.addAll(result)
                    }
                    if (stores.size > 0) {
                        stores.forEach {
                            // Each store becomes a GoodsKind whose id is the shop id and whose
                            // category is the shop name shown in the popup.
                            val storeKind = GoodsKind().apply {
                                id = it.id
                                category = it.shopName
                            }
                            popStores.add(storeKind)
                        }
                    }
                }
            }
            fail {
                if (!mContext!!.isFinishing) {
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }
}
