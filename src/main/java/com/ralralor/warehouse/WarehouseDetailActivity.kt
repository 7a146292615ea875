/*
 * Displays one stock-in order, fetched by id, with its header fields and a list of goods.
 * initWidgets reads the id and status extras and binds a RecyclerView adapter to goodsBeans.
 * initData then calls getStockDetail, which sends a GET request and, on success, fills the header
 * views, switches the status display on storageStatus and refills the goods list. The adapter
 * keeps the same goodsBeans instance, so the list is changed in place and never reassigned.
 * getStockDetail depends on initWidgets having already set id and goodsAdapter.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralralor.warehouse.adapter.GoodsWarehouseAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.warehouse.GetStockRecordGoods
import com.ralralor.warehouse.http.warehouse.StockDetailRequest
import com.ralralor.warehouse.http.warehouse.StockDetailResult
import com.ralralor.warehouse.utils.Utils

import com.google.gson.Gson

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_warehouse_detail.*

class WarehouseDetailActivity : CfzBaseActivity() {
    // Reading it in the success callback before initWidgets assigns it would throw
    // UninitializedPropertyAccessException.
    lateinit var goodsAdapter: GoodsWarehouseAdapter
    var status = 0
    var id = ""
    // Shared with goodsAdapter. Replacing this reference instead of changing its contents would
    // leave the adapter showing the old list.
    var goodsBeans = arrayListOf<GetStockRecordGoods>()
    override fun bindLayout(): Int = R.layout.activity_warehouse_detail

    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "订单详情"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // getStringExtra may return null, and toString on null yields the text "null", which would
        // then be sent as the id.
        id = intent.getStringExtra("id").toString()
        // Defaults to 0 when the extra is absent. It is passed to the adapter once and is not
        // updated from the response's storageStatus.
        status = intent.getIntExtra("status", 0)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = layoutManager
        rvGoods.addItemDecoration(SpaceItemDecorationBottom(Utils.dip2px(this, 10)))
        goodsAdapter = GoodsWarehouseAdapter(this, goodsBeans, status)
        rvGoods.adapter = goodsAdapter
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
        }
    }

    /**
     * 仓库入库 -- 订单详情
     */
    private fun getStockDetail() {
        Log.e("仓库入库", "订单详情")
        val request = StockDetailRequest()
        request.id = id
        // The same parameters are both appended to the URL and set as the body of this GET
        // request.
        http {
            url =
                HttpUtil.appendUrl(ServiceUrl.orderDetailUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Drops the response if the activity is already finishing, so the views of a
                // closing screen are not updated.
                if (!isFinishing) {
                    val result = Gson().fromJson(it, StockDetailResult::class.java)
                    val stock = result.result
                    // A null result leaves the screen and the goods list unchanged.
                    if (stock != null) {
                        tvOrderBatch.text = stock.batchName
                        tvOrderId.text = stock.warehouseNum
                        tvPurchaseTime.text = stock.purchaseTime
                        tvPurchasePeople.text = stock.memberName

                        // Status 0 means pending: the completed-by row is hidden and a green label
                        // is shown. Any other value, for example 1, shows instockName and a gray
                        // completed label.
                        when (stock.storageStatus) {
                            0 -> {
                                text51.visibility = View.GONE
                                tvOverPeople.visibility = View.GONE
                                tvOrderState.text = "待入库"
                                tvOrderState.setTextColor(
                                    ContextCompat.getColor(
                                        this@WarehouseDetailActivity,
                                        R.color.green
                                    )
                                )
                                tvOrderState.background =
                                    ContextCompat.getDrawable(
                                        this@WarehouseDetailActivity,
                                        R.drawable.bg_green_10
                                    )
                            }
                            else -> {
                                text51.visibility = View.VISIBLE
                                tvOverPeople.visibility = View.VISIBLE

                                tvOverPeople.text = stock.instockName
                                tvOrderState.text = "已完成"
                                tvOrderState.setTextColor(
                                    ContextCompat.getColor(
                                        this@WarehouseDetailActivity,
                                        R.color.gray_33
                                    )
                                )
                                tvOrderState.background =
                                    ContextCompat.getDrawable(
                                        this@WarehouseDetailActivity,
                                        R.drawable.bg_gray_10
                                    )
                            }
                        }

                        val goodsList: ArrayList<GetStockRecordGoods>? = stock.goodsList
                        // Clears first, so a null goodsList gives an empty list instead of keeping
                        // goods from an earlier response.
                        goodsBeans.clear()
                        if (goodsList != null) {
                            goodsBeans.addAll(goodsList)
                        }
                        // Needed because the list was changed in place; nothing else tells the
                        // adapter about the new contents.
                        goodsAdapter.notifyDataSetChanged()
                    }
                }
            }
            fail {
                // Failures go to the shared error handler, again only while the activity is still
                // open.
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@WarehouseDetailActivity, it)
                }
            }
        }
    }
}
