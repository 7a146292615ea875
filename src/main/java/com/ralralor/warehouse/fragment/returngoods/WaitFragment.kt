/*
 * Shows a paged list of return orders requested with check status 0, ten per page, and lets the
 * user review an order through a dialog. initWidgets sets up the list, its adapter and the refresh
 * and load-more handlers, loads the first page and registers for EventBus events. returnGoodsList
 * fetches page pageIndex and either replaces or extends the shared orders list, then notifies the
 * adapter. checkReturnOrder posts a review decision and broadcasts REFRESH_RETURN_ORDER, which
 * onEvent handles by reloading page 1.
 */
package com.ralralor.warehouse.fragment.returngoods

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.ReturnGoodsAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.CheckReturnOrderDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.returngoods.CheckReturnOrderRequest
import com.ralralor.warehouse.http.returngoods.CheckReturnOrderResult
import com.ralralor.warehouse.http.returngoods.ReturnListRecord
import com.ralralor.warehouse.http.returngoods.ReturnListRequest
import com.ralralor.warehouse.http.returngoods.ReturnListResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_return_goods.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WaitFragment: CfzBaseFragment() {
    /**
     * Assigned in initWidgets before the first load, so the response callbacks can rely on it
     * being set.
     */
    lateinit var orderAdapter : ReturnGoodsAdapter
    /**
     * Total record count reported by the last response; load-more only asks for another page while
     * fewer orders than this are held.
     */
    private var pageTotal = 0
    var orders: ArrayList<ReturnListRecord> = arrayListOf()
    /**
     * One-based page to request: reset to 1 on refresh or a refresh event, incremented on
     * load-more.
     */
    private var pageIndex = 1
    private val pageSize = 10

    override fun bindLayout(): Int {
        return R.layout.fragment_return_goods
    }

    override fun initWidgets() {
        super.initWidgets()
        val layoutmanager = LinearLayoutManager(mContext)
        layoutmanager.orientation = RecyclerView.VERTICAL
        view!!.rvReturn.layoutManager = layoutmanager
        val space = Utils.dip2px(mContext!!, 15)
        view!!.rvReturn.addItemDecoration(SpaceItemDecorationPurchase(space))
        // The click callback opens a review dialog for the tapped item.
        orderAdapter = ReturnGoodsAdapter(mContext!!, orders){
            val checkReturnOrderDialog = CheckReturnOrderDialog(mContext!!, it){
                // A null dialog result sends no request; otherwise the order id, status and remark
                // are posted.
                it?.let { checkReturnOrderBean ->
                    checkReturnOrder(checkReturnOrderBean.orderId, checkReturnOrderBean.checkStatus, checkReturnOrderBean.checkRemark)
                }
            }
            checkReturnOrderDialog.show()
        }
        view!!.rvReturn.adapter = orderAdapter
        // The first page is requested as soon as the widgets are ready.
        returnGoodsList()
        view!!.refreshOrders.setOnRefreshListener {
            pageIndex = 1
            returnGoodsList()
        }
        view!!.refreshOrders.setOnLoadMoreListener {
            // Example: with pageTotal 23 and 20 orders loaded, page 3 is requested; once 23 are
            // loaded no request is made.
            if (orders.size < pageTotal){
                pageIndex ++
                returnGoodsList()
            }
        }
        // Lets onEvent receive the refresh broadcast that checkReturnOrder sends after a review.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            Utils.REFRESH_RETURN_ORDER -> {//刷新退货未审核列表
                pageIndex = 1
                returnGoodsList()
            }
        }
    }

    /**
     * 退货列表
     */
    private fun returnGoodsList(){
        val requestBean = ReturnListRequest()
        requestBean.pageNo = pageIndex
        requestBean.pageSize = pageSize
        // Status 0 limits the list to orders that are still unchecked.
        requestBean.checkStatus = 0
        http {
            // For GET the parameters are appended to the URL; the same map is also set as the
            // body.
            url = HttpUtil.appendUrl(ServiceUrl.goodsReturnPageListUrl, requestBean.parameters)
            httpType = HttpType.GET
            body = requestBean.parameters
            success {
                // If the host activity is finishing or the view is gone, the response is dropped
                // and no views are touched.
                if (mContext!!.isFinishing || view == null) return@success
                Log.e("退货列表-未审核", it)
                val result = Gson().fromJson(it, ReturnListResult::class.java)
                val returnList =  result.result!!
                // Page 1 clears the list and ends the refresh animation; later pages append and
                // end the load-more animation.
                if (pageIndex == 1) {
                    orders.clear()
                    if (view!!.refreshOrders != null) {
                        view!!.refreshOrders.finishRefresh()
                    }
                } else {
                    if (view!!.refreshOrders != null) {
                        view!!.refreshOrders.finishLoadMore()
                    }
                }
                pageTotal = returnList.total
                returnList.records?.let {  records ->
                    orders.addAll(records)
                }
                // Example: total 10 with 10 orders held sets no-more-data to true; total 15 with
                // 10 held leaves loading enabled.
                if (pageTotal > orders.size) {
                    if (view!!.refreshOrders != null) {
                        view!!.refreshOrders.setNoMoreData(false)
                    }
                } else {
                    if (view!!.refreshOrders != null) {
                        view!!.refreshOrders.setNoMoreData(true)
                    }
                }
                // An empty list hides the RecyclerView and shows the empty-state layout instead.
                if (orders.size > 0) {
                    view!!.rvReturn.visibility = View.VISIBLE
                    view!!.llNothing.visibility = View.GONE
                } else {
                    view!!.rvReturn.visibility = View.GONE
                    view!!.llNothing.visibility = View.VISIBLE
                }
                orderAdapter.notifyDataSetChanged()
            }
            fail {
                if (mContext!!.isFinishing || view == null) return@fail
                // pageIndex takes the value returned by finishFailedLoad for the current page.
                pageIndex = view!!.refreshOrders.finishFailedLoad(pageIndex)
                HttpUtil.errorLogic(mContext!!, it)
            }
        }
    }

    /**
     * 审核退貨单
     */
    private fun checkReturnOrder(orderId: String, checkStatus: Int, checkRemark: String){
        // The loading dialog stays up until either callback dismisses it.
        showLoadingDialog(false, "加载中...")
        val requestBean = CheckReturnOrderRequest()
        requestBean.orderId = orderId
        requestBean.checkStatus = checkStatus
        requestBean.checkRemark = checkRemark
        http {
            url = ServiceUrl.checkReturnOrderUrl
            httpType = HttpType.POST
            body = requestBean.parameters
            success {
                // Unlike the list callbacks, this only checks whether the activity is finishing,
                // since it touches no fragment views.
                if (mContext!!.isFinishing) return@success
                dismissLoadingDialog()
                val result = Gson().fromJson(it, CheckReturnOrderResult::class.java)
                Utils.myToast(result.message)
                // Any subscriber, including this fragment's onEvent, reloads page 1 so the
                // reviewed order's new state is fetched.
                EventBus.getDefault().post(EventBusModel(Utils.REFRESH_RETURN_ORDER, true))
            }
            fail {
                if (mContext!!.isFinishing) return@fail
                dismissLoadingDialog()
                HttpUtil.errorLogic(mContext!!, it)
                // A 502 failure also triggers the list refresh, after the error has been handled.
                if (it.errorCode == 502) {
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_RETURN_ORDER, true))
                }
            }
        }
    }
}
