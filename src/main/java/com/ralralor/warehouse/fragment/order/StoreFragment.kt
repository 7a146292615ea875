/*
 * Shows a paged list of sorting records for the batch held by the hosting OrderSortActivity, in
 * one of two modes taken from the activity's type. In mode 1 it lists by store through
 * StoreAdapter; in mode 2 it lists by goods kind through BatchSortAdapter and offers a category
 * dropdown. Both modes share orderBeans as the list behind the adapter and checkOrderBeans as the
 * copy of rows whose orderChoice is set; the select-all box, adapter callbacks and every
 * successful load rebuild or clear that copy. Pull-to-refresh, load-more and the REFRESH_SORT_SORT
 * event set pageIndex and call the loader for the mode, which replaces the list on page 1 and
 * appends on later pages. Picking a person from the list fetched by selectPersonList sends the
 * chosen ids to sortingAssign, which posts REFRESH_SORT_SORT on success so the list reloads from
 * page 1.
 */
package com.ralralor.warehouse.fragment.order

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.OrderSortActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.BatchSortAdapter
import com.ralralor.warehouse.adapter.SortAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.adapter.StoreAdapter
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.SelectPeopleDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.goods.GoodsKindsRequest
import com.ralralor.warehouse.http.goods.GoodsKindsResult
import com.ralralor.warehouse.http.person.Person
import com.ralralor.warehouse.http.person.PersonRequest
import com.ralralor.warehouse.http.person.PersonResult
import com.ralralor.warehouse.http.purchase.GoodsKind
import com.ralralor.warehouse.http.sort.OrderSortRecord
import com.ralralor.warehouse.http.sort.OrderSortRequest
import com.ralralor.warehouse.http.sort.OrderSortResult
import com.ralralor.warehouse.http.sort.SortPersonRequest
import com.ralralor.warehouse.http.sort.SortPersonResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.victor.ext.finish

class StoreFragment : CfzBaseFragment() {

    /**
     * Row adapter used only in mode 2; it gets the same orderBeans list as storeAdapter.
     */
    lateinit var batchSortAdapter: BatchSortAdapter
    /**
     * Last state of the select-all box, reset to false after each successful page load.
     */
    var isAllCheck = false
    /**
     * Total record count reported by the server; load-more only fetches while it exceeds
     * orderBeans.size, e.g. a total of 25 with 20 rows loaded requests page 3.
     */
    var pageTotal = 0
    lateinit var storeAdapter: StoreAdapter
    /**
     * One-based page number; refresh, the refresh event and a category pick reset it to 1, which
     * tells the loaders to replace the list rather than append.
     */
    var pageIndex = 1
    private val pageSize =10
    /**
     * Backing list for both adapters; the loaders clear and add to it in place and then call
     * notifyDataSetChanged on the adapter for the current mode.
     */
    var orderBeans = ArrayList<OrderSortRecord>()
    /**
     * Rows whose orderChoice is true, rebuilt from orderBeans by the adapter callbacks and the
     * select-all box; tvSure builds its ids from this list.
     */
    var checkOrderBeans = ArrayList<OrderSortRecord>()
    /**
     * Copied from the activity in initWidgets; 1 means by store, and every other value takes the
     * goods-kind branch in the loaders and in tvSure.
     */
    var type = 1
    /**
     * Category filter sent with goods-kind queries; starts empty and is changed by the category
     * list reply or by a dropdown pick.
     */
    var goodsKindId = ""
    /**
     * Dropdown options, led by an entry with an empty id when the category request returns a
     * result.
     */
    var popSort = ArrayList<GoodsKind>()
    /**
     * Candidates shown in both person dialogs, replaced on each successful selectPersonList reply.
     */
    var peoples = ArrayList<Person>()

    override fun initWidgets() {
        super.initWidgets()

        type = (mContext as OrderSortActivity).type

        val layoutBottom = requireView().findViewById<LinearLayout>(R.id.layoutBottom)
        layoutBottom.visibility = View.VISIBLE

        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.rvGoods).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(
            SpaceItemDecorationBottom(
                Utils.dip2px(mContext!!, 10)
            )
        )

