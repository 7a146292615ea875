/*
 * Lets the user browse goods by category and add quantities to a restock cart. Setup starts two
 * requests: one for the cart count and one for the category list. When the category list arrives,
 * the first category is chosen if none is set yet. Its goods are then loaded page by page into
 * goodsBeans, which the detail list shows. Choosing a category or pulling to refresh reloads from
 * page 1, and load-more asks for the next page while fewer goods are held than the server total.
 * Adding a good posts it to the cart, and the reply or an event bus message updates the cart
 * badge.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralralor.warehouse.adapter.GoodsKindAdapter
import com.ralralor.warehouse.adapter.GoodsKindList2Adapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.buystock.AddShopCarRequest
import com.ralralor.warehouse.http.buystock.AddShopCarResult
import com.ralralor.warehouse.http.buystock.ShopCarNumRequest
import com.ralralor.warehouse.http.buystock.ShopCarNumResult
import com.ralralor.warehouse.http.goods.Goods
import com.ralralor.warehouse.http.goods.GoodsKind
import com.ralralor.warehouse.http.goods.GoodsKindsRequest
import com.ralralor.warehouse.http.goods.GoodsKindsResult
import com.ralralor.warehouse.http.goods.SelectGoodsByKindIdRequest
import com.ralralor.warehouse.http.goods.SelectGoodsByKindIdResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.AddGoodsUtils
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_buy_stock_add.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the click listener for both adapters: category taps arrive in itemClick, and quantity
 * edits and add taps arrive in changeGoodsNum and addGoods.
 */
