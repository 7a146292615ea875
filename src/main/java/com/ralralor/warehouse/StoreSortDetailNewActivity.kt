/*
 * Shows one sorting order as a list of kinds, each holding goods, and lets the user enter sort
 * counts, clear them, or submit them. On start it reads the order id from the intent, loads the
 * detail with a GET, fills the header views and refills waitKindLists in place; the adapter holds
 * that same list, so notifyDataSetChanged is enough to redraw it. editGoodsBeans is a scratch list
 * rebuilt from waitKindLists before each upload. It holds all goods for a cache upload, which runs
 * on a SAVE_CACHE event or after clearing, and only goods with a non-empty editSortNum for the
 * final submit. The submit, the back icon and the back key each go through a confirmation dialog
 * first.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralralor.warehouse.adapter.GoodsStoreSortDetailSortKindAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.dialog.OrderSortDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.sort.PurchaseShopGoodsEntity
import com.ralralor.warehouse.http.sort.SortCacheRequest
import com.ralralor.warehouse.http.sort.SortOkRequest
import com.ralralor.warehouse.http.sort.SortOkResult
import com.ralralor.warehouse.http.store.SortingGoods
import com.ralralor.warehouse.http.store.SortingKind
import com.ralralor.warehouse.http.store.SortingOrderDetailRequest
import com.ralralor.warehouse.http.store.SortingOrderDetailResult
import com.ralralor.warehouse.utils.Utils

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_store_detail_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StoreSortDetailNewActivity : CfzBaseActivity() {
    lateinit var goodsStoreOrderSortAdapter: GoodsStoreSortDetailSortKindAdapter
    /**
     * The adapter receives this exact instance in initWidgets, so it must be changed with clear
     * and add, never reassigned, or the list on screen would stop following it.
     */
    var waitKindLists: ArrayList<SortingKind> = ArrayList()
    /**
     * Both sortingOrderDetailCache and sortingOk read this list, so a caller must rebuild it just
     * before calling either one.
     */
    var editGoodsBeans = ArrayList<SortingGoods>()
    /**
     * The order id sent with every request; it stays empty until initWidgets reads the intent.
     */
    var id = ""

    /**
     * Routes the back icon and the tvDelete text, reused here as a clear-all action, to
     * onWidgetsClick through click.
     */
    private fun initTitle() {
        click(ivBack)
        val name = intent.getStringExtra("name")
        // getStringExtra returns null when the extra is absent, and the string template then
        // prints the text null.
        tvTitle.text = "${name}订单分拣"
        tvDelete.visibility = View.VISIBLE
        tvDelete.text = "置空"
        click(tvDelete)
    }

    /**
     * Runs on the main thread. On SAVE_CACHE it collects every goods item of every kind, whether
     * or not a count was entered, and uploads them all as cache; with no kinds or no goods nothing
     * is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        if (msg.action == Utils.SAVE_CACHE) {
            editGoodsBeans.clear()
            if (waitKindLists.size > 0) {
                for (kind in waitKindLists) {
                    // Every kind is assumed to carry a goods list; a null one throws here and in
                    // the other loops over waitKindLists.
                    val goodsList = kind.goodsList!!
                    for (goods in goodsList) {
                        editGoodsBeans.add(goods)
                    }
                }
                //                存缓存
                if (editGoodsBeans.size > 0) {
                    sortingOrderDetailCache()
                }
            }
        }
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        registerEventBus()
        // toString on a missing extra yields the text null rather than an empty id.
        id = intent.getStringExtra("id").toString()
        shopPurchaseDetail(id)
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = mLayoutManager
        // The 10 dp gap between rows is converted to pixels for the decoration.
        rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))
        goodsStoreOrderSortAdapter = GoodsStoreSortDetailSortKindAdapter(this, waitKindLists)
        rvGoods.adapter = goodsStoreOrderSortAdapter
    }

    override fun setListener() {
        super.setListener()
        click(btnSortOver)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                val canReturnDialog = OkAndCancelDialog(this, "确定返回吗") {
                    when (it) {
                        "ok" -> {
                            finish()
                        }
                    }
                }
                canReturnDialog.show()
            }
            // quanbu counts all goods and shuliang counts those with an entered count. Example:
            // kinds with 3 and 2 goods and counts on 2 of them give the dialog 2 and 5, and
            // editGoodsBeans holds those 2. With no counts a toast appears instead, and with no
            // kinds a different toast.
            R.id.btnSortOver -> {
                editGoodsBeans.clear()
                if (waitKindLists.size > 0) {
                    var shuliang = 0
                    var quanbu = 0
                    for (kind in waitKindLists) {
                        val goodsList = kind.goodsList!!
                        for (goods in goodsList) {
                            quanbu++
                            if (goods.editSortNum != "") {
                                editGoodsBeans.add(goods)
                                shuliang++
                            }
                        }
                    }

                    if (editGoodsBeans.size > 0) {
                        // sortingOk sends whatever editGoodsBeans holds at the moment the user
                        // confirms.
                        val orderSortDialog = OrderSortDialog(this, shuliang, quanbu) {
                            when (it) {
                                "ok" -> {
                                    sortingOk()
                                }
                                "no" -> {}
                            }
                        }
                        orderSortDialog.show()
                    } else {
                        Utils.myToast("分拣数不能为空")
                    }
                } else {
                    Utils.myToast("没有可分拣商品")
                }

            }
            // After confirmation every editSortNum and numberCache is emptied and the list is
            // redrawn. All goods are then re-collected and uploaded, so the cached values become
            // empty too.
            R.id.tvDelete -> {
                val deleteGoodsDialog = OkAndCancelDialog(this, "是否清空全部分拣数据") {
                    when (it) {
                        "ok" -> {
                            editGoodsBeans.clear()
                            if (waitKindLists.size > 0) {
                                for (kind in waitKindLists) {
                                    val goodsList = kind.goodsList!!
                                    for (goods in goodsList) {
                                        goods.editSortNum = ""
                                        goods.numberCache = ""
                                    }
                                }
                            }
                            goodsStoreOrderSortAdapter.notifyDataSetChanged()

                            editGoodsBeans.clear()
                            if (waitKindLists.size > 0) {
                                for (kind in waitKindLists) {
                                    val goodsList = kind.goodsList!!
                                    for (goods in goodsList) {
                                        editGoodsBeans.add(goods)
                                    }
                                }
                                //                存缓存
                                if (editGoodsBeans.size > 0) {
                                    sortingOrderDetailCache()
                                }
                            }
                        }
                    }
                }
                deleteGoodsDialog.show()
            }
        }

    }

    //    存缓存
    private fun sortingOrderDetailCache() {
        // Maps each editGoodsBeans item to an entity holding its id and its editSortNum as value,
        // then POSTs them under the order id. No loading dialog is shown, and success has no
        // visible effect.
        val params = SortCacheRequest()
        params.id = id
        Log.e("id", id)
        val cacheBeans: MutableList<PurchaseShopGoodsEntity?> = ArrayList<PurchaseShopGoodsEntity?>()
        for (i in editGoodsBeans.indices) {
            val cacheEntity = PurchaseShopGoodsEntity()
            cacheEntity.id = editGoodsBeans[i].id
            cacheEntity.value = editGoodsBeans[i].editSortNum
            cacheBeans.add(cacheEntity)
            Log.e("商品", editGoodsBeans[i].goodsName + "------" + editGoodsBeans[i].editSortNum)
        }
        params.lists = cacheBeans
        Log.e("传参：", params.parameters.toString())
        http {
            this.url = ServiceUrl.getSortingOrderDetailCache
            httpType = HttpType.POST
            this.body = params.parameters
            success {
                if (!this@StoreSortDetailNewActivity.isFinishing) {

                }
            }
            fail {
                // Errors are passed on only while the activity is still alive.
                if (!this@StoreSortDetailNewActivity.isFinishing)
                    HttpUtil.errorLogic(this@StoreSortDetailNewActivity, it)
            }
        }
    }

    /**
     * Shows a loading dialog and sends the id both appended to the URL and as the body. The
     * response text is parsed with Gson; when its result is null, only the dialog is dismissed and
     * the list stays as it was.
     */
    private fun shopPurchaseDetail(id: String) {
        showLoadingDialog(true, "加载中...")
        val params = SortingOrderDetailRequest()
        params.id = id
        http {
            this.url = HttpUtil.appendUrl(ServiceUrl.getSortingOrderDetailUrl, params.parameters)
            httpType = HttpType.GET
            this.body = params.parameters

            success {
                if (!this@StoreSortDetailNewActivity.isFinishing) {
                    dismissLoadingDialog()
                    Log.e("分拣订单详情", it)
                    val result = Gson().fromJson(it, SortingOrderDetailResult::class.java)
                    val orderDetailResult = result.result
                    if (orderDetailResult != null) {
                        tvPurchaseId.text = orderDetailResult.purchaseNum
                        tvPurchaseTime.text = orderDetailResult.purchaseTime
                        tvOverTime.text = orderDetailResult.arriveDate
                        tvStoreName.text = orderDetailResult.shopName
                        tvBatchName.text = orderDetailResult.batchName

                        // Clearing first keeps a repeated load from duplicating kinds.
                        waitKindLists.clear()
                        if (orderDetailResult.kindGoodList != null) {
                            for (kind in orderDetailResult.kindGoodList!!) {
                                // isGoodsMake is true only when the order type is 2, and it is set
                                // the same way on every kind.
                                kind.isGoodsMake = orderDetailResult.type == 2
                                waitKindLists.add(kind)
                            }
                        }
                        // The adapter shares waitKindLists, so refreshing it here shows the new
                        // kinds.
                        goodsStoreOrderSortAdapter.notifyDataSetChanged()
                    }
                }
            }
            fail {
                if (!this@StoreSortDetailNewActivity.isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@StoreSortDetailNewActivity, it)
                }
            }
        }
    }


    /**
     * Builds the same payload as the cache upload, but with the count in sortNum and the list in
     * purchaseShopGoodsEntityList.
     */
    private fun sortingOk() {
        showLoadingDialog(false, "加载中...")
        val params = SortOkRequest()
        params.id = id
        Log.e("id", id)
        val cacheBeans: MutableList<PurchaseShopGoodsEntity?> = ArrayList<PurchaseShopGoodsEntity?>()
        for (i in editGoodsBeans.indices) {
            val cacheEntity = PurchaseShopGoodsEntity()
            cacheEntity.id = editGoodsBeans[i].id
            cacheEntity.sortNum = editGoodsBeans[i].editSortNum
            cacheBeans.add(cacheEntity)
            Log.e("商品", editGoodsBeans[i].goodsName + "------" + editGoodsBeans[i].editSortNum)
        }
        params.purchaseShopGoodsEntityList = cacheBeans
        Log.e("传参：", params.parameters.toString())

        http {
            this.url = ServiceUrl.sortingOkUrl
            httpType = HttpType.POST
            this.body = params.parameters

            success {
                if (!this@StoreSortDetailNewActivity.isFinishing) {
                    dismissLoadingDialog()
                    // Shows the server's message and posts REFRESH_SORT_SORT for any subscribers
                    // before closing.
                    val result = Gson().fromJson(it, SortOkResult::class.java)
                    Utils.myToast(result.message)
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_SORT_SORT, true))
                    finish()
                }
            }
            fail {
                if (!this@StoreSortDetailNewActivity.isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@StoreSortDetailNewActivity, it)
                    // After errorLogic, code 502 posts REFRESH_SORT_SORT and closes the screen,
                    // while 503 posts FINISH and closes it. Every other code leaves the screen
                    // open so the user can retry.
                    if (it.errorCode == 502) {
                        EventBus.getDefault().post(EventBusModel(Utils.REFRESH_SORT_SORT, true))
                        finish()
                    }
                    if (it.errorCode == 503) {
                        EventBus.getDefault().post(EventBusModel(Utils.FINISH, true))
                        finish()
                    }
                }
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_store_detail_new
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Returns true for every key, so default key handling never runs. The back key shows the
     * confirmation dialog only on ACTION_DOWN and finishes only on "ok".
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 判断按钮的键值
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_DOWN) {
            val canReturnDialog = OkAndCancelDialog(this, "确定返回吗") {
                when (it) {
                    "ok" -> {
                        finish()
                    }
                }
            }
            canReturnDialog.show()
        }
        return true
    }
}