        // The first callback gets a single record's value, which becomes the ids argument of
        // sortingAssign once a person is picked; a null person means the dialog was cancelled and
        // nothing is sent.
        storeAdapter = StoreAdapter(mContext!!, orderBeans, {
            SelectPeopleDialog(mContext!!, "分拣人员", peoples) { p ->
                if (p == null) {
                    Log.e("分拣人员", "取消了")
                } else {
                    Log.e("分拣人员", p.memberId + "----" + p.memberName)

                    sortingAssign(it, p.memberId, p.memberName)
                }
            }.show()
        }, {
            // Rebuilds the selection from the rows' flags, then ticks the box only when every row
            // is chosen: 3 rows with 2 chosen gives 2 >= 3, false; with no rows, 0 >= 0 ticks it.
            checkOrderBeans.clear()
            for (bean in orderBeans) {
                if (bean.orderChoice) {
                    checkOrderBeans.add(bean)
                }
            }

            requireView().findViewById<CheckBox>(R.id.boxCheckAll)
                .isChecked = checkOrderBeans.size >= orderBeans.size
        })

        batchSortAdapter = BatchSortAdapter(mContext!!, orderBeans) {
            checkOrderBeans.clear()
            for (bean in orderBeans) {
                if (bean.orderChoice) {
                    checkOrderBeans.add(bean)
                }
            }

            requireView().findViewById<CheckBox>(R.id.boxCheckAll)
                .isChecked = checkOrderBeans.size >= orderBeans.size

        }

        // The mode picks the adapter and whether the category header is shown; a type other than 1
        // or 2 leaves the list without an adapter.
        if (type == 1) {
            requireView().findViewById<RecyclerView>(R.id.rvGoods)
                .adapter = storeAdapter
            requireView().findViewById<ConstraintLayout>(R.id.llSortBy).visibility =
                View.GONE
        } else if (type == 2) {
            requireView().findViewById<RecyclerView>(R.id.rvGoods)
                .adapter = batchSortAdapter
            requireView().findViewById<ConstraintLayout>(R.id.llSortBy).visibility =
                View.VISIBLE
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
            .setOnRefreshListener {
                // A pull restarts from the first page, so the loader clears orderBeans before
                // adding the reply.
                pageIndex = 1
                if (type == 1) {
                    orderSortByStore()
                } else {
                    sortingKindList()
                }

            }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
            .setOnLoadMoreListener {
                // Load-more only advances the page when the server total says more rows remain.
                if (pageTotal > orderBeans.size) {
                    pageIndex++
                    if (type == 1) {
                        orderSortByStore()
                    } else {
                        sortingKindList()
                    }
                }
            }

        // Registers this fragment so onEvent receives EventBusModel posts, including those from
        // its own sortingAssign.
        registerEventBus()
    }

    /**
     * Reloads from page 1 in the current mode when REFRESH_SORT_SORT arrives; other actions are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            Utils.REFRESH_SORT_SORT -> {
                pageIndex = 1
                if (type == 1) {
                    orderSortByStore()
                } else {
                    sortingKindList()
                }
            }
        }
    }

    /**
     * Persons are fetched in both modes and categories only in mode 2; the first goods-kind query
     * is sent with the current goodsKindId, which starts empty, and the replies may come back in
     * any order.
     */
    override fun initData() {
        super.initData()

        selectPersonList()

        if (type == 1) {
            orderSortByStore()
        } else {
            sortingKindList()
        }

        if (type == 2) {
            selectGoodsKindList()
        }

    }

