/*
 * Shows the details of one purchase order. It reads the order id and status from the launching
 * intent, sets up a vertical goods list, and then requests the order with a GET call. goodsAdapter
 * must exist before that request succeeds, because the success callback refills the shared
 * goodsBeans list and notifies the adapter. The response's assignStatus decides the state badge
 * and whether the assignment block is shown. Failed requests are passed to HttpUtil.errorLogic
 * unless the screen is finishing.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.GoodsBuyStockOverAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.buystock.PurchaseDetailRequest
import com.ralralor.warehouse.http.buystock.PurchaseDetailResult
import com.ralralor.warehouse.http.buystock.PurchaseListRecordGoods
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson

/**
 * 进货订单详情
 */

class BuyStockOverDetailActivity : CfzBaseActivity() {

    /**
     * Created in initWidgets; the success callback in getStockDetail notifies it, so it must be
     * set before a response arrives.
     */
    lateinit var goodsAdapter: GoodsBuyStockOverAdapter
    /**
     * Passed to the adapter when it is built, then cleared and refilled in place rather than
     * reassigned.
     */
    var goodsBeans: ArrayList<PurchaseListRecordGoods> = ArrayList()
    var id: String = ""
    var status: Int = 0

    private fun initTitle() {
        click(findViewById(R.id.ivBack))
        findViewById<TextView>(R.id.tvTitle).text = "订单详情"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // If the extra is missing, getStringExtra gives null and toString() turns it into the text
        // "null", so that text is what gets sent as the order id.
        id = intent.getStringExtra("id").toString()
        // Falls back to 0 when absent and only goes to the adapter; the header badge is driven by
        // the response's assignStatus instead.
        status = intent.getIntExtra("status", 0)
        val manager =
            LinearLayoutManager(this@BuyStockOverDetailActivity)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvGoods)
            .layoutManager = manager
        // Adds 10 dp of space below each goods row, converted to pixels for the current screen
        // density.
        findViewById<RecyclerView>(R.id.rvGoods)
            .addItemDecoration(
                SpaceItemDecorationBottom(
                    Utils.dip2px(this, 10)
                )
            )
        // Built with the shared goodsBeans list, which is still empty here until the detail
        // request returns.
        goodsAdapter = GoodsBuyStockOverAdapter(this, goodsBeans, status)
        findViewById<RecyclerView>(R.id.rvGoods)
            .adapter = goodsAdapter
    }

    override fun initData() {
        super.initData()
        getStockDetail()
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            else -> {
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_buy_stock_detail
    }

    /**
     * 获取订单详情
     */
    private fun getStockDetail() {
        Log.e("仓库进货", "订单详情")
        val request = PurchaseDetailRequest()
        request.id = id
        http {
            // The same request parameters are appended to the URL and also set as the body.
            url = HttpUtil.appendUrl(ServiceUrl.buyStockDetailUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // A response can arrive after the user has left, so the view updates are skipped
                // once the activity is finishing.
                if (!isFinishing) {
                    val result = Gson().fromJson(it, PurchaseDetailResult::class.java).result
                    result?.let {
                        findViewById<TextView>(R.id.tvOrderId).text = result.purchaseNo
                        findViewById<TextView>(R.id.tvOrderTime).text = result.createTime
                        findViewById<TextView>(R.id.tvPerson).text = result.createOper
                        // Status 1 hides clOver and shows a yellow "待分配" badge. Status 2 shows
                        // clOver with the purchaser and assignment time under a gray "已分配" badge.
                        // Any other value falls through to the gray "已取消" badge with clOver
                        // hidden.
                        if (result.assignStatus == 1) {
                            findViewById<ConstraintLayout>(R.id.clOver).visibility = View.GONE
                            findViewById<TextView>(R.id.tvOrderState).text = "待分配"
                            findViewById<TextView>(R.id.tvOrderState)
                                .setTextColor(ContextCompat.getColor(this@BuyStockOverDetailActivity, R.color.yellow))
                            findViewById<TextView>(R.id.tvOrderState)
                                .background =
                                ContextCompat.getDrawable(this@BuyStockOverDetailActivity, R.drawable.bg_yellow_10)
                        } else if (result.assignStatus == 2) {
                            findViewById<ConstraintLayout>(R.id.clOver).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvPurchasePerson).text = result.purchasePerson
                            findViewById<TextView>(R.id.tvPurchaseTime).text = result.assignTime
                            findViewById<TextView>(R.id.tvOrderState).text = "已分配"
                            findViewById<TextView>(R.id.tvOrderState)
                                .setTextColor(ContextCompat.getColor(this@BuyStockOverDetailActivity, R.color.gray_33))
                            findViewById<TextView>(R.id.tvOrderState)
                                .background =
                                ContextCompat.getDrawable(this@BuyStockOverDetailActivity, R.drawable.bg_gray_10)
                        } else {
                            findViewById<ConstraintLayout>(R.id.clOver).visibility = View.GONE
                            findViewById<TextView>(R.id.tvOrderState).text = "已取消"
                            findViewById<TextView>(R.id.tvOrderState)
                                .setTextColor(ContextCompat.getColor(this@BuyStockOverDetailActivity, R.color.gray_33))
                            findViewById<TextView>(R.id.tvOrderState)
                                .background =
                                ContextCompat.getDrawable(this@BuyStockOverDetailActivity, R.drawable.bg_gray_10)
                        }
                        // Clearing before adding keeps repeated loads from duplicating rows; if
                        // detailList is null, the list stays empty.
                        goodsBeans.clear()
                        result.detailList?.let {
                            goodsBeans.addAll(it)
                        }
                        // Needed because the rows changed in place; the adapter already holds this
                        // same list.
                        goodsAdapter.notifyDataSetChanged()

                    }
                }
            }

            fail {
                // Same finishing guard as on success, so no error handling runs against a closing
                // screen.
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@BuyStockOverDetailActivity, it)
                }
            }
        }
    }

}
