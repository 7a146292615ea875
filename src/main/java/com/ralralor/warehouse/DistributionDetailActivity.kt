/*
 * Loads one completed sorting order and shows its header fields and goods list. The order id comes
 * from the launching intent's "id" extra. initWidgets starts the GET request and then builds the
 * adapter over goodsLists. The success callback fills the header views, shows or hides the
 * delivery rows by deliverStatus, and refills goodsLists in place. Both callbacks skip all UI work
 * once the activity is finishing.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralralor.warehouse.adapter.GoodsDistributionDetailAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.store.SortingGoods
import com.ralralor.warehouse.http.store.SortingOrderDetailRequest
import com.ralralor.warehouse.http.store.SortingOrderOverDetailResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_store_order_detail.*

/**
 * @Description 分拣完成详情
 */
class DistributionDetailActivity : CfzBaseActivity() {

    // This is the same list object handed to the adapter, so each response clears and refills it
    // and then notifies the adapter rather than replacing it.
    var goodsLists = ArrayList<SortingGoods>()
    lateinit var goodsAdapter: GoodsDistributionDetailAdapter

    override fun bindLayout(): Int {
        return R.layout.activity_store_order_detail
    }

    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "订单详情"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // Formatting with "%s" turns a missing extra into the text "null" instead of a null id.
        shopPurchaseDetail(String.format("%s", intent.getStringExtra("id")))
        // The success callback uses goodsAdapter, which is assigned here, just after the request
        // is started.
        goodsAdapter = GoodsDistributionDetailAdapter(this, goodsLists)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = manager
        rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))
        rvGoods.adapter = goodsAdapter
        // With nested scrolling off, the RecyclerView does not take part in nested-scroll
        // handling.
        rvGoods.isNestedScrollingEnabled = false
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> this.finish()
        }
    }

    private fun shopPurchaseDetail(id: String) {
        showLoadingDialog(true, "加载中...")
        val queryOrder = SortingOrderDetailRequest()
        queryOrder.id = id
        http {
            // The same parameters are appended to the URL and also passed as the body.
            url = HttpUtil.appendUrl(ServiceUrl.alreadySortingOrderDetailUrl, queryOrder.parameters)
            httpType = HttpType.GET
            body = queryOrder.parameters
            success {
                // If the activity is closing when the response arrives, the dialog and views are
                // left untouched.
                if (!this@DistributionDetailActivity.isFinishing) {
                    dismissLoadingDialog()
                    Log.e("采购详情", it)
                    // A null result ends the callback after the dialog is dismissed, so the header
                    // and list keep whatever they showed before.
                    val result =
                        Gson().fromJson(it, SortingOrderOverDetailResult::class.java).result
                            ?: return@success
                    tvPurchaseId.text = result.purchaseNum
                    tvPurchaseTime.text = result.purchaseTime
                    tvOverTime.text = result.arriveDate
                    tvStoreName.text = result.shopName
                    tvBatchName.text = result.batchName
                    tvSortId.visibility = View.VISIBLE
                    text11.visibility = View.VISIBLE
                    tvSortId.text = result.sortingNo
                    // Delivery details are only shown once the order has been delivered
                    if (result.deliverStatus == 0) {
                        text6.visibility = View.GONE
                        tvSortTime.visibility = View.GONE
                        text7.visibility = View.GONE
                        tvPeople.visibility = View.GONE
                        text51.visibility = View.GONE
                        tvOverPeople.visibility = View.GONE
                    } else {
                        text6.visibility = View.VISIBLE
                        tvSortTime.visibility = View.VISIBLE
                        tvSortTime.text = result.deliverTime
                        text7.visibility = View.VISIBLE
                        tvPeople.visibility = View.VISIBLE
                        tvPeople.text = result.deliverPerson
                        text51.visibility = View.VISIBLE
                        tvOverPeople.visibility = View.VISIBLE
                        tvOverPeople.text = result.deliverOper
                    }
                    val orderGoodsList = result.detailEntityList


                    // Clearing first keeps a repeated load from duplicating rows, and a null
                    // detail list leaves the goods list empty.
                    goodsLists.clear()
                    if (orderGoodsList != null)
                        goodsLists.addAll(orderGoodsList)
                    goodsAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!this@DistributionDetailActivity.isFinishing) {
                    dismissLoadingDialog()
                    // Failures are passed to HttpUtil.errorLogic together with this activity.
                    HttpUtil.errorLogic(this@DistributionDetailActivity, it)
                }
            }
        }
    }
}