    override fun setListener() {
        super.setListener()

        // A click sets every row's orderChoice to the box state, so checkOrderBeans ends up
        // holding either all rows or none, then the mode's adapter redraws.
        requireView().findViewById<CheckBox>(R.id.boxCheckAll).apply {
            setOnClickListener {
                checkOrderBeans.clear()
                isAllCheck = requireView().findViewById<CheckBox>(R.id.boxCheckAll).isChecked
                for (bean in orderBeans) {
                    bean.orderChoice = isAllCheck
                }
                if (isAllCheck) {
                    Log.e("check", "选中")
                    checkOrderBeans.addAll(orderBeans)
                } else {
                    Log.e("check", "未选中")
                }
                if (type == 1) {
                    storeAdapter.notifyDataSetChanged()
                } else {
                    batchSortAdapter.notifyDataSetChanged()
                }
            }
        }

        click(requireView().findViewById(R.id.tvSure))
        click(requireView().findViewById(R.id.tvSortBy))
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)

        when (v.id) {
            R.id.tvSure -> {
                // Persons are checked before the selection; with none loaded the user is told and
                // the person list is requested again.
                if (peoples.size > 0) {
                    if (checkOrderBeans.size > 0) {
                        SelectPeopleDialog(mContext!!, "采购人员", peoples) { p ->
                            if (p == null) {
                                Log.e("采购人员", "取消了")
                            } else {
                                Log.e("采购人员", p.memberId + "----" + p.memberName)

                                var ids = ""
                                var shopNames = ""

                                // Builds comma-separated values: mode 1 takes each record's id,
                                // mode 2 each goods id in the record's goodsList. Records S1 with
                                // goods a, b and S2 with goods c give ids a,b,c and shop names
                                // S1,S2 once the trailing commas are cut.
                                for (bean in checkOrderBeans) {
                                    if (type == 1) {
                                        ids += bean.id + ","
                                        shopNames += bean.shopName + ","
                                    } else {
                                        for (goods in bean.goodsList!!) {
                                            ids += goods.id + ","
                                        }
                                        shopNames += bean.shopName + ","
                                    }
                                }

                                // Cuts the trailing comma from both strings, but only when at
                                // least one id was added.
                                if (ids.isNotEmpty()) {
                                    ids = ids.substring(0, ids.length - 1)
                                    shopNames = shopNames.substring(0, shopNames.length - 1)
                                }

                                Log.e("勾选的订单", ids)
                                Log.e("勾选的门店", shopNames)

                                sortingAssign(ids, p.memberId, p.memberName)
                            }
                        }.show()

                        (mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                            mContext!!.window.peekDecorView().windowToken, 0
                        )
                    } else {
                        if (type == 1) {
                            Utils.myToast("请先选择需要分配的订单")
                        } else {
                            Utils.myToast("请先选择需要分配的商品")
                        }
                    }
                } else {
                    Utils.myToast("未找到采购人员，请重试")
                    selectPersonList()
                }
            }
            // Builds a new popup on each click; picking a category shows its name on tvSortBy,
            // stores its id, resets to page 1 and reloads the goods-kind list.
            R.id.tvSortBy -> {
                val popupWindow = PopupWindow()
                val view = View.inflate(mContext, R.layout.popup_window_sort, null)
                view.findViewById<RecyclerView>(R.id.rvSort).apply {
                    val manager = LinearLayoutManager(mContext)
                    manager.orientation = LinearLayoutManager.VERTICAL
                    layoutManager = manager
                    addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext!!,2)))

