/*
 * Shows one sorting order's details. It loads them from the server by the "id" intent extra, fills
 * the header text views, shows the assignee row only when an assignee is present, and fills a
 * vertical goods list. The adapter and the activity share one list object; the success callback
 * clears and refills that list, then tells the adapter to redraw. Both callbacks skip all UI work
 * once the activity is finishing.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.adapter.GoodsSortOverDetailAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.store.SortingGoods
import com.ralralor.warehouse.http.store.SortingOrderDetailRequest
import com.ralralor.warehouse.http.store.SortingOrderDetailResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson

class OrderSortDetailActivity : CfzBaseActivity() {

    /**
     * The back arrow is routed through click, so taps on it arrive in onWidgetsClick.
     */
    private fun initTitle() {
        click(findViewById<ImageView>(R.id.ivBack))
        findViewById<TextView>(R.id.tvTitle).text = "订单详情"
    }

    override fun bindLayout(): Int = R.layout.activity_store_order_detail

    override fun initWidgets() {
        super.initWidgets()

        initTitle()
        // The assignee label and value start hidden and are shown only after a response with a
        // non-null assignee.
        findViewById<TextView>(R.id.text51).visibility = View.GONE
        findViewById<TextView>(R.id.tvOverPeople).visibility = View.GONE

        // If the extra is absent, Kotlin's toString on null sends the literal text "null" as the
        // id.
        shopPurchaseDetail(intent.getStringExtra("id").toString())


        // The adapter gets the goodsLists instance itself, so later clear/add calls plus
        // notifyDataSetChanged update what it shows.
        goodsAdapter = GoodsSortOverDetailAdapter(this, goodsLists)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))
        findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsAdapter
        findViewById<RecyclerView>(R.id.rvGoods).setNestedScrollingEnabled(false)

    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    /**
     * goodsLists is never reassigned, only cleared and refilled, so the adapter's reference stays
     * valid.
     */
    lateinit var goodsAdapter: GoodsSortOverDetailAdapter
    var goodsLists = arrayListOf<SortingGoods>()

    /**
     * 加载分拣订单详情
     */
    private fun shopPurchaseDetail(purchaseId: String) {
        showLoadingDialog(true, msg = "加载中...")
        val sortingOrderDetailRequest = SortingOrderDetailRequest()
        sortingOrderDetailRequest.id = purchaseId
        http {
            // The same parameters go into the query string and into the body.
            url = HttpUtil.appendUrl(ServiceUrl.getSortingOrderDetailUrl, sortingOrderDetailRequest.parameters)
            httpType = HttpType.GET
            body = sortingOrderDetailRequest.parameters
            success {
                // On this early return the loading dialog is not dismissed and no views are
                // touched.
                if (isFinishing) {
                    return@success
                }
                dismissLoadingDialog()
                Log.e("分拣订单详情", it)
                val fromJson = Gson().fromJson(it, SortingOrderDetailResult::class.java)
                // A null result leaves every field and the list as they were.
                fromJson.result?.apply {
                    findViewById<TextView>(R.id.tvPurchaseId).text = this.purchaseNum
                    findViewById<TextView>(R.id.tvPurchaseTime).text = this.purchaseTime
                    findViewById<TextView>(R.id.tvOverTime).text = this.arriveDate
                    findViewById<TextView>(R.id.tvStoreName).text = this.shopName
                    findViewById<TextView>(R.id.tvBatchName).text = this.batchName
                    if (sortingAssignPerson != null) {
                        findViewById<TextView>(R.id.text51).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvOverPeople).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvOverPeople).text = sortingAssignPerson
                    } else {
                        findViewById<TextView>(R.id.text51).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOverPeople).visibility = View.GONE
                    }


                    // Clearing first keeps a repeated load from duplicating items.
                    goodsLists.clear()
                    this.pendingGoodList?.apply {
                        this.forEach { goods ->
                            goods.isGoodsMake = type == 2
                            goodsLists.add(goods)
                        }
                    }
                    goodsAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (isFinishing) {
                    return@fail
                }
                dismissLoadingDialog()
                // Failure handling is delegated to HttpUtil.errorLogic, with this activity as
                // context.
                HttpUtil.errorLogic(this@OrderSortDetailActivity, it)
            }
        }

    }
}
