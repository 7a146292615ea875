/*
 * Shows one purchase order's details: it reads an id and display type from the launching intent,
 * fetches the order by id, and fills header text views plus a vertical goods list. initWidgets
 * sets up the screen and starts the request. The request's callbacks write into goodsLists, the
 * list instance that goodsAdapter was built with, then tell the adapter to redraw. The back button
 * is the only click that is handled, and it finishes the activity.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.adapter.GoodsAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.store.ShopPurchaseDetailRequest
import com.ralralor.warehouse.http.store.ShopPurchaseDetailResult
import com.ralralor.warehouse.http.store.ShopPurchaseListRecordGoods
import com.ralralor.warehouse.utils.Utils

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_store_order_detail.*

class StoreOrderDetailActivity : CfzBaseActivity() {

    // Built in initWidgets; the success callback calls notifyDataSetChanged on it, so it must be
    // assigned before that callback runs.
    lateinit var goodsAdapter: GoodsAdapter

    // The adapter keeps this same list, so the code changes it in place and never replaces it.
    var goodsLists = ArrayList<ShopPurchaseListRecordGoods>()

    // Comes from the intent extra, defaulting to 1, and is only handed to the adapter; the request
    // always sends its own type of 0.
    var type = 1

    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "订单详情"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        val id = intent.getStringExtra("id").toString()
        type = intent.getIntExtra("type", 1)

        // Starts the request before the adapter is set up.
        shopPurchaseDetail(id)


        goodsAdapter = GoodsAdapter(this, goodsLists, type)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rvGoods.layoutManager = linearLayoutManager
        rvGoods.addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(
                    this,
                    10
                )
            )
        )
        rvGoods.adapter = goodsAdapter
        // Turns off the list's own nested scrolling.
        rvGoods.isNestedScrollingEnabled = false
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_store_order_detail
    }

    private fun shopPurchaseDetail(id: String) {
        showLoadingDialog(true, "加载中...")
        val shopPurchaseDetailRequest = ShopPurchaseDetailRequest()
        shopPurchaseDetailRequest.id = id
        shopPurchaseDetailRequest.type = 0
        // The same parameters go into the GET URL and into the body.
        http {
            url = HttpUtil.appendUrl(
                ServiceUrl.queryShopPurchaseByIdUrl,
                shopPurchaseDetailRequest.parameters
            )
            httpType = HttpType.GET
            body = shopPurchaseDetailRequest.parameters
            success {
                // Skips all view updates if the activity is already finishing.
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("采购详情", it)
                    val shopPurchaseDetailResult =
                        Gson().fromJson(it, ShopPurchaseDetailResult::class.java)
                    // The success flag is compared as the string "true"; any other value leaves
                    // the screen empty with no message.
                    if (shopPurchaseDetailResult.success == "true") {
                        shopPurchaseDetailResult.result?.let {
                            tvPurchaseId.text = it.purchaseNum
                            tvPurchaseTime.text = it.purchaseTime
                            tvOverTime.text = it.arriveDate
                            tvStoreName.text = it.shopName
                            tvBatchName.text = it.batchName

                            // Clears first, so if purchaseShopGoodsEntityList is null the list is
                            // left empty.
                            goodsLists.clear()

                            it.purchaseShopGoodsEntityList?.let { list ->
                                goodsLists.addAll(list)
                            }
                            goodsAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    // Hands the failure to the shared error handler once the loading dialog is
                    // gone.
                    HttpUtil.errorLogic(this@StoreOrderDetailActivity, it)
                }
            }
        }
    }
}