                    adapter = SortAdapter(mContext!!, popSort) {
                        Log.e("分类", "${it.category}---- ${it.id}")
                        popupWindow.dismiss()
                        requireView().findViewById<TextView>(R.id.tvSortBy).text = "${it.category}"
                        goodsKindId = it.id
                        pageIndex = 1
                        sortingKindList()
                    }
                }
                popupWindow.apply {
                    contentView = view
                    width = Utils.dip2px(mContext!!, 150)
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // With both flags set, a touch outside the popup dismisses it.
                    isOutsideTouchable = true
                    isFocusable = true
                }
                popupWindow.showAsDropDown(requireView().findViewById(R.id.tvSortBy))
            }
        }
    }

    /** 分拣分配 */
    fun sortingAssign(ids: String, userId: String, userName: String) {
        // Shows a loading dialog that the success and failure branches dismiss, both only while
        // the activity is not finishing.
        showLoadingDialog(false, "加载中...")

        val request = SortPersonRequest().apply {
            this.ids = ids
            memberId = userId
            memberName = userName
        }

        http {
            // The endpoint follows the mode, while the request body has the same shape in both
            // modes.
            url = if (type == 1) {
                ServiceUrl.sortingAssignUrl
            } else {
                ServiceUrl.sortingAssignKindId
            }
            httpType = HttpType.POST
            body = request.parameters
            success {
                if (!mContext!!.isFinishing) {
                    dismissLoadingDialog()

                    val sortPersonResult = Gson().fromJson(it, SortPersonResult::class.java)
                    Utils.myToast(sortPersonResult.message)

                    // Tells every subscriber, this fragment included, to reload from page 1 after
                    // the assignment.
                    EventBus.getDefault()
                        .post(EventBusModel(Utils.REFRESH_SORT_SORT, true))
                }
            }
            fail {
                if (!mContext!!.isFinishing) {
                    dismissLoadingDialog()

                    HttpUtil.errorLogic(mContext!!, it)

                    // Error code 502 also triggers the reload, and 503 finishes the screen, both
                    // after the shared error handling.
                    if (it.errorCode == 502) {
                        EventBus.getDefault()
                            .post(EventBusModel(Utils.REFRESH_SORT_SORT, true))
                    }

                    if (it.errorCode == 503) {
                        finish()
                    }
                }
            }
        }

    }

    /**
     * Replaces peoples with the server's list; a null result leaves it empty, so the next tvSure
     * click requests it again.
     */
    private fun selectPersonList() {
        val request = PersonRequest()

        http {
            url = ServiceUrl.selectPersonListUrl
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!mContext!!.isFinishing) {

                    val personResult = Gson().fromJson(it, PersonResult::class.java)

                    peoples.clear()
                    if (personResult.result != null) {
                        peoples.addAll(personResult.result!!)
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

    /** 订单分拣 - 按门店分拣*/
    private fun orderSortByStore() {
        // Batch date and id come from the activity's batch, which must be non-null here; the
        // parameters are put in the URL and also set as the body of the GET.
        val request = OrderSortRequest().apply {
            arriveDate = (mContext as OrderSortActivity).batch!!.arriveDate
            batchId = (mContext as OrderSortActivity).batch!!.batchId
            pageNo = pageIndex
            pageSize = this@StoreFragment.pageSize
        }

        http {
            url = HttpUtil.appendUrl(ServiceUrl.sortingListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Skips all UI work when the activity is finishing or this fragment has no view.
                if (!mContext!!.isFinishing && view != null) {
                    Log.e("订单分拣 - 待分拣", it)

                    val orderSortResult = Gson().fromJson(it, OrderSortResult::class.java)

                    // Every successful load drops the selection copy and the select-all state,
                    // whichever page it is.
                    checkOrderBeans.clear()

                    isAllCheck = false
                    // Page 1 ends the refresh animation and replaces the rows; later pages end
                    // load-more and append.
                    if (pageIndex == 1) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                            ?.finishRefresh()
                        orderBeans.clear()

                        requireView().findViewById<CheckBox>(R.id.boxCheckAll)
                            .isChecked = false
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                            ?.finishLoadMore()
                    }

                    if (orderSortResult.result != null) {
                        pageTotal = orderSortResult.result!!.total
                        if (orderSortResult.result!!.records != null) {
                            orderBeans.addAll(orderSortResult.result!!.records!!)
                        }
                    }
                    // Updates the no-more-data flag: a total of 25 with 20 rows loaded keeps
                    // load-more on, and 25 of 25 turns it off.
                    if (pageTotal > orderBeans.size) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                            ?.setNoMoreData(false)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                            ?.setNoMoreData(true)
                    }

                    // Shows the empty placeholder in place of the list when no rows are loaded.
                    if (orderBeans.size > 0) {
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rvGoods).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility =
                            View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rvGoods).visibility =
                            View.GONE
                    }

                    if (type == 1) {
                        storeAdapter.notifyDataSetChanged()
                    } else {
                        batchSortAdapter.notifyDataSetChanged()
                    }
                }
            }
            fail {
                if (!mContext!!.isFinishing && view != null) {
                    // pageIndex takes whatever finishFailedLoad returns for the page that failed,
                    // before the shared error handling runs.
                    pageIndex = requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }

    /** 订单分拣 - 按商品分拣 */
    private fun sortingKindList() {
        // Same request as orderSortByStore plus the category filter and a sortingStatus of "0",
        // sent to the goods-kind list endpoint; the reply is handled the same way.
        val request = OrderSortRequest().apply {
            arriveDate = (mContext as OrderSortActivity).batch!!.arriveDate
            batchId = (mContext as OrderSortActivity).batch!!.batchId
            pageNo = pageIndex
            pageSize = this@StoreFragment.pageSize
            // An empty goodsKindId is sent as is, which is also the id of the leading dropdown
            // entry.
            goodsKindId = this@StoreFragment.goodsKindId
            sortingStatus = "0"
        }

        http {
            url = HttpUtil.appendUrl(ServiceUrl.sortingKindList, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!mContext!!.isFinishing && view != null) {
                    Log.e("订单分拣 - 待分拣", it)

                    val orderSortResult = Gson().fromJson(it, OrderSortResult::class.java)

                    checkOrderBeans.clear()
                    isAllCheck = false
                    if (pageIndex == 1) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                            ?.finishRefresh()
                        orderBeans.clear()

                        requireView().findViewById<CheckBox>(R.id.boxCheckAll)
                            .isChecked = false
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                            ?.finishLoadMore()
                    }

                    if (orderSortResult.result != null) {
                        pageTotal = orderSortResult.result!!.total
                        if (orderSortResult.result!!.records != null) {
                            orderBeans.addAll(orderSortResult.result!!.records!!)
                        }
                    }
                    if (pageTotal > orderBeans.size) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                            ?.setNoMoreData(false)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                            ?.setNoMoreData(true)
                    }

                    if (orderBeans.size > 0) {
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rvGoods).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility =
                            View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rvGoods).visibility =
                            View.GONE
                    }

                    if (type == 1) {
                        storeAdapter.notifyDataSetChanged()
                    } else {
                        batchSortAdapter.notifyDataSetChanged()
                    }
                }
            }
            fail {
                if (!mContext!!.isFinishing && view != null) {
                    pageIndex = requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }

    /**
     * Fills popSort for the dropdown; the success branch touches no views and so has no finishing
     * check.
     */
    private fun selectGoodsKindList() {
        val request = GoodsKindsRequest()

        http {
            url = HttpUtil.appendUrl(ServiceUrl.selectGoodsKindListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                Log.e("商品类别", it)

                val kindsResult = Gson().fromJson(it, GoodsKindsResult::class.java)

                popSort.clear()
                if (kindsResult.result != null) {
                    // The leading entry has an empty id and is added only when the result is
                    // non-null, so a null result leaves the dropdown empty.
                    popSort.add(GoodsKind("", "全部"))

                    kindsResult.result!!.forEach {
                        popSort.add(
                            GoodsKind(
                                it.id,
                                it.kind
                            )
                        )
                    }
                }

                // If no category was picked yet, this stores the first entry's id, which is the
                // empty id of the leading entry.
                if (popSort.size > 0 && goodsKindId == "") {
                    goodsKindId = popSort[0].id
                }
            }
            fail {
                if (!mContext!!.isFinishing) {
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }

    /**
     * Both modes use the same layout; initWidgets shows or hides its parts by type.
     */
    override fun bindLayout(): Int {
        return R.layout.fragment_order_sort
    }

}
