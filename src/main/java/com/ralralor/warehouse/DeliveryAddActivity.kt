/*
 * Lets the user pick stores, browse goods by kind page by page, and add a count of one goods to a
 * delivery cart for the picked stores, showing the cart count on the title badge. On start it
 * requests the store list, the cart count and the goods kinds. The store response opens a store
 * picker that closes the screen if nothing is picked. The kinds response picks a kind and loads
 * its first page, and kind taps, pull-to-refresh and load-more all set pageIndex and then call
 * selectGoodsByKind. The adapters wrap goodsKinds and goodsBeans, so responses change those lists
 * in place and then notify.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.GoodsKindAdapter
import com.ralralor.warehouse.adapter.GoodsKindListAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.SelectStoreDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.common.StoreList
import com.ralralor.warehouse.http.common.StoreListRequest
import com.ralralor.warehouse.http.common.StoreListResult
import com.ralralor.warehouse.http.delivery.AddShopCarRequest
import com.ralralor.warehouse.http.delivery.AddShopCarResult
import com.ralralor.warehouse.http.delivery.ShopCarNumRequest
import com.ralralor.warehouse.http.delivery.ShopCarNumResult
import com.ralralor.warehouse.http.delivery.Store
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
import kotlinx.android.synthetic.main.activity_delivery_add.*
import java.math.BigDecimal
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 仓库配货界面
 */
