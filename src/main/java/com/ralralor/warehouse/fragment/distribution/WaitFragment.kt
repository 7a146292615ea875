/*
 * Lists delivery orders that still await assignment, page by page, and lets the user assign one
 * order or all ticked orders to a purchasing person picked from a dialog. initWidgets wires the
 * list, refresh and load-more, then registers for events; initData fetches the person list and the
 * first page. The orders list backs the adapter, and checkOrders holds the ticked subset of it. A
 * successful assignment posts REFRESH_DELIVER_SORT, which onEvent turns into a page-1 reload that
 * also clears the selection.
 */
package com.ralralor.warehouse.fragment.distribution

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.DistributionAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.SelectPeopleDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.deliver.AssignVoList
import com.ralralor.warehouse.http.deliver.DeliverAssignRequest
import com.ralralor.warehouse.http.deliver.DeliverAssignResult
import com.ralralor.warehouse.http.deliver.DeliverListRecord
import com.ralralor.warehouse.http.deliver.DeliverListRequest
import com.ralralor.warehouse.http.deliver.DeliverListResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.person.Person
import com.ralralor.warehouse.http.person.PersonRequest
import com.ralralor.warehouse.http.person.PersonResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_distribution.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * desc： 采购-分配 -待分配
 */
class WaitFragment : CfzBaseFragment() {

    /**
     * Total record count reported by the last list response; compared with orders.size to decide
     * whether another page exists.
     */
    var pageTotal = 0

    /**
     * Purchasing people offered in the selection dialog; while empty, each assign attempt shows a
     * toast and calls selectPersonList again instead of opening the dialog.
     */
    var persons = ArrayList<Person>()

    lateinit var distributionAdapter: DistributionAdapter

    var pageIndex = 1 //页码

    //订单列表请求参数
    private val pageSize = 10 //条数

    /**
     * Same list instance the adapter renders, so it is only cleared and appended in place, never
     * reassigned.
     */
    var orders = ArrayList<DeliverListRecord>()       //订单列表

    /**
     * Always rebuilt from orders (by the adapter's check callback or the select-all box), never
     * edited item by item.
     */
    var checkOrders = ArrayList<DeliverListRecord>()   //选中订单列表

    override fun bindLayout(): Int {
        return R.layout.fragment_distribution
    }

    /**
     * Last state of the select-all box, copied onto every order's isCheck when it is clicked.
     */
    var isAllCheck = false

    override fun initWidgets() {
        super.initWidgets()

        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = layoutManager
        rvGoods.addItemDecoration(SpaceItemDecorationBottom(Utils.dip2px(mContext!!, 10)))
        // First callback runs when an item's tick changes; second runs when a single order's own
        // assign action is used.
        distributionAdapter = DistributionAdapter(mContext!!, orders, {
            // 勾选变化后重新收集选中的订单，并同步全选框
            checkOrders.clear()
            for (order in orders) {
                if (order.isCheck) {
                    checkOrders.add(order)
                }
            }
            // With no orders, 0 >= 0 makes the select-all box show as checked.
            boxCheckAll.isChecked = checkOrders.size >= orders.size
        }, { order ->
            // 单个订单分配
            val orderId = order.id
            // The single-order path sends only this order, whatever else is ticked.
            if (persons.size > 0) {
                SelectPeopleDialog(mContext!!, "采购人员", persons) { person ->
                    if (person == null) {
                        Log.e("采购人员", "取消了")
                    } else {
                        Log.e("采购人员", "${person.memberId}----${person.memberName}")
                        var orderIds = ""
                        var shopNames = ""
                        for (checkOrder in checkOrders) {
                            orderIds = orderIds + checkOrder.id + ","
                            shopNames = shopNames + checkOrder.shopName + ","
                        }
                        if (orderIds.isNotEmpty()) {
                            orderIds = orderIds.substring(0, orderIds.length - 1)
                            shopNames = shopNames.substring(0, shopNames.length - 1)
                        }
                        Log.e("勾选的订单编号", orderIds)
                        Log.e("勾选的店铺名称", shopNames)

                        // One AssignVoList entry for the tapped order, carrying its id and
                        // orderType.
                        val assignVoLists = ArrayList<AssignVoList>()
                        val assignVoList = AssignVoList()
                        assignVoList.id = orderId
                        assignVoList.orderType = order.orderType
                        assignVoLists.add(assignVoList)

                        deliverAssign(person.memberId, person.memberName, assignVoLists)
                    }
                }.show()

                // After the dialog is shown, the soft keyboard is hidden using the activity
                // window's token.
                val manager = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                manager.hideSoftInputFromWindow(
                        mContext!!.window.peekDecorView().windowToken, 0
                )
            } else {
                Utils.myToast("未找到采购人员，请重试")

                // Refetches people so a later tap can open the dialog; this tap does not retry the
                // assignment.
                selectPersonList()
            }
        })
        rvGoods.adapter = distributionAdapter

        // Pull-to-refresh resets to page 1, which makes the success handler replace the list
        // rather than append to it.
        refreshOrder.setOnRefreshListener {
            pageIndex = 1
            getDeliverList()
        }

        refreshOrder.setOnLoadMoreListener {
            // Pages are requested only while fewer records are loaded than the total, e.g. total
            // 23 with 20 loaded loads page 3; otherwise the load-more is left unfinished here.
            if (pageTotal > orders.size) {
                pageIndex++
                getDeliverList()
            }
        }


        // Registration is required for `onEvent` to receive refresh events.
        registerEventBus()
    }

