/*
 * Lets the user browse goods by kind, pick one, enter a loss quantity and reason in a dialog, and
 * add it to a server-side loss-report cart. On startup initWidgets requests the reasons, the cart
 * contents, the kind list and the cart count. The kind response picks a kindId and starts paged
 * loading of that kind's goods. Two lists are shared: goodsBeans holds the loaded goods and
 * lossReportGoodsBeans holds the cart. Each goods item's lossNum is filled from the cart amount
 * with the same goodsId, in both selectGoodsByKind and shopCar, so the quantities show whichever
 * response comes last.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.adapter.GoodsKindAdapter
import com.ralralor.warehouse.adapter.GoodsLossReportAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.bean.LossReportBean
import com.ralralor.warehouse.dialog.LossReportDialogNew
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.buystock.ShopCarNumRequest
import com.ralralor.warehouse.http.buystock.ShopCarNumResult
import com.ralralor.warehouse.http.goods.Goods
import com.ralralor.warehouse.http.goods.GoodsKind
import com.ralralor.warehouse.http.goods.GoodsKindsRequest
import com.ralralor.warehouse.http.goods.GoodsKindsResult
import com.ralralor.warehouse.http.goods.SelectGoodsByKindIdRequest
import com.ralralor.warehouse.http.goods.SelectGoodsByKindIdResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.lossreport.AddShopCarRequest
import com.ralralor.warehouse.http.lossreport.AddShopCarResult
import com.ralralor.warehouse.http.lossreport.QueryReasonListRequest
import com.ralralor.warehouse.http.lossreport.QueryReasonListResult
import com.ralralor.warehouse.http.lossreport.Reason
import com.ralralor.warehouse.http.lossreport.ShopCarList
import com.ralralor.warehouse.http.lossreport.ShopCarListRequest
import com.ralralor.warehouse.http.lossreport.ShopCarListResult
import com.ralralor.warehouse.utils.AddGoodsUtils
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad

import com.google.gson.Gson

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_purchase_add.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as both adapter callbacks: taps on the kind list arrive in itemClick and taps on a goods
 * item's add control arrive in addGoods.
 */
