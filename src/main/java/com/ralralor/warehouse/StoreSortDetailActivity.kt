/*
 * Shows one sorting order's details, loads its pending goods into a list, and sends the sort
 * counts the user enters. initWidgets reads the "id" extra and starts a GET request. Its success
 * handler fills the header text views and rebuilds goodsBeans, the list the RecyclerView adapter
 * was built with. The finish button copies goods that have a sort count into editGoodsBeans and
 * asks for confirmation in OrderSortDialog. sortingOk then posts those counts, and on success or
 * on certain error codes sends an EventBus event and closes the screen.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.GoodsStoreSortDetailSortAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.OrderSortDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.sort.OrderSortRecordGoodsEdit
import com.ralralor.warehouse.http.sort.PurchaseShopGoodsEntity
import com.ralralor.warehouse.http.sort.SortOkRequest
import com.ralralor.warehouse.http.sort.SortOkResult
import com.ralralor.warehouse.http.store.SortingGoods
import com.ralralor.warehouse.http.store.SortingOrderDetailRequest
import com.ralralor.warehouse.http.store.SortingOrderDetailResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

class StoreSortDetailActivity : CfzBaseActivity() {

    /**
     * Assigned in initWidgets only after the detail request has started, and the success handler
     * calls notifyDataSetChanged on it, so the response must arrive after initWidgets returns.
     */
    lateinit var goodsStoreOrderSortAdapter: GoodsStoreSortDetailSortAdapter

    var waitGoodsLists: ArrayList<SortingGoods> = ArrayList()
    /**
     * The adapter is built with this list, and the code only clears and refills it and never
     * reassigns it.
     */
    var goodsBeans: ArrayList<OrderSortRecordGoodsEdit> = ArrayList()
    /**
     * Holds the goods with a non-empty editSortNum. It is rebuilt on each press of the finish
     * button and read by sortingOk.
     */
    var editGoodsBeans: ArrayList<OrderSortRecordGoodsEdit> = ArrayList()

    var id: String = ""

    override fun bindLayout(): Int {
        return R.layout.activity_store_detail
    }

    private fun initTitle() {
        click(findViewById<ImageView>(R.id.ivBack))
        findViewById<TextView>(R.id.tvTitle).text = "门店采购详情"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()

        // Kotlin's toString on a missing extra gives the text "null", so id is never null but can
        // hold that text.
        id = intent.getStringExtra("id").toString()

        shopPurchaseDetail(id)

        var m = LinearLayoutManager(this)
        m.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = m
        findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(
            SpaceItemDecorationPurchase(Utils.dip2px(this, 10))
        )
        goodsStoreOrderSortAdapter = GoodsStoreSortDetailSortAdapter(this, goodsBeans)
        findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsStoreOrderSortAdapter


    }

    override fun setListener() {
        super.setListener()
        click(findViewById<Button>(R.id.btnSortOver))
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)

        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.btnSortOver -> {
                // Example: with 5 goods of which 2 have counts, the dialog gets 2 and 5. With
                // goods but no counts a toast is shown, and with no goods a different toast is
                // shown.
                if (goodsBeans.size > 0) {
                    editGoodsBeans.clear()
                    for (item in goodsBeans) {
                        // Goods with an empty count are left out of the submission but are still
                        // logged.
                        if (item.editSortNum != "") {
                            editGoodsBeans.add(item)
                        }
                        Log.e("商品分拣信息", item.goodsName + "---" + item.editSortNum)
                    }

                    if (editGoodsBeans.size > 0) {
                        // The callback gets "ok" or "no". Only "ok" submits, and "no" leaves the
                        // screen open with the entered counts kept.
                        val dialog = OrderSortDialog(this, editGoodsBeans.size, goodsBeans.size) {
                            when (it) {
                                "ok" -> {
                                    sortingOk()
                                }
                                "no" -> {

                                }
                            }
                        }
                        dialog.show()
                    } else {
                        Utils.myToast("分拣数不能为空")
                    }


                } else {
                    Utils.myToast("没有可分拣商品")
                }


            }
        }

    }

    /**
     * 门店采购详情
     */
    private fun shopPurchaseDetail(id: String) {
        showLoadingDialog(true, "加载中...")
        val params = SortingOrderDetailRequest()
        params.id = id
        http {
            // The request parameters go into the GET query string and are also set as the body.
            url = HttpUtil.appendUrl(ServiceUrl.getSortingOrderDetailUrl, params.parameters)
            httpType = HttpType.GET
            body = params.parameters
            success {
                // Skips view updates and dialog dismissal once the activity is finishing.
                if (!isFinishing) {
                    dismissLoadingDialog()

                    Log.e("分拣订单详情", it)
                    val result = Gson().fromJson(it, SortingOrderDetailResult::class.java)
                    val resultObj = result.result
                    if (resultObj != null) {
                        findViewById<TextView>(R.id.tvPurchaseId).text = resultObj.purchaseNum

                        findViewById<TextView>(R.id.tvPurchaseTime).text = resultObj.purchaseTime
                        findViewById<TextView>(R.id.tvOverTime).text = resultObj.arriveDate

                        findViewById<TextView>(R.id.tvStoreName).text = resultObj.shopName
                        findViewById<TextView>(R.id.tvBatchName).text = resultObj.batchName


                        // 准备采购商品
                        waitGoodsLists.clear()
                        val pendingGoodList = resultObj.pendingGoodList
                        if (pendingGoodList != null) {
                            waitGoodsLists.addAll(pendingGoodList)
                        }

                        goodsBeans.clear()
                        for (item in waitGoodsLists) {
                            // Each edit bean copies id, name, image, unit and goodsNum from the
                            // pending item. editSortNum is not set here, so it comes from the
                            // bean's default until the user edits it through the adapter.
                            val s=OrderSortRecordGoodsEdit()
                            s.id=item.id
                            s.goodsName=item.goodsName
                            s.image=item.image
                            s.unit=item.unit
                            s.goodsNum=item.goodsNum

                            goodsBeans.add(s)
                        }
                        goodsStoreOrderSortAdapter.notifyDataSetChanged()

                    }
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@StoreSortDetailActivity, it)
                }
            }
        }
    }

    /**
     * 全部分拣完成
     */
    private fun sortingOk() {

        showLoadingDialog(false, "加载中...")

        val params = SortOkRequest()
        params.id = id

        val arrList = ArrayList<PurchaseShopGoodsEntity>()

        // Sends only the goods captured at the last button press, each with its id and its entered
        // count as a string.
        for (item in editGoodsBeans) {
            var p = PurchaseShopGoodsEntity()
            p.id = item.id
            p.sortNum = item.editSortNum

            arrList.add(p)
        }

        params.purchaseShopGoodsEntityList = arrList

        http {
            url = ServiceUrl.sortingOkUrl
            httpType = HttpType.POST
            body = params.parameters
            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    var result = Gson().fromJson(it, SortOkResult::class.java)
                    Utils.myToast(result.message)
                    // Posts a refresh event so that subscribed screens can reload before this one
                    // closes.
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_SORT_SORT, true))
                    finish()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    // The shared error handling always runs first, and the two checks below can
                    // then close the screen as well.
                    HttpUtil.errorLogic(this@StoreSortDetailActivity, it)
                    // Error code 502 is handled like success here: it posts the refresh event and
                    // closes the screen.
                    if (it.errorCode == 502) {
                        EventBus.getDefault().post(EventBusModel(Utils.REFRESH_SORT_SORT, true))
                        finish()
                    }
                    // Error code 503 posts Utils.FINISH instead of the refresh event and also
                    // closes the screen.
                    if (it.errorCode == 503) {
                        EventBus.getDefault().post(EventBusModel(Utils.FINISH, true))
                        finish()
                    }
                }
            }
        }
    }
}