    /**
     * Delivered on the main thread because the reload touches views; receives the event this
     * fragment itself posts after assigning.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {

        if (msg.action == Utils.REFRESH_DELIVER_SORT) {
            pageIndex = 1

            getDeliverList()
        }
    }

    override fun initData() {
        super.initData()


        // The two requests run independently; persons may still be empty when the list appears.
        selectPersonList()
        getDeliverList()

    }

    override fun setListener() {
        super.setListener()

        click(tvSure)

        boxCheckAll.setOnClickListener {

            // Selection is rebuilt from scratch: either every order or none.
            checkOrders.clear()
            isAllCheck = boxCheckAll.isChecked
            for (i in orders.indices) {
                val order = orders[i]

                order.isCheck = isAllCheck

                Log.e("order", order.shopName + isAllCheck.toString())
            }

            if (isAllCheck) {
                Log.e("check", "选中")
                checkOrders.addAll(orders)
            } else {
                Log.e("check", "未选中")
            }
            // Needed so item rows redraw with the changed isCheck values.
            distributionAdapter.notifyDataSetChanged()
        }
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)

        when (v.id) {

            //分配
            R.id.tvSure -> {

                if (persons.size > 0) {
                    // Batch assignment needs at least one ticked order and at least one known
                    // person.
                    if (checkOrders.size > 0) {
                        SelectPeopleDialog(mContext!!, "采购人员", persons) {
                            if (it == null) {
                                Log.e("采购人员", "取消了")
                            } else {
                                Log.e("采购人员", "${it.memberId}----${it.memberName}")
                                var assignVoLists = ArrayList<AssignVoList>()

                                // One AssignVoList per ticked order, each carrying that order's id
                                // and orderType.
                                for (checkOrder in checkOrders) {

                                    var assignVoList = AssignVoList()
                                    assignVoList.id = checkOrder.id
                                    assignVoList.orderType = checkOrder.orderType

                                    assignVoLists.add(assignVoList)
                                }

                                deliverAssign(it.memberId, it.memberName, assignVoLists)
                            }
                        }.show()

                        val manager = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE)
                                as InputMethodManager
                        manager.hideSoftInputFromWindow(
                                mContext!!.window.peekDecorView().windowToken, 0
                        )

                    } else {
                        Utils.myToast("请先选择需要分配的订单")
                    }
                } else {
                    Utils.myToast("未找到采购人员，请重试")

                    selectPersonList()
                }


            }
        }


    }

    /**
     * 获取未分配列表，获取到总数以及列表记录
     */
    private fun getDeliverList() {

        // Shown for every page load, including load-more.
        showLoadingDialog(true, "加载中...")

        val deliverListRequest = DeliverListRequest()

        deliverListRequest.deliverStatus = 0//待分配
        deliverListRequest.pageNo = pageIndex
        deliverListRequest.pageSize = pageSize

        http {

            // The same parameters are both appended to the GET URL and set as the body.
            url = HttpUtil.appendUrl(ServiceUrl.deliverListUrl, deliverListRequest.parameters)
            httpType = HttpType.GET
            body = deliverListRequest.parameters


            success {

                // Skips all work when the activity is finishing or the fragment's view is gone,
                // since the synthetic view references would be unusable.
                if (!mContext!!.isFinishing && view != null) {
                    dismissLoadingDialog()

                    val deliverListResult = Gson().fromJson(it, DeliverListResult::class.java)

                    // Page 1 replaces the data and clears any selection, so ticks never point at
                    // orders that are no longer listed; later pages only append.
                    if (pageIndex == 1) {
                        if (refreshOrder != null) {
                            refreshOrder.finishRefresh()
                        }
                        orders.clear()
                        checkOrders.clear()
                        boxCheckAll?.isChecked = false
                    } else {
                        if (refreshOrder != null) {
                            refreshOrder.finishLoadMore()
                        }
                    }


                    // A null result leaves pageTotal at its previous value and appends nothing.
                    if (deliverListResult.result != null) {

                        pageTotal = deliverListResult.result!!.total

                        if (deliverListResult.result!!.records != null) {
                            orders.addAll(deliverListResult.result!!.records!!)
                        }
                    }

                    // Tells the refresh layout whether load-more can still fire; e.g. total 10
                    // with 10 loaded disables it.
                    if (pageTotal > orders.size) {
                        if (refreshOrder != null) {
                            refreshOrder.setNoMoreData(false)
                        }
                    } else {
                        if (refreshOrder != null) {
                            refreshOrder.setNoMoreData(true)
                        }
                    }

                    // Switches between the list and the empty placeholder based on how many orders
                    // are held after this response.
                    if (orders.size > 0) {
                        rvGoods.visibility = View.VISIBLE
                        llNothing.visibility = View.GONE
                    } else {
                        rvGoods.visibility = View.GONE
                        llNothing.visibility = View.VISIBLE
                    }

                    distributionAdapter.notifyDataSetChanged()
                }
            }
            fail {
                // pageIndex takes whatever finishFailedLoad returns, so a failed load-more does
                // not leave the page counter advanced to an unloaded page.
                if (!mContext!!.isFinishing && view != null) {
                    dismissLoadingDialog()
                    pageIndex = refreshOrder.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }
    }


    /**
     *  获取采购人员列表
     */
    fun selectPersonList() {
        // Request carries no paging; the whole person list replaces the previous one on success.
        val personRequest = PersonRequest()

        http {

            url = ServiceUrl.selectPersonListUrl
            httpType = HttpType.GET
            body = personRequest.parameters

            success {
                if (!mContext!!.isFinishing) {

                    val personResult = Gson().fromJson(it, PersonResult::class.java)

                    // Cleared before the null check, so a success with a null result leaves no
                    // people and the next assign attempt refetches.
                    persons.clear()
                    if (personResult.result != null) {
                        persons.addAll(personResult.result!!)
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
     *  分配 -- 将订单分配给采购人员
     */
    fun deliverAssign(memberId: String, memberName: String, assignVoList: ArrayList<AssignVoList>) {

        // Assigns the given orders to one member; the caller builds the list and the member comes
        // from the selection dialog.
        showLoadingDialog(false, "分配中...")

        val deliverAssignRequest = DeliverAssignRequest()

        deliverAssignRequest.memberId = memberId
        deliverAssignRequest.memberName = memberName
        deliverAssignRequest.assignVoList = assignVoList

        http {

            url = ServiceUrl.deliverAssignUrl
            httpType = HttpType.POST
            body = deliverAssignRequest.parameters

            success {
                if (!mContext!!.isFinishing) {

                    dismissLoadingDialog()

                    val deliverAssignResult = Gson().fromJson(it, DeliverAssignResult::class.java)

                    // The server's message is shown as is for both outcomes carried in a
                    // successful response.
                    Utils.myToast(deliverAssignResult.message)

                    // Posted through the default bus so this fragment's onEvent reloads page 1,
                    // dropping assigned orders and clearing the selection.
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_DELIVER_SORT, true))
                }
            }
            fail {
                if (!mContext!!.isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(mContext!!, it)

                    // On error code 502 the refresh event is posted as on success, so the list is
                    // reloaded from the server instead of being left as it was.
                    if (it.errorCode == 502) {
                        EventBus.getDefault().post(EventBusModel(Utils.REFRESH_DELIVER_SORT, true))
                    }
                }
            }
        }
    }

}