class LossReportAddActivity : CfzBaseActivity(), GoodsKindAdapter.OnItemClick,
    GoodsLossReportAdapter.OnItemAddClick {

    var goodsKindAdapter: GoodsKindAdapter? = null
    var goodsAdapter: GoodsLossReportAdapter? = null
    /**
     * Cart contents from the last shopCar response; each response replaces the whole list, and it
     * is only read to copy amounts onto goods by goodsId.
     */
    var lossReportGoodsBeans: ArrayList<ShopCarList> = ArrayList()
    var goodsKinds: ArrayList<GoodsKind> = ArrayList()
    /**
     * Handed to goodsAdapter in initWidgets; every change made here is followed by
     * notifyDataSetChanged so the list on screen matches.
     */
    var goodsBeans: ArrayList<Goods> = ArrayList()
    /**
     * Filled by lossReportReason and passed to each dialog; a dialog opened before that response
     * arrives receives the list as it stands then.
     */
    var reasons: ArrayList<Reason> = ArrayList()
    /**
     * Time of the last accepted add tap, compared against the current time in addGoods.
     */
    private var lastClickTime: Long = 0
    /**
     * Stays empty until a kind is known; goodsKinds only sets it to the first kind when it is
     * still empty, so a kind chosen earlier survives a kind reload.
     */
    var kindId: String = ""
    /**
     * One-based page number; setting it back to 1 makes selectGoodsByKind replace the list instead
     * of appending to it.
     */
    var pageIndex = 1
    private var pageSize = 10
    /**
     * Total record count reported by the server, not a page count; load-more compares it with
     * goodsBeans.size.
     */
    var pageTotal = 0

    private fun initTitle() {
        tvTitle.text = "新增报损单"
        click(ivBack)
        ivPurchase.setImageResource(R.mipmap.icon_loss_report)
        flPurchase.visibility = View.VISIBLE
        click(flPurchase)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_purchase_add
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        lossReportReason()
        shopCar()
        goodsKinds()
        shopCarNum()
        goodsKindAdapter = GoodsKindAdapter(this, goodsKinds)
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        rvSort.layoutManager = manager
        rvSort.adapter = goodsKindAdapter
        goodsAdapter = GoodsLossReportAdapter(this, goodsBeans)
        val goodsLayoutManager = LinearLayoutManager(this)
        goodsLayoutManager.orientation = RecyclerView.VERTICAL
        rvSortDetail.layoutManager = goodsLayoutManager
        rvSortDetail.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 15)))
        rvSortDetail.adapter = goodsAdapter
        // Pull-to-refresh reloads the current kind from the first page.
        refreshGoods.setOnRefreshListener {
            pageIndex = 1
            selectGoodsByKind()
        }
        // Loads the next page only while fewer records are held than the total, e.g. total 23 with
        // 20 loaded requests page 3; otherwise nothing is requested, since selectGoodsByKind has
        // already called setNoMoreData(true).
        refreshGoods.setOnLoadMoreListener {
            if (goodsBeans.size < pageTotal) {
                pageIndex++
                selectGoodsByKind()
            }
        }
        registerEventBus()
    }

    /**
     * Runs on the main thread for the cart-refresh action that addShopCar posts, reloading the
     * badge count and the cart quantities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        if (msg.action == Utils.REFRESH_LOSS_REPORT_SHOP_CAR) {
            shopCarNum()
            shopCar()
        }
    }

    override fun setListener() {
        super.setListener()
        click(tvSearch)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.flPurchase -> {
                startActivity(Intent(this, LossReportOrderActivity::class.java))
            }
            R.id.tvSearch -> {
                startActivity(Intent(this, LossReportSearchActivity::class.java))
            }
        }
    }

    /**
     * Highlights the tapped kind, switches to it and restarts paging at page 1 so the old kind's
     * goods are cleared.
     */
    override fun itemClick(position: Int, goodsKind: GoodsKind) {
        goodsKindAdapter!!.changeTab(position)
        kindId = goodsKind.id
        pageIndex = 1
        selectGoodsByKind()
    }

    /**
     * Uses the tapped view's window coordinates as the start point of the add animation toward the
     * cart icon flPurchase.
     */
    private fun setAnim(v: View, urlStr: String) {
        val startLocation = IntArray(2)
        v.getLocationInWindow(startLocation)
        AddGoodsUtils.setAnim(this, startLocation, flPurchase, urlStr)
    }

    override fun addGoods(v: View, goods: Goods) {
        // Ignores add taps within 500 ms of the last accepted one; a tap 300 ms after an accepted
        // tap is dropped and does not move the timer.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            var goodsReport = LossReportBean()
            goodsReport.goodsId = goods.id
            goodsReport.relationId = goods.relationId.toString()
            goodsReport.goodsImage = goods.image
            goodsReport.goodsName = goods.name
            goodsReport.goodsUnit = goods.unit
            goodsReport.goodsStock = goods.goodsStock.toBigDecimal()
            // Prefills the dialog with the quantity already in the cart; an empty lossNum, as
            // shopCar sets for goods not in the cart, leaves goodsNum unset.
            val lossNum = goods.lossNum
            if (lossNum != null && lossNum.isNotEmpty()) {
                goodsReport.goodsNum = BigDecimal(lossNum)
            }
            val buyPrice = goods.buyPrice
            // A goods item without a buy price is shown with a price of zero.
            if (buyPrice == null) {
                goodsReport.goodsPrice = BigDecimal(0)
            } else {
                goodsReport.goodsPrice = buyPrice
            }
            // The dialog callback receives null when the user cancels, and otherwise the edited
            // bean, which carries the chosen quantity and reasonId.
            val lossReportDialogNew = LossReportDialogNew(this, goodsReport, reasons) {
                if (it == null) {
                    Log.e("提示", "用户取消了操作")
                } else {
                    Log.e("报损商品信息", "${it.relationId}---${it.goodsName}---${it.goodsNum}---${it.reasonId}")
                    setAnim(v, Utils.imageUrl + goods.image)
                    // Sends the quantity without trailing zeros and without exponent form: 2.500
                    // becomes "2.5", and 10.00, which stripTrailingZeros alone turns into 1E+1,
                    // becomes "10".
                    addShopCar(it.goodsId, it.goodsNum.stripTrailingZeros().toPlainString(), it.reasonId)
                }
            }
            lossReportDialogNew.show()
        }
    }

    /**
     * Loads the kind list and, when it is non-empty, starts loading the goods of the selected
     * kind.
     */
    private fun goodsKinds() {
        val goodsKindsRequest = GoodsKindsRequest()
        http {
            // The request parameters go into the GET URL and are also set as the body.
            url = HttpUtil.appendUrl(ServiceUrl.selectGoodsKindListUrl, goodsKindsRequest.parameters)
            httpType = HttpType.GET
            body = goodsKindsRequest.parameters
            success {
                if (!isFinishing) {
                    Log.e("商品类别", it)
                    val goodsKindsResult = Gson().fromJson(it, GoodsKindsResult::class.java)
                    // Cleared before filling, so a null result leaves no kinds.
                    goodsKinds.clear()
                    goodsKindsResult.result?.let { result ->
                        goodsKinds.addAll(result)
                    }
                    // With no kinds, no goods request is made and the goods list keeps its current
                    // contents.
                    if (goodsKinds.size > 0) {
                        if (kindId == "") {
                            kindId = goodsKinds[0].id
                        }
                        selectGoodsByKind()
                    }
                    goodsKindAdapter!!.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@LossReportAddActivity, it)
                }
            }
        }
    }

    /**
     * Requests page pageIndex of up to pageSize goods for kindId behind a loading dialog, then
     * copies the cart amounts onto the loaded goods.
     */
    fun selectGoodsByKind() {
        showLoadingDialog(true, "加载中...")
        val request = SelectGoodsByKindIdRequest()
        request.id = kindId
        request.pageNo = pageIndex
        request.pageSize = pageSize
        http {
            url = HttpUtil.appendUrl(ServiceUrl.selectGoodsByKindIdUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("商品分类对应商品", it)
                    val result = Gson().fromJson(it, SelectGoodsByKindIdResult::class.java)
                    // Page 1 replaces the list and ends the refresh animation; later pages append
                    // and end the load-more animation.
                    if (pageIndex == 1) {
                        goodsBeans.clear()
                        refreshGoods.finishRefresh()
                    } else {
                        refreshGoods.finishLoadMore()
                    }
                    val kindList = result.result!!
                    pageTotal = kindList.total
                    kindList.records?.let { records ->
                        goodsBeans.addAll(records)
                    }
                    // Load-more stays enabled only while records remain, e.g. 10 of 23 loaded
                    // keeps it on and 23 of 23 turns it off.
                    if (goodsBeans.size < pageTotal) {
                        refreshGoods.setNoMoreData(false)
                    } else refreshGoods.setNoMoreData(true)
                    // An empty result hides the list and shows the empty-state view instead.
                    if (goodsBeans.size > 0) {
                        rvSortDetail.visibility = View.VISIBLE
                        llNothing.visibility = View.GONE
                    } else {
                        rvSortDetail.visibility = View.GONE
                        llNothing.visibility = View.VISIBLE
                    }
                    // Goods in the cart take its amount by id; goods not in the cart keep the
                    // lossNum they already have.
                    for (item in goodsBeans) {
                        for (shopCarList in lossReportGoodsBeans) {
                            if (item.id == shopCarList.goodsId) {
                                item.lossNum = shopCarList.amount.toString()
                            }
                        }
                    }
                    goodsAdapter!!.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    // On failure, pageIndex takes the value finishFailedLoad returns for the page
                    // that failed.
                    pageIndex = refreshGoods.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(this@LossReportAddActivity, it)
                }
            }
        }
    }

    /**
     * Posts one goods item, its quantity and its reason to the cart. The response holds the new
     * cart count for the badge, and the cart is then reloaded so the item quantities match.
     */
    private fun addShopCar(goodsId: String, lossNum: String, lossReasonId: String) {
        val request = AddShopCarRequest()
        request.goodsId = goodsId
        request.amount = lossNum
        request.lossReasonId = lossReasonId
        showLoadingDialog(true, "加载中...")
        http {
            url = ServiceUrl.addStoreShopCar
            httpType = HttpType.POST
            body = request.parameters
            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("添加到报损单", it)
                    val addShopCar = Gson().fromJson(it, AddShopCarResult::class.java)
                    tvPurchaseNum.text = addShopCar.result.toString()
                    // Lets subscribers, this activity included through onEvent, refresh their cart
                    // count and contents.
                    EventBus.getDefault()
                        .post(EventBusModel(Utils.REFRESH_LOSS_REPORT_SHOP_CAR, true))
                    shopCar()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@LossReportAddActivity, it)
                }
            }
        }
    }

    /**
     * Fetches only the cart count and writes it into the badge tvPurchaseNum.
     */
    private fun shopCarNum() {
        val shopCarNumRequest = ShopCarNumRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.storeShopCarNum, shopCarNumRequest.parameters)
            httpType = HttpType.GET
            body = shopCarNumRequest.parameters
            success {
                if (!isFinishing) {
                    Log.e("报损单商品数量", it)
                    val result = Gson().fromJson(it, ShopCarNumResult::class.java)
                    tvPurchaseNum.text = result.result.toString()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@LossReportAddActivity, it)
                }
            }
        }
    }

    /**
     * Loads the loss reasons into reasons; no view is updated here, and the list is only used when
     * a dialog opens.
     */
    private fun lossReportReason() {
        val request = QueryReasonListRequest()
        http {
            url = ServiceUrl.queryReasonList
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!isFinishing) {
                    Log.e("报损原因", it)
                    val reasonResult = Gson().fromJson(it, QueryReasonListResult::class.java)
                    reasons.clear()
                    reasonResult.result?.let { reasonResult ->
                        reasons.addAll(reasonResult)
                    }
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@LossReportAddActivity, it)
                }
            }
        }
    }

    /**
     * Reloads the cart and syncs every loaded goods item's lossNum with it.
     */
    fun shopCar() {
        val request = ShopCarListRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.storeShopCarList, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success { success ->
                if (!isFinishing) {
                    Log.e("报损单", success)
                    val lossReportResult = Gson().fromJson(success, ShopCarListResult::class.java)
                    val lossReports = lossReportResult.result
                    lossReportGoodsBeans.clear()
                    lossReports?.let {
                        lossReportGoodsBeans.addAll(it)
                    }
                    // Goods whose id appears in the cart take its amount, and the others lose theirs.
                    // Both lists must be non-empty for any match to exist.
                    if (lossReportGoodsBeans.size > 0 && goodsBeans.size > 0) {
                        for (item in goodsBeans) {
                            item.lossNum = ""
                            for (shopCarList in lossReportGoodsBeans) {
                                if (item.id == shopCarList.goodsId) {
                                    item.lossNum = shopCarList.amount.toString()
                                }
                            }
                        }
                        goodsAdapter!!.notifyDataSetChanged()
                    }
                    // An empty cart clears every item's quantity, since the matching branch above
                    // only runs when both lists have entries.
                    if (lossReportGoodsBeans.size == 0) {
                        for (item in goodsBeans) {
                            item.lossNum = ""
                        }
                        goodsAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@LossReportAddActivity, it)
                }
            }
        }
    }
}
