/*
 * Shows one inventory check record: its number, time, user, remark and the counted goods.
 * initWidgets starts a single GET for the intent's "id" and then builds the adapter and list
 * layout, so the request runs on creation and not on resume. The success callback parses the
 * response with Gson, fills the header views and refills goodsLists, the list given to
 * GoodsInventoryHistoryAdapter, then notifies the adapter. Callbacks do nothing once finishing,
 * and failures go to HttpUtil.errorLogic.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.adapter.GoodsInventoryHistoryAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationInventory
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.inventory.InventoryDetailRequest
import com.ralralor.warehouse.http.inventory.InventoryDetailResult
import com.ralralor.warehouse.http.inventory.InventoryRecordInfoGoods
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_inventory_detail.*

class InventoryDetailActivity : CfzBaseActivity() {

    lateinit var goodsAdapter: GoodsInventoryHistoryAdapter
    // Shared with the adapter and changed only in place: it is cleared and refilled on each
    // successful response.
    var goodsLists = ArrayList<InventoryRecordInfoGoods>()

    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "订单详情"
    }

    override fun bindLayout(): Int {
        return R.layout.activity_inventory_detail
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        inventoryDetail(intent.getStringExtra("id").toString())
        goodsAdapter = GoodsInventoryHistoryAdapter(this, goodsLists)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = linearLayoutManager

        rvGoods.addItemDecoration(
            SpaceItemDecorationInventory(
                Utils.dip2px(
                    this,
                    10
                )
            )
        )
        rvGoods.adapter = goodsAdapter
        // With nested scrolling off, the list does not dispatch nested scroll events to its
        // parent.
        rvGoods.isNestedScrollingEnabled = false
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        if (v.id == R.id.ivBack) {
            finish()
        }
    }

    private fun inventoryDetail(id: String) {
        val request = InventoryDetailRequest()
        request.id = id
        http {
            // The parameters are both appended to the URL and passed as the body.
            url = HttpUtil.appendUrl(ServiceUrl.getInventoryStoreDetail, request.parameters)
            httpType = HttpType.GET
            body = request.parameters

            success {
                if (!isFinishing) {
                    Log.e("盘点详情", it)

                    val result = Gson().fromJson(
                        it,
                        InventoryDetailResult::class.java
                    ).result
                    // The list is cleared before the null check, so a null result empties the
                    // goods list while the header views keep their previous text.
                    goodsLists.clear()
                    if (result != null) {
                        tvOrderId.text = result.inventoryNo
                        tvOrderTime.text = result.inventoryTime
                        tvPeople.text = result.inventoryUser
                        tvRemark.text = result.remark

                        // A null detailList leaves the list empty after the clear.
                        result.detailList?.let {
                            goodsLists.addAll(it)
                        }
                    }
                    goodsAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@InventoryDetailActivity, it)
                }
            }
        }
    }
}
