/*
 * Shows one purchase order's details by reading an order id from the launching intent, fetching
 * the order with an HTTP GET, and filling header fields, a status badge and a goods list.
 * initWidgets stores the id and sets up the RecyclerView, whose adapter is built over goodsBeans.
 * initData then sends the request. The success callback parses the JSON with Gson, then updates
 * the views and refills goodsBeans. Tapping the back icon closes the screen.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralralor.warehouse.adapter.GoodsBuyStockAdapter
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
import kotlinx.android.synthetic.main.activity_buy_stock_detail.*

/**
 * <pre>
 *     desc   : 采购订单详情
 * </pre>
 */
class BuyStockDetailActivity: CfzBaseActivity(){

    override fun bindLayout(): Int {
        return R.layout.activity_buy_stock_detail
    }

    var id = ""
    lateinit var goodsAdapter: GoodsBuyStockAdapter
    // Refilled in place on each successful response; the same list object is handed to the adapter
    // in initWidgets.
    var goodsBeans: ArrayList<PurchaseListRecordGoods> = ArrayList()

    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "订单详情"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // The template turns a missing extra into the text "null" rather than a null id.
        id = "${intent.getStringExtra("id")}"

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = linearLayoutManager
        // Adds a bottom gap of 10 dp, converted to pixels, to each goods row.
        rvGoods.addItemDecoration(SpaceItemDecorationBottom(Utils.dip2px(this, 10)))
        goodsAdapter = GoodsBuyStockAdapter(this, goodsBeans)
        rvGoods.adapter = goodsAdapter
    }

    override fun initData() {
        super.initData()
        // getStockDetail sends the id stored in initWidgets, so that assignment must already have
        // happened.
        getStockDetail()
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        if(v.id == R.id.ivBack){
            finish()
        }
    }

    private fun getStockDetail(){
        Log.e("仓库进货","订单详情")
        val request = PurchaseDetailRequest()
        request.id = id

        http {
            // The request's parameters are both appended to the URL and set as the body.
            url = HttpUtil.appendUrl(ServiceUrl.buyStockDetailUrl,request.parameters)
            httpType = HttpType.GET
            body = request.parameters

            success {
                // The activity is closing, so the view updates below are skipped.
                if(isFinishing){
                    return@success
                }
                val resp = Gson().fromJson(it, PurchaseDetailResult::class.java)
                val result = resp.result
                if (result != null) {
                    tvOrderId.text = result.purchaseNo
                    tvOrderTime.text = result.createTime

                    tvPerson.text = result.createOper

                    // Only 1 (pending) and 2 (assigned) are matched. Any other value, such as 0 or
                    // 3, falls to the cancelled branch. Only the assigned state shows the clOver
                    // block with purchaser and assign time.
                    if (result.assignStatus == 1){
                        clOver.visibility = View.GONE
                        tvOrderState.text = "待分配"
                        tvOrderState.setTextColor(ContextCompat.getColor(this@BuyStockDetailActivity,R.color.yellow))
                        tvOrderState.background = ContextCompat.getDrawable(this@BuyStockDetailActivity,R.drawable.bg_yellow_10)

                    }else if (result.assignStatus == 2){
                        clOver.visibility = View.VISIBLE
                        tvPurchasePerson.text = result.purchasePerson
                        tvPurchaseTime.text = result.assignTime
                        tvOrderState.text = "已分配"
                        tvOrderState.setTextColor(ContextCompat.getColor(this@BuyStockDetailActivity,R.color.gray_33))
                        tvOrderState.background = ContextCompat.getDrawable(this@BuyStockDetailActivity,R.drawable.bg_gray_10)

                    }else{
                        //已取消
                        clOver.visibility = View.GONE
                        tvOrderState.text = "已取消"
                        tvOrderState.setTextColor(ContextCompat.getColor(this@BuyStockDetailActivity,R.color.gray_33))
                        tvOrderState.background = ContextCompat.getDrawable(this@BuyStockDetailActivity,R.drawable.bg_gray_10)
                    }

                    val list = result.detailList
                    // Clearing first keeps a repeated load from duplicating rows. A null
                    // detailList leaves the list empty.
                    goodsBeans.clear()
                    if (list != null) {
                        goodsBeans.addAll(list)
                    }

                    // Runs after the list is mutated so the RecyclerView redraws from the new
                    // contents. It is skipped entirely when result is null.
                    goodsAdapter.notifyDataSetChanged()
                }

            }

            fail {
                // Skips error handling once the screen is finishing.
                if(isFinishing){
                    return@fail
                }
                HttpUtil.errorLogic(this@BuyStockDetailActivity,it)
            }
        }
    }
}