class DeliveryAddActivity : CfzBaseActivity(), GoodsKindAdapter.OnItemClick,
    GoodsKindListAdapter.OnItemAddClick {

    /**
     * Both adapters are created in initWidgets and later read with !!, so item callbacks and the
     * kinds response depend on initWidgets having run.
     */
    var goodsKindAdapter: GoodsKindAdapter? = null
    var goodsAdapter: GoodsKindListAdapter? = null
    /**
     * stores holds the full list from storeList and feeds both store pickers. checkedStores holds
     * the latest non-empty pick and is what addShopCar and the search screen receive.
     */
    var stores = ArrayList<StoreList>()
    var checkedStores = ArrayList<StoreList>()

    //商品类别
    var goodsKinds = ArrayList<GoodsKind>()

    //当前分类下的商品
    var goodsBeans = ArrayList<Goods>()
    /**
     * An empty kindId means no kind is chosen yet. The kinds response then fills it with the first
     * kind's id, and a kind tap overwrites it.
     */
    private var kindId = ""

    //当前分类下商品总数
    private var pageTotal = 0
    /**
     * pageIndex is 1-based, and page 1 is treated as a refresh that replaces the list. Each
     * request asks for pageSize goods.
     */
    private var pageIndex = 1
    private var pageSize = 10

    /**
     * Time in milliseconds of the last accepted add tap. addGoods ignores taps that come within
     * 500 ms of it.
     */
    private var lastClickTime: Long = 0

    override fun bindLayout(): Int {
        return R.layout.activity_delivery_add
    }

    private fun initTitle() {
        tvTitle.text = "仓库配货"
        click(ivBack)
        flPurchase.visibility = View.VISIBLE
        ivPurchase.setImageResource(R.mipmap.icon_delivery)
        click(flPurchase)
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        storeList()
        shopCarNum()
        goodsKinds()
        // The adapters hold goodsKinds and goodsBeans themselves, so clear/addAll on those lists
        // followed by notifyDataSetChanged is what updates the screen.
        goodsKindAdapter = GoodsKindAdapter(this, goodsKinds)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        rvSort.layoutManager = layoutManager
        rvSort.adapter = goodsKindAdapter

        goodsAdapter = GoodsKindListAdapter(this, goodsBeans)
        val detailLayoutManager = LinearLayoutManager(this)
        detailLayoutManager.orientation = RecyclerView.VERTICAL
        rvSortDetail.layoutManager = detailLayoutManager
        rvSortDetail.addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(
                    this,
                    15
                )
            )
        )
        rvSortDetail.adapter = goodsAdapter

        // Pull-to-refresh restarts at page 1, which makes selectGoodsByKind clear goodsBeans
        // before adding the new page.
        refreshGoods.setOnRefreshListener {
            pageIndex = 1
            selectGoodsByKind()
        }
        refreshGoods.setOnLoadMoreListener {
            // Asks for the next page only while fewer goods are loaded than the server total. For
            // example, with a total of 23 and 20 loaded, it requests page 3, which holds the last
            // 3.
            if (goodsBeans.size < pageTotal) {
                pageIndex++
                selectGoodsByKind()
            }
        }
        // Registers this activity so onEvent receives EventBusModel posts.
        registerEventBus()
    }

    /**
     * Runs on the main thread. Only REFRESH_SHOP_CAR_DELIVERY is handled, by re-reading the cart
     * count, and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            Utils.REFRESH_SHOP_CAR_DELIVERY -> {
                shopCarNum()
            }
        }
    }

    /**
     * Only tvSearch and tvChangeStore are registered here. ivBack and flPurchase are registered in
     * initTitle, and all four clicks land in onWidgetsClick.
     */
    override fun setListener() {
        super.setListener()
        click(tvSearch)
        click(tvChangeStore)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.flPurchase -> {
                startActivity(Intent(this, DeliveryOrderActivity::class.java))
            }
            R.id.tvSearch -> {
                val intent = Intent(this, DeliverySearchActivity::class.java)
                // The search screen gets the stores picked at this moment. Later picks made here
                // are not sent to it.
                intent.putExtra("checkedStores", checkedStores)
                startActivity(intent)
            }
            R.id.tvChangeStore -> {
                // Reopens the picker with the loaded stores. An empty pick keeps the previous
                // checkedStores, unlike the first picker in storeList, which closes the screen.
                SelectStoreDialog(this, stores, {
                    if (it.size > 0) {
                        for (store in it){
                            Log.e("选择的店铺",store.shopName)
                        }
                        checkedStores.clear()
                        checkedStores.addAll(it)

                    }
                }).show()
            }
        }
    }

    /**
     * Highlights the tapped kind, switches kindId and loads page 1 of that kind, replacing the
     * goods shown.
     */
    override fun itemClick(position: Int, goodsKind: GoodsKind) {
        goodsKindAdapter!!.changeTab(position)
        kindId = goodsKind.id
        pageIndex = 1
        selectGoodsByKind()
    }

    /**
     * Takes the tapped view's position in the window as the start point and passes it, flPurchase
     * and the image URL to AddGoodsUtils.setAnim.
     */
    private fun setAnim(v: View, urlStr: String) {
        val startLocation = IntArray(2)
        v.getLocationInWindow(startLocation)
        AddGoodsUtils.setAnim(this, startLocation, flPurchase, urlStr)
    }

    /**
     * Writes the typed count onto every goods in goodsBeans whose id matches. Nothing changes if
     * that goods is no longer in the list.
     */
    override fun changeGoodsNum(goods: Goods, purchaseNum: String) {
        for (g in goodsBeans) {
            if (g.id == goods.id) {
                g.purchaseNum = purchaseNum
            }
        }
    }

    override fun addGoods(v: View, goods: Goods, purchaseNum: String) {
        // Debounce: with taps at 1000 ms and 1300 ms, the second is ignored because 300 is not
        // above 500. lastClickTime moves only when a tap is accepted.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            // toBigDecimalOrNull rejects empty or non-numeric input, which shows a toast and sends
            // no request.
            if (purchaseNum.toBigDecimalOrNull() == null) {
                Utils.myToast("请输入商品配货的数量")
            } else {
                Utils.hideSoftKeyboard(this)
                setAnim(v, Utils.imageUrl + goods.image)
                // Only a number gets here, such as "2" or "2.5", not "" or a lone ".". Every checked
                // store gets this goods id and count in one request.
                addShopCar(goods.id, BigDecimal(purchaseNum), checkedStores)
            }
        }
    }

    /**
     * Replaces goodsKinds with the server list. If any kinds exist, it loads goods for kindId,
     * keeping a kind already chosen or else defaulting to the first.
     */
    private fun goodsKinds() {
        val request = GoodsKindsRequest()

        http {
            url = HttpUtil.appendUrl(ServiceUrl.selectGoodsKindListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // The response is dropped once the activity is finishing, so no views of a closing
                // screen are touched. The same check guards every callback below.
                if (!isFinishing) {
                    Log.e("商品类别", it)
                    val result = Gson().fromJson(it, GoodsKindsResult::class.java)
                    goodsKinds.clear()
                    if (result.result != null) {
                        goodsKinds.addAll(result.result!!)
                    }
                    // With no kinds, no goods request is made and the goods list stays as it was.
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
                    HttpUtil.errorLogic(this@DeliveryAddActivity, it)
                }
            }
        }
    }

    /**
     * Requests page pageIndex of kindId. It is used for the first load, kind taps, refresh and
     * load-more alike.
     */
    private fun selectGoodsByKind() {
        // Every path that shows this dialog dismisses it in both the success and fail branches.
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
                    //刷新
                    if (pageIndex == 1) {
                        // Page 1 replaces the list and ends the refresh indicator. Any later page
                        // appends and ends the load-more indicator instead.
                        goodsBeans.clear()
                        refreshGoods.finishRefresh()
                    } else {
                        refreshGoods.finishLoadMore()
                    }
                    // result.result is read with !!. total is the server's count across all pages
                    // and drives both the load-more check and setNoMoreData.
                    result.result!!.also {
                        pageTotal = it.total
                        if (it.records != null) {
                            goodsBeans.addAll(it.records!!)
                        }

                    }
                    // For example, a total of 10 with 10 loaded after page 1 marks no more data. A
                    // total of 11 leaves load-more enabled.
                    if (goodsBeans.size < pageTotal) {
                        refreshGoods.setNoMoreData(false)
                    } else {
                        refreshGoods.setNoMoreData(true)
                    }
                    // An empty list hides the goods view and shows llNothing instead.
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
                    // pageIndex is replaced by what finishFailedLoad returns for the failed page,
                    // so the next load-more counts from that value.
                    pageIndex = refreshGoods.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(this@DeliveryAddActivity, it)
                }
            }
        }
    }

    /**
     * 添加进配货单
     */
    private fun addShopCar(goodsId: String, deliveryCount: BigDecimal, storeLists: ArrayList<StoreList>) {
        // Only id and shopName of each picked store are copied into the request. If checkedStores
        // is empty, shopList is sent empty.
        val list = ArrayList<Store>()
        for (store in storeLists){
            val s = Store()
            s.id = store.id
            s.shopName = store.shopName
            list.add(s)
        }
        val request = AddShopCarRequest()
        request.goodsId = goodsId
        request.deliveryCount = deliveryCount
        request.shopList = list

        showLoadingDialog(true, "加载中...")
        http {
            url = ServiceUrl.addShoppingCartUrl
            httpType = HttpType.POST
            body = request.parameters
            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("添加到配货单", it)
                    val result = Gson().fromJson(it, AddShopCarResult::class.java)
                    Utils.myToast(result.message)
                    // The cart count is taken from this response, so no separate shopCarNum call
                    // follows an add.
                    tvPurchaseNum.text = result.result.toString()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@DeliveryAddActivity, it)
                }
            }
        }
    }

    /**
     * 获取配货单商品数量
     */
    private fun shopCarNum() {
        // Reads the cart count into tvPurchaseNum without a loading dialog. Failures go through
        // errorLogic only.
        val request = ShopCarNumRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.shopCarNumUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!isFinishing) {
                    Log.e("配货单商品数量", it)
                    val result = Gson().fromJson(it, ShopCarNumResult::class.java)
                    tvPurchaseNum.text = result.result.toString()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@DeliveryAddActivity, it)
                }
            }
        }
    }

    /**
     * 店铺列表
     */
    private fun storeList() {
        showLoadingDialog(false, "加载中...")
        val request = StoreListRequest()
        http {
            url = ServiceUrl.selectShopListUrl
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("店铺列表", it)
                    // A null result leaves stores empty, and the picker is still shown.
                    val result = Gson().fromJson(it, StoreListResult::class.java).result
                    stores.clear()
                    if (result != null) {
                        stores.addAll(result)
                    }
                    // First picker: a non-empty pick becomes checkedStores, while an empty pick
                    // finishes the activity, so the screen is not used without at least one store
                    // chosen.
                    SelectStoreDialog(this@DeliveryAddActivity, stores, {
                        if (it.size > 0) {
                            for (store in it){
                                Log.e("选择的店铺",store.shopName)
                            }
                            checkedStores.clear()
                            checkedStores.addAll(it)

                        } else {
                            finish()
                        }
                    }).show()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@DeliveryAddActivity, it)
                }
            }
        }
    }


}
