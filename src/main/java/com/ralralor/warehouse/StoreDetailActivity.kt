/*
 * Shows the details of one store purchase and lets the user enter a sort count for each goods
 * item, then submit them all. On start it reads the purchase id from the intent and loads the
 * details with a GET request. The header fields are filled from the reply, and goodsBeans is
 * rebuilt from it; the adapter shows that list and takes the user's edits. The finish button
 * checks that every item has a count, then POSTs the id with each item's id and count. On success
 * it posts a refresh event on EventBus and closes.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.adapter.GoodsStoreSortDetailSortAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.sort.OrderSortRecordGoodsEdit
import com.ralralor.warehouse.http.sort.PurchaseShopGoodsEntity
import com.ralralor.warehouse.http.sort.SortOkRequest
import com.ralralor.warehouse.http.sort.SortOkResult
import com.ralralor.warehouse.http.store.ShopPurchaseDetailRequest
import com.ralralor.warehouse.http.store.ShopPurchaseDetailResult
import com.ralralor.warehouse.http.store.ShopPurchaseListRecordGoods
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_store_detail.*
import org.greenrobot.eventbus.EventBus

class StoreDetailActivity : CfzBaseActivity() {

    /**
     * This is the list the adapter was given; it is cleared and refilled in place so the adapter
     * keeps seeing the same object. It holds the entered sort counts that sortingOk sends.
     */
    var goodsBeans: ArrayList<OrderSortRecordGoodsEdit> = ArrayList()
    /**
     * Raw goods from the last detail reply, used only as the source for rebuilding goodsBeans.
     */
    var goodsLists: ArrayList<ShopPurchaseListRecordGoods> = ArrayList()
    /**
     * Purchase id from the intent, used by both the detail request and the submit request.
     */
    var id: String = ""
    lateinit var goodsStoreOrderSortAdapter: GoodsStoreSortDetailSortAdapter

    override fun bindLayout(): Int {
        return R.layout.activity_store_detail
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // A missing extra becomes the text "null" through Kotlin's nullable toString, so id is
        // never null.
        id = intent.getStringExtra("id").toString()
        shopPurchaseDetail(id)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = manager
        rvGoods.addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(
                    this,
                    10
                )
            )
        )
        // The click callback is empty, so taps on rows do nothing here; count edits are read back
        // from goodsBeans.
        goodsStoreOrderSortAdapter = GoodsStoreSortDetailSortAdapter(this, goodsBeans) {
        }
        rvGoods.adapter = goodsStoreOrderSortAdapter
    }

    override fun setListener() {
        super.setListener()
        click(btnSortOver)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()

            R.id.btnSortOver -> {
                // An empty list means no detail was loaded or it had no goods, so nothing is
                // submitted.
                if (goodsBeans.size > 0) {
                    // Every goods item needs a sort count before submitting
                    for (orderSortRecordGoods in goodsBeans) {
                        // Only exactly empty text stops the submit; any other text is passed on as
                        // the count.
                        if (orderSortRecordGoods.editSortNum == "") {
                            Utils.myToast(orderSortRecordGoods.goodsName + "的分拣数不能未空")
                            // Returning leaves the whole click handler, so sortingOk is never
                            // reached and earlier items have already been logged.
                            return
                        }
                        Log.e(
                            "商品分拣信息",
                            orderSortRecordGoods.goodsName + "---" + orderSortRecordGoods.editSortNum
                        )
                    }
                    sortingOk()
                } else {
                    Utils.myToast("没有可分拣商品")
                }
            }
        }
    }

    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "门店采购详情"
    }

    private fun shopPurchaseDetail(id: String) {
        showLoadingDialog(true, msg = "加载中...")
        val shopPurchaseDetailRequest = ShopPurchaseDetailRequest()
        shopPurchaseDetailRequest.id = id
        shopPurchaseDetailRequest.type = 0
        http {
            // The request parameters go both into the GET URL and into body.
            url = HttpUtil.appendUrl(
                ServiceUrl.queryShopPurchaseByIdUrl,
                shopPurchaseDetailRequest.parameters
            )
            httpType = HttpType.GET
            body = shopPurchaseDetailRequest.parameters
            success { string ->
                dismissLoadingDialog()
                Log.e("采购详情", string)
                val shopPurchaseDetailResult =
                    Gson().fromJson(string, ShopPurchaseDetailResult::class.java)
                // success is compared as the text "true". Any other value, or a null result,
                // leaves the screen and the list unchanged and shows no message.
                if (shopPurchaseDetailResult.success == "true") {
                    val shopPurchaseDetailResultResult = shopPurchaseDetailResult.result
                    if (shopPurchaseDetailResultResult != null) {
                        tvPurchaseId.text = shopPurchaseDetailResultResult.purchaseNum
                        tvPurchaseTime.text = shopPurchaseDetailResultResult.purchaseTime
                        tvOverTime.text = shopPurchaseDetailResultResult.arriveDate
                        tvStoreName.text = shopPurchaseDetailResultResult.memberName
                        tvBatchName.text = shopPurchaseDetailResultResult.batchName
                        goodsLists.clear()
                        // A null goods list leaves goodsLists empty after the clear, so goodsBeans
                        // also ends up empty.
                        shopPurchaseDetailResultResult.purchaseShopGoodsEntityList?.let {
                            goodsLists.addAll(
                                it
                            )
                        }
                        // Each rebuild makes fresh edit objects, so counts typed before a reload
                        // are lost.
                        goodsBeans.clear()
                        for (goodsList in goodsLists) {
                            val orderSortRecordGoodsEdit = OrderSortRecordGoodsEdit()
                            orderSortRecordGoodsEdit.id = goodsList.id
                            orderSortRecordGoodsEdit.goodsName = goodsList.goodsName
                            orderSortRecordGoodsEdit.image = goodsList.image
                            orderSortRecordGoodsEdit.unit = goodsList.unit
                            orderSortRecordGoodsEdit.goodsNum = goodsList.goodsNum
                            goodsBeans.add(orderSortRecordGoodsEdit)
                        }
                        // The list was changed in place, so the adapter must be told to redraw all
                        // rows.
                        goodsStoreOrderSortAdapter.notifyDataSetChanged()
                    }
                }
            }
            fail { failure ->
                dismissLoadingDialog()
                HttpUtil.errorLogic(this@StoreDetailActivity, failure)
            }
        }
    }

    private fun sortingOk() {
        showLoadingDialog(false, msg = "加载中...")
        val sortOkRequest = SortOkRequest()
        sortOkRequest.id = id
        val sortRecordGoodsEntityList: ArrayList<PurchaseShopGoodsEntity> =
            ArrayList<PurchaseShopGoodsEntity>()
        // One entry per goods item, in list order, carrying only its id and the typed count. For
        // example, two items with counts "3" and "5" give two entries.
        for (goodBean in goodsBeans) {
            val sortRecordGoodsEntity = PurchaseShopGoodsEntity()
            sortRecordGoodsEntity.id = goodBean.id
            sortRecordGoodsEntity.sortNum =
                goodBean.editSortNum
            sortRecordGoodsEntityList.add(sortRecordGoodsEntity)
        }
        sortOkRequest.purchaseShopGoodsEntityList = sortRecordGoodsEntityList
        http {
            url = ServiceUrl.sortingOkUrl
            httpType = HttpType.POST
            body = sortOkRequest.parameters
            success { string ->
                dismissLoadingDialog()
                val sortOkResult = Gson().fromJson(string, SortOkResult::class.java)
                // Shows the server's message. The code below runs whatever that message says,
                // because the result's status is not checked.
                Utils.myToast(sortOkResult.message)
                // Tells other listening screens to refresh their sort data before this one closes.
                EventBus.getDefault().post(
                    EventBusModel(
                        Utils.REFRESH_SORT_SORT,
                        true
                    )
                )
                finish()
            }
            fail { failure ->
                dismissLoadingDialog()
                HttpUtil.errorLogic(this@StoreDetailActivity, failure)
            }
        }
    }

}
