/*
 * Shows one delivery order's details, looked up by the "id" string passed in the launching intent.
 * initWidgets reads the id and connects rvGoods to goodsAdapter, which is backed by goodsBeans.
 * initData then starts one GET request through the http block. On success, the parsed result fills
 * the header fields and picks how the status is shown. It then refills goodsBeans in place and
 * refreshes the adapter. On failure, the error goes to HttpUtil.errorLogic.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.adapter.GoodsDeliveryAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.delivery.DeliveryListRecordGoods
import com.ralralor.warehouse.http.delivery.QueryDeliveryDetailRequest
import com.ralralor.warehouse.http.delivery.QueryDeliveryDetailResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_delivery_detail.*

/**
 * 配货订单详情
 */
class DeliveryDetailActivity : CfzBaseActivity() {
    // Empty until initWidgets copies the intent extra into it; it becomes the request id in
    // getDeliveryDetail.
    var id = ""
    // This same list instance is given to the adapter. Later loads clear and refill it in place
    // and never assign a new list.
    var goodsBeans = ArrayList<DeliveryListRecordGoods>()
    // Must be assigned in initWidgets before a success callback runs. Otherwise reading it throws
    // UninitializedPropertyAccessException.
    lateinit var goodsAdapter: GoodsDeliveryAdapter

    override fun bindLayout(): Int = R.layout.activity_delivery_detail

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // The string template turns a missing extra into the text "null", not null or an empty
        // string.
        id = "${intent.getStringExtra("id")}"
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = linearLayoutManager
        rvGoods.addItemDecoration(SpaceItemDecorationBottom(Utils.dip2px(this, 10)))
        goodsAdapter = GoodsDeliveryAdapter(this, goodsBeans)
        rvGoods.adapter = goodsAdapter
    }

    override fun initData() {
        super.initData()
        getDeliveryDetail()
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
        }
    }

    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "订单详情"
    }

    /**
     * 订单详情
     */
    private fun getDeliveryDetail() {
        Log.e("仓库配货", "订单详情")
        val request = QueryDeliveryDetailRequest()
        request.id = id
        http {
            url = HttpUtil.appendUrl(ServiceUrl.queryDeliveryDetailUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Skips all view updates once the activity is finishing, so a late response does
                // not touch a closing screen.
                if (!isFinishing) {
                    val result =
                        Gson().fromJson(it, QueryDeliveryDetailResult::class.java).result
                    // A null result updates nothing, so the previous fields and goods list stay as
                    // they were.
                    result?.apply {
                        tvStoreName.text = shopName
                        tvOrderId.text = deliveryNo
                        tvOrderTime.text = createTime
                        tvPerson.text = deliveryOper
                        // Only status 0 counts as pending and hides clOver. Any other value, such
                        // as 1 or 2, takes the assigned branch and fills the delivery person and
                        // times.
                        if (deliveryStatus == 0){
                            clOver.visibility = View.GONE
                            tvOrderState.text = "待分配"
                            tvOrderState.setTextColor(ContextCompat.getColor(this@DeliveryDetailActivity,
                                R.color.yellow))
                            tvOrderState.background = ContextCompat.getDrawable(this@DeliveryDetailActivity,
                                R.drawable.bg_yellow_10)
                        }else{
                            clOver.visibility = View.VISIBLE
                            tvDeliverPerson.text = deliveryPerson
                            tvDeliverTime.text = deliveryTime
                            tvEndTime.text = deliveryEndTime
                            tvOrderState.text = "已分配"
                            tvOrderState.setTextColor(ContextCompat.getColor(this@DeliveryDetailActivity,
                                R.color.gray_33))
                            tvOrderState.background = ContextCompat.getDrawable(this@DeliveryDetailActivity,
                                R.drawable.bg_gray_10)
                        }
                        // Clearing comes before the null check, so a null detailList leaves the
                        // list empty instead of keeping old goods.
                        goodsBeans.clear()
                        detailList?.let {
                            goodsBeans.addAll(it)
                        }
                        // The adapter is refreshed after the list has been changed in place.
                        goodsAdapter.notifyDataSetChanged()
                    }
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@DeliveryDetailActivity, it)
                }
            }
        }
    }
}
