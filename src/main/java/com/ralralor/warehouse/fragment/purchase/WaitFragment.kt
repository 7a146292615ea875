/*
 * Shows the purchase records for the batch held by the hosting PurchaseSortActivity, fetched with
 * assignStatus "1". The user can filter them by goods kind, select them, and assign their goods to
 * one purchase person. initData starts three independent requests, for people, goods kinds and
 * records, and their success handlers fill the shared lists. The orders list is the same instance
 * the adapter renders, so it is only changed in place, and the adapter callback mirrors row
 * selections into checkOrders. Confirming opens a person dialog, then POSTs the assignment,
 * reloads the list and posts REFRESH_PURCHASE_SORT. This fragment receives that event too, because
 * it registers with EventBus.
 */
package com.ralralor.warehouse.fragment.purchase

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.PurchaseSortActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.PurchaseSortAdapter
import com.ralralor.warehouse.adapter.SortAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.SelectPeopleDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.person.Person
import com.ralralor.warehouse.http.person.PersonRequest
import com.ralralor.warehouse.http.person.PersonResult
import com.ralralor.warehouse.http.purchase.AssignListRecord
import com.ralralor.warehouse.http.purchase.AssignListRequest
import com.ralralor.warehouse.http.purchase.AssignListResult
import com.ralralor.warehouse.http.purchase.AssignPurchasePersonRequest
import com.ralralor.warehouse.http.purchase.AssignPurchasePersonResult
import com.ralralor.warehouse.http.purchase.GoodsKind
import com.ralralor.warehouse.http.purchase.GoodsKindsRequest
import com.ralralor.warehouse.http.purchase.GoodsKindsResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WaitFragment : CfzBaseFragment() {
    /**
     * Mirrors the check-all box; each successful list load resets it to false together with the
     * box.
     */
    var isAllCheck = false
    lateinit var orderAdapter: PurchaseSortAdapter
    /**
     * The adapter keeps this exact list, so it must be cleared and refilled rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    var orders: ArrayList<AssignListRecord> = ArrayList()
    /**
     * The subset of orders whose recordChoice is true. The adapter callback and the check-all
     * handler rebuild it from scratch, and each list load empties it.
     */
    var checkOrders = ArrayList<AssignListRecord>()
    var goodsKinds = ArrayList<GoodsKind>()
    /**
     * Stays null until goods kinds load. After that it defaults to the synthetic "全部" entry with
     * an empty id, and its id is sent as goodsKindId whenever it is non-null.
     */
    var checkKind: GoodsKind? = null
    /**
     * Filled by selectPersonList. While it is empty, tvSure shows a toast and retries the load
     * instead of opening the dialog.
     */
    var persons = ArrayList<Person>()
    override fun initWidgets() {
        super.initWidgets()

        requireView().findViewById<LinearLayout>(R.id.layoutTime).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.VISIBLE

        val layoutManager = LinearLayoutManager(mContext)
        //设置RecyclerView 布局
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.rvOrder).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvOrder)
            .addItemDecoration(SpaceItemDecorationBottom(Utils.dip2px(mContext!!, 10)))

        // The cast requires the host to be a PurchaseSortActivity, or it throws. The peoples list
        // is read from the activity once, here.
        orderAdapter = PurchaseSortAdapter(
            mContext!!, orders, 1,
            (mContext as PurchaseSortActivity).peoples
        ) {
            // Rebuilds checkOrders by scanning recordChoice instead of adding or removing a single
            // row, so duplicates cannot build up. The box is ticked when every row is chosen, for
            // example 3 selected of 3 gives 3 >= 3. With an empty list, 0 >= 0 also ticks it.
            checkOrders.clear()
            for (record in orders) {
                if (record.recordChoice) {
                    checkOrders.add(record)
                }
            }
            requireView().findViewById<CheckBox>(R.id.boxCheckAll).isChecked =
                checkOrders.size >= orders.size
        }
        requireView().findViewById<RecyclerView>(R.id.rvOrder).adapter = orderAdapter

        // Pull-to-refresh reloads the whole list in one request, and marking no more data keeps
        // paged loading from being offered.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setOnRefreshListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setNoMoreData(true)
            getpurchaseAssignList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setNoMoreData(true)
        // Needed for onEvent to receive REFRESH_PURCHASE_SORT posts, including the ones this
        // fragment posts itself.
        registerEventBus()
    }

    /**
     * Reloads the record list whenever a REFRESH_PURCHASE_SORT event arrives on the main thread.
     * Other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel){
        when(msg.action){
            Utils.REFRESH_PURCHASE_SORT->{
                getpurchaseAssignList()
            }
        }
    }
    /**
     * The three requests do not wait for each other. The first list request can therefore go out
     * while checkKind is still null, with no goodsKindId.
     */
    override fun initData() {
        super.initData()
        selectPersonList()
        goodsKinds()
        getpurchaseAssignList()

    }

    override fun bindLayout(): Int = R.layout.fragment_purchase_sort
    override fun setListener() {
        super.setListener()
        click(requireView().findViewById<TextView>(R.id.tvSure))
        click(
            requireView().findViewById<LinearLayout>(R.id.llSort),
        )
        // Copies the box state onto every record, so checkOrders becomes either all orders or
        // none, and then redraws every row so the rows show the new state.
        requireView().findViewById<CheckBox>(R.id.boxCheckAll).setOnClickListener {
            checkOrders.clear()
            isAllCheck = requireView()
                .findViewById<CheckBox>(R.id.boxCheckAll).isChecked
            for (record in orders) {
                record.recordChoice = isAllCheck
                Log.e("order", record.kind + isAllCheck)
            }
            if (isAllCheck) {
                Log.e("check", "选中")
                checkOrders.addAll(orders)
            } else {
                Log.e("check", "未选中")
            }
            orderAdapter.notifyDataSetChanged()
        }

    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.llSort -> {
                // The popup lists goodsKinds as currently loaded and is empty if they have not
                // arrived. Being focusable and outside-touchable lets a tap outside close it.
                val window = PopupWindow()
                val view = View.inflate(mContext, R.layout.popup_window_sort, null)
                val recycler = view.findViewById<RecyclerView>(R.id.rvSort)
                val layoutManager = LinearLayoutManager(mContext)
                //设置RecyclerView 布局
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                recycler.layoutManager = layoutManager
                recycler.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext!!, 2)))
                // Picking a kind stores it, shows its name, closes the popup and reloads the list
                // filtered by that kind's id. Picking "全部" sends an empty id.
                recycler.adapter = SortAdapter(mContext!!, goodsKinds) {
                    Log.e("分类", it.category + "---- " + it.id)
                    checkKind = it
                    requireView().findViewById<TextView>(R.id.tvSortBy).text = it.category
                    window.dismiss()
                    getpurchaseAssignList()
                }
                window.contentView = view
                window.width = Utils.dip2px(mContext!!, 100)
                window.height = LinearLayout.LayoutParams.WRAP_CONTENT
                window.isOutsideTouchable = true
                window.isFocusable = true
                window.showAsDropDown(requireView().findViewById<TextView>(R.id.tvSortBy))

            }

            R.id.tvSure -> {
                // People must be loaded before selection is checked, so an empty person list is
                // reported even when nothing is selected.
                if (persons.size > 0) {
                    if (checkOrders.size > 0) {
                        SelectPeopleDialog(mContext!!, "采购人员", persons) {
                            if (it == null) {
                                Log.e("采购人员", "取消了")
                            } else {
                                Log.e("采购人员", it.memberId + "----" + it.memberName)
                                // Joins the ids and names of every goods item across all selected
                                // records into comma lists. Records with a null goodsList add
                                // nothing. For example, records holding goods 7, 8 and 9 give
                                // "7,8,9," before the trim.
                                var ids = ""
                                var goodsNames = ""
                                for (record in checkOrders) {
                                    if (record.goodsList != null) {
                                        for (goods in record.goodsList!!) {
                                            ids = ids + goods.id + ","
                                            goodsNames = goodsNames + goods.goodsName + ","
                                        }
                                    }
                                }
                                // ids and goodsNames grow together, so trimming both only when ids
                                // is non-empty keeps them consistent. If no goods were found, ids
                                // stays empty and is still sent.
                                if (ids.isNotEmpty()) {
                                    ids = ids.substring(0, ids.length - 1)
                                    goodsNames = goodsNames.substring(0, goodsNames.length - 1)
                                }
                                Log.e("勾选的商品", ids)
                                Log.e("勾选的商品名称", goodsNames)
                                assignPurchasePerson(it.memberId, it.memberName, ids)

                            }
                        }.show()

                        // Hides the soft keyboard using the decor view's window token right after
                        // the dialog is shown.
                        val imm = mContext!!.getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            mContext!!.window.peekDecorView().windowToken,
                            0
                        )

                    } else {
                        Utils.myToast("请先选择需要分配的订单")
                    }
                } else {
                    Utils.myToast("未找到采购人员，请重试")
                    // Retries loading people. The user has to tap confirm again once the list has
                    // arrived.
                    selectPersonList()
                }

            }

        }
    }

    /**
     * Builds the query from the host's batch, whose !! throws if it is null, plus assignStatus "1"
     * and an optional kind id. The parameters are both appended to the GET URL and set as the
     * body.
     */
    fun getpurchaseAssignList() {
        val model = AssignListRequest()
        model.arriveDate = (mContext as PurchaseSortActivity).batch!!.arriveDate
        model.batchId = (mContext as PurchaseSortActivity).batch!!.batchId
        model.assignStatus = "1"
        if (checkKind != null) {
            model.goodsKindId = checkKind!!.id
        }
        http {
            url = HttpUtil.appendUrl(ServiceUrl.getpurchaseAssignListUrl, model.parameters)
            httpType = HttpType.GET
            body = model.parameters
            success {
                // Late responses are ignored once the activity is finishing or the view is gone.
                if (!mContext!!.isFinishing && view != null) {
                    val result = Gson().fromJson(it, AssignListResult::class.java)
                    // Selection and the check-all state are reset on every successful response,
                    // even one whose result is null.
                    checkOrders.clear()
                    requireView().findViewById<CheckBox>(R.id.boxCheckAll).isChecked = false
                    isAllCheck = false
                    // When result is null, orders keeps its old contents and the refresh indicator
                    // is not finished here.
                    result.result?.let {
                        orders.clear()
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder) != null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                                .finishRefresh()
                        }
                        if (it.records != null) {
                            orders.addAll(it.records!!)
                        }
                        // Switches between the list and the llNothing placeholder depending on
                        // whether any records came back.
                        if (orders.size > 0) {
                            requireView().findViewById<RecyclerView>(R.id.rvOrder).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.llNothing).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.rvOrder).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.llNothing).visibility =
                                View.VISIBLE
                        }
                        orderAdapter.notifyDataSetChanged()
                    }
                }
            }
            // Failures go to HttpUtil.errorLogic. The refresh indicator is not finished on this
            // path.
            fail {
                if (!mContext!!.isFinishing) {
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }

    /**
     * Loads the people offered in the assignment dialog. The list is cleared before refilling, so
     * repeated calls from tvSure do not duplicate entries.
     */
    private fun selectPersonList() {
        val model = PersonRequest()
        http {
            url = ServiceUrl.selectPersonListUrl
            httpType = HttpType.GET
            body = model.parameters
            success {
                if (!mContext!!.isFinishing) {
                    val result = Gson().fromJson(it, PersonResult::class.java)
                    persons.clear()
                    result.result?.let {
                        persons.addAll(it)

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

    /**
     * Puts a synthetic "全部" kind with an empty id first and selects it. Every successful load
     * therefore replaces an earlier choice in checkKind, while the tvSortBy label is left
     * unchanged.
     */
    private fun goodsKinds() {
        val model = GoodsKindsRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.categorylistUrl, model.parameters)
            httpType = HttpType.GET
            body = model.parameters
            success {
                if (!mContext!!.isFinishing) {
                    Log.e("商品类别", it)
                    val result = Gson().fromJson(it, GoodsKindsResult::class.java)
                    goodsKinds.clear()
                    val allKind = GoodsKind()
                    allKind.id = ""
                    allKind.category = "全部"
                    goodsKinds.add(allKind)
                    checkKind = allKind
                    result.result?.let {
                        goodsKinds.addAll(it)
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

    /**
     * POSTs the member and the comma-joined goods ids. On success it reloads the list, shows the
     * server's message and posts REFRESH_PURCHASE_SORT, which also triggers a reload here through
     * onEvent.
     */
    private fun assignPurchasePerson(memberId: String, memberName: String, ids: String) {
        val model = AssignPurchasePersonRequest()
        model.memberId = memberId
        model.memberName = memberName
        model.ids = ids
        http {
            url = ServiceUrl.assignPurchasePersonUrl
            httpType = HttpType.POST
            body = model.parameters
            success {
                if (!mContext!!.isFinishing) {
                    val result = Gson().fromJson(it, AssignPurchasePersonResult::class.java)
                    getpurchaseAssignList()

                    Utils.myToast(result.message)
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_PURCHASE_SORT, true))

                }
            }
            fail {
                if (!mContext!!.isFinishing) {
                    HttpUtil.errorLogic(mContext!!, it)
                    // An errorCode of 502 still posts the refresh event after the error is
                    // handled, so subscribers reload even though the call failed.
                    if(it.errorCode==502){
                        EventBus.getDefault().post(EventBusModel(Utils.REFRESH_PURCHASE_SORT, true))

                    }
                }
            }
        }
    }

}
