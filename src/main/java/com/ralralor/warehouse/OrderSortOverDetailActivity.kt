/*
 * Shows the details of one already-sorted order. initWidgets reveals the sorter fields, reads the
 * "id" extra and starts a GET request, then attaches a vertical RecyclerView to an adapter that
 * shares overGoodsLists. When the response arrives, shopPurchaseDetail parses it with Gson, fills
 * the header views, refills the shared list in place and notifies the adapter. A failed request
 * goes to HttpUtil.errorLogic.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralralor.warehouse.adapter.GoodsSortOverDetailAdapter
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

class OrderSortOverDetailActivity:CfzBaseActivity() {

    lateinit var goodsAdapter: GoodsSortOverDetailAdapter
    // Handed to goodsAdapter by reference, so it is cleared and refilled in place rather than
    // reassigned; a new list object would leave the adapter holding the old one.
    var overGoodsLists: ArrayList<SortingGoods> = arrayListOf()

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        //显示分拣人
        text51.visibility = View.VISIBLE
        tvOverPeople.visibility = View.VISIBLE

        // If the extra is absent, id is null and toString() yields the text "null", which is then
        // sent as the request id.
        val id = intent.getStringExtra("id")
        shopPurchaseDetail(id.toString())

        goodsAdapter = GoodsSortOverDetailAdapter(this, overGoodsLists)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = linearLayoutManager
        // The gap between rows is 10 dp, converted to pixels for this device's screen density.
        rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))
        rvGoods.adapter = goodsAdapter
        rvGoods.isNestedScrollingEnabled = false
    }

    override fun bindLayout(): Int {
        return R.layout.activity_store_order_detail
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when(v.id){
            R.id.ivBack -> {
                finish()
            }
        }
    }

    /**
     * 采购单详情
     */
    private fun shopPurchaseDetail(id: String) {

        showLoadingDialog(true, "加载中...")
        val request = SortingOrderDetailRequest()
        request.id = id
        //http 请求
        http {
            // Because this is a GET, the parameters are appended to the URL as a query string;
            // body is also given the same parameters.
            url = HttpUtil.appendUrl(ServiceUrl.alreadySortingOrderDetailUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Once the activity is finishing, the dialog and view updates are skipped.
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("订单详情 - 已分拣", it)
                    val purchaseOrdersResult = Gson().fromJson(it, SortingOrderOverDetailResult::class.java)
                    val data = purchaseOrdersResult.result
                    // A null result leaves the header and list unchanged; the loading dialog has
                    // already been dismissed above.
                    if (data != null){
                        //设置详情头部的数据
                        tvPurchaseId.text = data.purchaseNum //采购单号
                        tvPurchaseTime.text = data.purchaseTime //采购时间
                        tvOverTime.text = data.arriveDate //分拣时间
                        tvStoreName.text = data.shopName //门店名称
                        tvBatchName.text = data.batchName //批次名称
                        text11.visibility = View.VISIBLE
                        tvSortId.visibility = View.VISIBLE
                        tvSortId.text = data.sortingNo
                        tvOverPeople.text = data.operName
                        val purchaseEntityList = data.detailEntityList
                        //设置商品的数据
                        overGoodsLists.clear()
                        purchaseEntityList?.let {
                            //根据返回的type类型，设置商品详情item的样式
                            for (goods in it) {
                                // Every item gets the same flag from the order's type: type 2 sets
                                // it true and any other value sets it false, which selects the
                                // item style.
                                goods.isGoodsMake = data.type == 2
                            }
                            overGoodsLists.addAll(it)
                        }
                        goodsAdapter.notifyDataSetChanged()
                    }
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    // Passes the failure to HttpUtil.errorLogic, with this activity as the
                    // context.
                    HttpUtil.errorLogic(this@OrderSortOverDetailActivity, it)
                }
            }
        }
    }

    // Registers ivBack for clicks; onWidgetsClick finishes the activity when it is tapped.
    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "订单详情"
    }
}