class BuyStockAddActivity : CfzBaseActivity(), GoodsKindAdapter.OnItemClick,
    GoodsKindList2Adapter.OnItemAddClick {

    var goodsAdapter: GoodsKindList2Adapter? = null
    var goodsKindAdapter: GoodsKindAdapter? = null
    /**
     * Total goods count reported by the server for the current kind. It is compared with
     * goodsBeans.size to decide whether another page exists.
     */
    private var pageTotal = 0
    var goodsKinds = ArrayList<GoodsKind>()
    var goodsBeans = ArrayList<Goods>()
    /**
     * Stays empty until a category is tapped or the category list loads. In the second case it
     * takes the first category's id.
     */
    private var kindId: String = "" //默认查询商品分类
    /**
     * Pages start at 1. A reply for page 1 replaces goodsBeans, and any later page is appended to
     * it.
     */
    private var pageIndex = 1
    private var pageSize = 10
    /**
     * Time of the last accepted add tap, used for the 500 ms debounce in addGoods.
     */
    private var lastClickTime: Long = 0L
    private fun initTitle() {
        tvTitle.text = "仓库进货"
        click(ivBack)
        flPurchase.visibility = View.VISIBLE
        ivPurchase.setImageResource(R.mipmap.icon_buy_stock)
        click(flPurchase)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_buy_stock_add
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        shopCarNum()
        goodsKinds()
        // The adapters hold these same list objects, so responses change goodsKinds and goodsBeans
        // in place and then call notifyDataSetChanged instead of assigning new lists.
        goodsKindAdapter = GoodsKindAdapter(this, goodsKinds)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvSort.layoutManager = layoutManager
        rvSort.adapter = goodsKindAdapter

        goodsAdapter = GoodsKindList2Adapter(this, goodsBeans)
        val detailLayoutManager = LinearLayoutManager(this)
        detailLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvSortDetail.layoutManager = detailLayoutManager
        rvSortDetail.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 15)))
        rvSortDetail.adapter = goodsAdapter

        refreshGoods.setOnRefreshListener {
            pageIndex = 1
            selectGoodsByKind()
        }
        refreshGoods.setOnLoadMoreListener {
            // Example: with pageTotal 23 and 20 goods loaded, pageIndex becomes 3 and one more
            // page is requested. With 23 loaded, nothing is requested.
            if (goodsBeans.size < pageTotal) {
                pageIndex += 1
                selectGoodsByKind()
            }
        }
        // Registration is needed for onEvent to receive REFRESH_SHOP_CAR_BUY_STOCK.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        // Any other action is ignored.
        if (msg.action == Utils.REFRESH_SHOP_CAR_BUY_STOCK) {
            shopCarNum()
        }
    }

    override fun setListener() {
        super.setListener()
        click(tvSearch)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.tvSearch -> {
                startActivity(Intent(this, BuyStockSearchActivity::class.java))
            }
            R.id.ivBack -> {
                finish()
            }
            R.id.flPurchase -> {
                startActivity(Intent(this, BuyStockOrderActivity::class.java))
            }
        }
    }

    /**
     * Highlights the tapped tab and switches kindId. pageIndex goes back to 1 so the reply clears
     * the previous category's goods.
     */
    override fun itemClick(position: Int, goodsKind: GoodsKind) {
        goodsKindAdapter!!.changeTab(position)
        kindId = goodsKind.id
        pageIndex = 1
        selectGoodsByKind()
    }

    /**
     * Passes the tapped view's window coordinates, together with flPurchase and the image URL, to
     * AddGoodsUtils.setAnim.
     */
    private fun setAnim(view: View, urlStr: String) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        AddGoodsUtils.setAnim(this, location, flPurchase, urlStr)
    }

    /**
     * Saves the typed quantity on every loaded good with the same id, so goodsBeans holds the
     * edited value.
     */
    override fun changeGoodsNum(goods: Goods, purchaseNum: String) {
        for (i in goodsBeans.indices) {
            if (goodsBeans[i].id == goods.id) {
                goodsBeans[i].purchaseNum = purchaseNum
            }
        }
    }

    override fun addGoods(view: View, goods: Goods, purchaseNum: String) {
        // Taps within 500 ms of the last accepted tap are dropped. The time is recorded before
        // validation, so a rejected tap also starts a new window.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            // Text that is no number, such as "" or a lone ".", is rejected here. Any other text goes to toBigDecimal.
            if (purchaseNum.toBigDecimalOrNull() == null) {
                Utils.myToast("请输入商品进货的数量")
            } else {
                Utils.hideSoftKeyboard(this)
                setAnim(view, Utils.imageUrl + goods.image)
                addShopCar(goods.id, purchaseNum.toBigDecimal())
            }
        }
    }

    /**
     * Clears and refills goodsKinds. If the result is null or empty, no goods request is made, and
     * the detail list keeps whatever it held.
     */
    private fun goodsKinds() {
        val request = GoodsKindsRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.selectGoodsKindListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!isFinishing) {
                    Log.e("商品类别", it)
                    val goodsKindsResult = Gson().fromJson(it, GoodsKindsResult::class.java)
                    goodsKinds.clear()
                    if (goodsKindsResult.result != null) {
                        goodsKinds.addAll(goodsKindsResult.result!!)
                    }
                    if (goodsKinds.size > 0) {
                        // A kind the user has already chosen is kept, so only the first load falls
                        // back to category 0.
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
                    HttpUtil.errorLogic(this@BuyStockAddActivity, it)
                }
            }
        }
    }

    /**
     * kindId, pageIndex and pageSize are copied into the request when it is sent. The callbacks
     * read pageIndex again when the reply arrives.
     */
    private fun selectGoodsByKind() {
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
                    val selectGoodsByKindIdResult =
                        Gson().fromJson(it, SelectGoodsByKindIdResult::class.java)
                    // The page-1 reply ends the refresh spinner, and a later page ends the
                    // load-more spinner.
                    if (pageIndex == 1) {
                        goodsBeans.clear()
                        refreshGoods.finishRefresh()
                    } else {
                        refreshGoods.finishLoadMore()
                    }
                    // The total comes from the server on every page, so pageTotal follows the
                    // latest reply.
                    val goodsList = selectGoodsByKindIdResult.result!!
                    pageTotal = goodsList.total
                    if (goodsList.records != null) {
                        goodsBeans.addAll(goodsList.records!!)
                    }
                    // Example: with pageSize 10 and total 23, after pages 1 to 3 goodsBeans holds
                    // 23, which is not below 23, so no-more-data is set.
                    if (goodsBeans.size < pageTotal) {
                        refreshGoods.setNoMoreData(false)
                    } else {
                        refreshGoods.setNoMoreData(true)
                    }
                    // Shows the empty-state view instead of the list when nothing is loaded for
                    // this kind.
                    if (goodsBeans.size > 0) {
                        rvSortDetail.visibility = View.VISIBLE
                        llNothing.visibility = View.GONE
                    } else {
                        rvSortDetail.visibility = View.GONE
                        llNothing.visibility = View.VISIBLE
                    }
                    goodsAdapter!!.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    // pageIndex is replaced by the value finishFailedLoad returns for the refresh
                    // layout and the current index.
                    pageIndex = refreshGoods.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(this@BuyStockAddActivity, it)
                }
            }
        }
    }

    /**
     * Sends the good's id and the quantity in a POST body. The reply's result is written to
     * tvPurchaseNum, the same badge that shopCarNum fills.
     */
    private fun addShopCar(goodsId: String, purchaseCount: BigDecimal) {
        val request = AddShopCarRequest()
        request.goodsId = goodsId
        request.purchaseCount = purchaseCount
        showLoadingDialog(true, "加载中...")
        http {
            url = ServiceUrl.addBuyStockCartUrl
            httpType = HttpType.POST
            body = request.parameters
            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("添加到进货单", it)
                    val addShopCarResult = Gson().fromJson(it, AddShopCarResult::class.java)
                    tvPurchaseNum.text = addShopCarResult.result.toString()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@BuyStockAddActivity, it)
                }
            }
        }
    }

    /**
     * Fetches the cart count without a loading dialog. It runs at setup and whenever
     * REFRESH_SHOP_CAR_BUY_STOCK is received.
     */
    private fun shopCarNum() {
        val request = ShopCarNumRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.buyStockCartNumUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!isFinishing) {
                    Log.e("进货单商品数量", it)
                    val shopCarNumResult = Gson().fromJson(it, ShopCarNumResult::class.java)
                    tvPurchaseNum.text = shopCarNumResult.result.toString()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@BuyStockAddActivity, it)
                }
            }
        }
    }
}
