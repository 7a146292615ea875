/*
 * Shows the details of an already-sorted order, fetched by the id passed in the launching intent.
 * initWidgets reveals the extra header fields, starts the request and binds a vertical goods list
 * to overGoodsLists. The success handler parses the JSON reply, fills the header text views,
 * refills overGoodsLists in place and refreshes the adapter. The request starts before
 * goodsAdapter is assigned, so the success handler must only run after initWidgets returns.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.GoodsSortOverDetailKindAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.store.SortingKind
import com.ralralor.warehouse.http.store.SortingOrderDetailRequest
import com.ralralor.warehouse.http.store.SortingOrderOverDetailResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson

class OrderSortOverDetailNewActivity : CfzBaseActivity() {

    lateinit var goodsAdapter: GoodsSortOverDetailKindAdapter
    /**
     * The adapter keeps this same list instance, so the response handler changes its contents
     * rather than replacing it.
     */
    var overGoodsLists = arrayListOf<SortingKind>()

    override fun bindLayout(): Int = R.layout.activity_store_order_detail

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        findViewById<TextView>(R.id.text51).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvOverPeople).visibility = View.VISIBLE

        val id = intent.getStringExtra("id")
        // Called before goodsAdapter is set up below, whose refresh the success handler relies on.
        shopPurchaseDetail(id.toString())

        goodsAdapter = GoodsSortOverDetailKindAdapter(this, overGoodsLists)
        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.rvGoods)
            .addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))

        findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsAdapter
        findViewById<RecyclerView>(R.id.rvGoods).isNestedScrollingEnabled = false
    }

    private fun initTitle() {
        click(findViewById<ImageView>(R.id.ivBack))
        findViewById<TextView>(R.id.tvTitle).text = "订单详情"
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    private fun shopPurchaseDetail(id: String) {
        showLoadingDialog(true, "加载中...")
        val shopPurchase = SortingOrderDetailRequest().apply {
            this.id = id
        }

        // The request parameters go both into the URL query and into the body, even though the
        // method is GET.
        http {
            url = HttpUtil.appendUrl(
                ServiceUrl.alreadySortingOrderDetailKindUrl,
                shopPurchase.parameters
            )
            httpType = HttpType.GET
            body = shopPurchase.parameters
            success {
                it?.let {
                    // If the activity is closing, the reply is ignored and the loading dialog is
                    // not dismissed here.
                    if (!isFinishing) {
                        dismissLoadingDialog()
                        Log.e("订单详情 - 已分拣",it)
                        val purchaseDetail = Gson().fromJson(it, SortingOrderOverDetailResult::class.java)

                        val result = purchaseDetail.result

                        // A reply with no result still dismisses the dialog but leaves the header
                        // and goods list unchanged.
                        result?.let{ result ->
                            findViewById<TextView>(R.id.tvPurchaseId).text  = result.purchaseNum
                            findViewById<TextView>(R.id.tvPurchaseTime).text  = result.purchaseTime
                            findViewById<TextView>(R.id.tvOverTime).text  = result.arriveDate
                            findViewById<TextView>(R.id.tvStoreName).text  = result.shopName
                            findViewById<TextView>(R.id.tvBatchName).text  = result.batchName
                            findViewById<TextView>(R.id.text11).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvSortId).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvSortId).text = result.sortingNo
                            findViewById<TextView>(R.id.tvOverPeople).text = result.operName

                            val detailList = result.detailList
                            // Clearing first means a repeated load replaces the goods instead of
                            // appending duplicates; a null detailList leaves the list empty.
                            overGoodsLists.clear()
                            detailList?.let{ list->
                                overGoodsLists.addAll(list)
                            }

                            // A full refresh, since the whole list content may have changed.
                            goodsAdapter.notifyDataSetChanged()
                        }

                    }
                }
            }
            fail {
                // On failure the same closing check applies, and HttpUtil.errorLogic receives the
                // failure value.
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@OrderSortOverDetailNewActivity, it)
                }
            }
        }
    }
}
