/*
 * Shows the purchase assignment records for the batch held by the host PurchaseSortActivity,
 * asking only for assign status "2". initWidgets hides the time and bottom sections, sets up
 * rvOrder with an adapter that shares the orders list, and then loads once. The list loads again
 * on pull-to-refresh and on a REFRESH_PURCHASE_SORT event. Each successful response replaces the
 * contents of orders, and the fragment then shows either the list or the empty view.
 */
package com.ralralor.warehouse.fragment.purchase

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.PurchaseSortActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.PurchaseSortAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.purchase.AssignListRecord
import com.ralralor.warehouse.http.purchase.AssignListRequest
import com.ralralor.warehouse.http.purchase.AssignListResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_purchase_sort.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OverFragment : CfzBaseFragment() {

    /**
     * The adapter holds this list by reference. It is cleared and refilled in place, so the
     * adapter sees new data after notifyDataSetChanged.
     */
    var orders: ArrayList<AssignListRecord> = ArrayList()
    lateinit var orderAdapter: PurchaseSortAdapter
    override fun bindLayout(): Int {
        return R.layout.fragment_purchase_sort
    }

    override fun initWidgets() {
        super.initWidgets()

        layoutTime.visibility = View.GONE
        layoutBottom.visibility = View.GONE
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvOrder.layoutManager = layoutManager
        rvOrder.addItemDecoration(
            SpaceItemDecorationBottom(
                Utils.dip2px(
                    mContext!!,
                    10
                )
            )
        )

        // mContext must be a PurchaseSortActivity, or the cast throws ClassCastException. The
        // adapter also gets its peoples list, the integer 2 and a lambda that does nothing.
        orderAdapter = PurchaseSortAdapter(
            mContext!!,
            orders,
            2,
            (mContext as PurchaseSortActivity).peoples
        ) {

        }
        rvOrder.adapter = orderAdapter

        getpurchaseAssignList()

        refreshOrder.setOnRefreshListener {
            // No further pages are ever loaded, because one request returns the whole list.
            refreshOrder.setNoMoreData(true)//设置没有数据
            getpurchaseAssignList()
        }
        refreshOrder.setNoMoreData(true)//设置没有数据
        // Registering after orderAdapter is set means no event can reach the success handler while
        // the lateinit adapter is still unset.
        registerEventBus()
    }

    /**
     * Runs on the main thread because the reload ends up touching views. Any action other than
     * REFRESH_PURCHASE_SORT is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {

            Utils.REFRESH_PURCHASE_SORT -> {
                getpurchaseAssignList()
            }
        }
    }

    private fun getpurchaseAssignList() {
        val request = AssignListRequest()
        // batch must be non-null at this point, or !! throws NullPointerException.
        request.arriveDate = (mContext as PurchaseSortActivity).batch!!.arriveDate
        request.batchId = (mContext as PurchaseSortActivity).batch!!.batchId
        request.assignStatus = "2"
        // The same parameters are appended to the URL and are also set as the body.
        http {
            url =
                HttpUtil.appendUrl(
                    ServiceUrl.getpurchaseAssignListUrl,
                    request.parameters
                )
            httpType = HttpType.GET
            body = request.parameters

            success {
                // Responses that arrive once the activity is finishing are dropped without
                // touching any views.
                if (!mContext!!.isFinishing) {
                    val result = Gson().fromJson(
                        it,
                        AssignListResult::class.java
                    )

                    // A null result leaves orders and the views as they were.
                    if (result.result != null) {
                        orders.clear()
                        // The view lookup can give null once the fragment's view is gone, so the
                        // call is guarded.
                        if (refreshOrder != null) {
                            refreshOrder.finishRefresh()
                        }
                        // If records is null, orders stays empty and the empty view is shown.
                        if (result.result!!.records != null) {
                            orders.addAll(result.result!!.records!!)
                        }

                        // For example, 0 records hides rvOrder and shows llNothing, while 3
                        // records does the reverse.
                        if (orders.size > 0) {
                            rvOrder.visibility = View.VISIBLE
                            llNothing.visibility = View.GONE
                        } else {
                            rvOrder.visibility = View.GONE
                            llNothing.visibility = View.VISIBLE
                        }
                        orderAdapter.notifyDataSetChanged()
                    }
                }
            }
            // A failure only goes to HttpUtil.errorLogic, so the current orders are kept.
            fail {
                if (!mContext!!.isFinishing) {
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }

    }

}
