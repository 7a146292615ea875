/*
 * Lets the user search goods by name in pages and add a typed quantity of an item to the delivery
 * list for the stores passed in by the launching screen. Typing, pull-to-refresh and load-more all
 * go through searchGoods, which reads the shared pageIndex and either replaces or extends
 * goodsBeans, the list the adapter draws. The adapter calls back through changeGoodsNum and
 * addGoods. addGoods posts to the cart endpoint and then broadcasts an EventBus refresh, which
 * onEvent turns into a new badge count via shopCarNum. goodsSearchAdapter must be assigned before
 * any search answer arrives.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.adapter.GoodsKindListAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.common.StoreList
import com.ralralor.warehouse.http.common.StoreListRequest
import com.ralralor.warehouse.http.common.StoreListResult
import com.ralralor.warehouse.http.delivery.AddShopCarRequest
import com.ralralor.warehouse.http.delivery.AddShopCarResult
import com.ralralor.warehouse.http.delivery.ShopCarNumRequest
import com.ralralor.warehouse.http.delivery.ShopCarNumResult
import com.ralralor.warehouse.http.delivery.Store
import com.ralralor.warehouse.http.goods.Goods
import com.ralralor.warehouse.http.goods.SearchGoodsRequest
import com.ralralor.warehouse.http.goods.SelectGoodsByKindIdResult
import com.ralralor.warehouse.utils.AddGoodsUtils
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.ralralor.warehouse.utils.overtaken
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeliverySearchActivity : CfzBaseActivity(), GoodsKindListAdapter.OnItemAddClick {
    /**
     * Replaced in initWidgets by the intent extra, and sent as the shop list on every add to the
     * delivery list.
     */
    var checkedStores = ArrayList<StoreList>()
    var stores = ArrayList<StoreList>()
    /**
     * This same list instance is handed to the adapter, so searches change it in place with clear
     * and addAll instead of reassigning it, then notify the adapter.
     */
    var goodsBeans = ArrayList<Goods>()
    //搜索接口
    var pageIndex: Int = 1
    /**
     * Every search asks for this many items, so with full pages page 3 ends at item 30.
     */
    private var pageSize = 10
    /**
     * Total reported by the last accepted search answer. Load-more asks for another page only
     * while goodsBeans holds fewer items than this.
     */
    var pageTotal: Int = 0;

    /**
     * Assigned in initWidgets; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var goodsSearchAdapter: GoodsKindListAdapter

    override fun bindLayout(): Int {
        return R.layout.activity_delivery_search
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tvTitle).text = "搜索商品"
        click(findViewById<ImageView>(R.id.ivBack))
        findViewById<FrameLayout>(R.id.flPurchase).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivPurchase).setImageResource(R.mipmap.icon_delivery)
        click(findViewById<FrameLayout>(R.id.flPurchase))
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // The launching Intent must carry a serializable store list under "checkedStores"; if the
        // extra is absent, the cast of null throws.
        checkedStores =
            intent.getSerializableExtra("checkedStores") as ArrayList<StoreList>
        // Fills the badge on the purchase icon at start; later refreshes come through onEvent.
        shopCarNum()
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = manager
        findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))
        goodsSearchAdapter =
            GoodsKindListAdapter(
                this,
                goodsBeans
            )
        findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsSearchAdapter
        // Matches the clear icon to any text the field already holds, because the watcher below
        // only reacts to later changes.
        if (findViewById<EditText>(R.id.edtSearch).text.length > 0) {
            findViewById<ImageView>(R.id.ivClean).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivClean).visibility = View.GONE
        }
        click(findViewById<ImageView>(R.id.ivClean))
        findViewById<EditText>(R.id.edtSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int,
                    count: Int, after: Int
                ) {

                }

                // Every change, including deleting down to empty, restarts at page 1 and sends a
                // new query. An empty field sends the same empty query initData sends.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s!!.isNotEmpty()) {
                        findViewById<ImageView>(R.id.ivClean).visibility = View.VISIBLE
                        pageIndex = 1
                        searchGoods(s.toString())
                    } else {
                        findViewById<ImageView>(R.id.ivClean).visibility = View.GONE
                        pageIndex = 1
                        searchGoods(s.toString())
                    }
                }
            })
        // Pull-to-refresh reloads page 1 for the text currently in the field.
        findViewById<SmartRefreshLayout>(R.id.refreshSearch)
            .setOnRefreshListener {
                pageIndex = 1
                searchGoods(findViewById<EditText>(R.id.edtSearch).text.toString())
            }
        findViewById<SmartRefreshLayout>(R.id.refreshSearch)
            .setOnLoadMoreListener {
                // Once the whole total is loaded, no request is sent.
                if (goodsBeans.size < pageTotal) {
                    pageIndex++
                    searchGoods(findViewById<EditText>(R.id.edtSearch).text.toString())
                }
            }
        // Lets onEvent receive refresh posts, including the one addShopCar posts from this
        // activity.
        registerEventBus()
    }

    override fun initData() {
        super.initData()
        // The first load uses an empty query with pageIndex still at its initial 1.
        searchGoods("")
    }

    /**
     * Runs on the main thread because it updates the badge view through shopCarNum's callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            Utils.REFRESH_SHOP_CAR_DELIVERY -> {
                shopCarNum()
            }
        }
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.flPurchase->{
                startActivity(Intent(this, DeliveryOrderActivity::class.java))
            }
            // setText("") fires onTextChanged with empty text, which already hides the icon and
            // reloads page 1; the explicit hide does the same thing again.
            R.id.ivClean -> {
                findViewById<EditText>(R.id.edtSearch).setText("")
                findViewById<ImageView>(R.id.ivClean).visibility = View.GONE
            }
            R.id.ivBack -> {
                finish()
            }
        }
    }

    /**
     * 搜索关键字
     * @param searchValue
     */
    private fun searchGoods(searchValue: String) {
        val request = SearchGoodsRequest()
        request.goodsName = searchValue
        request.pageNo = pageIndex
        request.pageSize = pageSize
        // Captures the page this request is for. The callbacks pass it and the query to overtaken
        // along with the current pageIndex and search field.
        val page = pageIndex
        http {
            url = HttpUtil.appendUrl(ServiceUrl.searchGoodsListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // An answer to an older page or query is dropped; a load-more it was for is ended.
                if (findViewById<SmartRefreshLayout>(R.id.refreshSearch).overtaken(page, pageIndex, searchValue, findViewById(R.id.edtSearch))) return@success
                if (!isFinishing) {
                    val result = Gson().fromJson(it, SelectGoodsByKindIdResult::class.java)
                    // pageIndex is still the page the request was sent with. A value of 1 means
                    // the list is being replaced (refresh or a new query), and any other value
                    // means a page is being appended.
                    if (pageIndex == 1) {
                        goodsBeans.clear()
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishLoadMore()
                    }
                    pageTotal = result.result!!.total
                    result.result?.records?.let { goodsBeans.addAll(it) }
                    // With a total of 23: page 1 leaves 10 < 23 and keeps load-more on, page 2
                    // gives 20, and page 3 reaches 23, so setNoMoreData(true) stops further loads.
                    if (goodsBeans.size < pageTotal) {
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setNoMoreData(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setNoMoreData(true)
                    }
                    // Shows the empty-state layout in place of the list when nothing matched.
                    if (goodsBeans.size > 0) {
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rvGoods).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvGoods).visibility = View.GONE
                    }
                    goodsSearchAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (findViewById<SmartRefreshLayout>(R.id.refreshSearch).overtaken(page, pageIndex, searchValue, findViewById(R.id.edtSearch))) return@fail
                if (!isFinishing) {
                    // pageIndex takes whatever finishFailedLoad returns for the page that failed,
                    // before the error is reported.
                    pageIndex = findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(this@DeliverySearchActivity, it)
                }
            }
        }
    }

    override fun changeGoodsNum(goods: Goods, purchaseNum: String) {
        // Updates matching items in place, so the typed count stays with the item in the list the
        // adapter shows.
        goodsBeans.forEach {
            // Matches by id, so every entry that shares the id gets the new count.
            if (it.id == goods.id) {
                it.purchaseNum = purchaseNum
            }
        }
    }

    /**
     * Debounce shared by all add buttons: taps at 1000 ms and 1300 ms send once, and a tap at 1600
     * ms sends again. The time is stored before the count is checked, so a rejected tap also
     * starts the 500 ms window.
     */
    private var lastClickTime: Long = 0
    override fun addGoods(view: View, goods: Goods, purchaseNum: String) {
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            // A count that is no number, such as "" or a lone ".", is rejected here because
            // toBigDecimal() throws NumberFormatException for it.
            if (purchaseNum.toBigDecimalOrNull() == null) {
                Utils.myToast("请输入商品配货的数量")
                return
            }
            // The fly-in animation starts before the request, whatever its result.
            setAnim(view, Utils.imageUrl + goods.image)
            addShopCar(goods.id, purchaseNum.toBigDecimal(), checkedStores)
        }
    }

    /**
     * 商品飞入配货单图标的动画
     */
    private fun setAnim(v: View, urlStr: String) {
        // getLocationInWindow fills [x, y] in window coordinates, the start point of the flight
        // toward flPurchase.
        val startLocation = IntArray(2)
        v.getLocationInWindow(startLocation)
        AddGoodsUtils.setAnim(this, startLocation, findViewById<FrameLayout>(R.id.flPurchase), urlStr)
    }

    /**
     * 向配货单添加商品
     */
    private fun addShopCar(goodsId: String, deliveryCount: BigDecimal, storeLists: ArrayList<StoreList>) {
        // Copies only id and shopName of each checked store; an empty selection sends an empty
        // shop list.
        val shopList = ArrayList<Store>()
        for (i in 0 until storeLists.size) {
            val store = Store()
            store.id = storeLists[i].id
            store.shopName = storeLists[i].shopName
            shopList.add(store)
        }
        val request =
            AddShopCarRequest()
        request.goodsId = goodsId
        request.deliveryCount = deliveryCount
        request.shopList = shopList
        // The dialog is dismissed in both callbacks, but only while the activity is not finishing.
        showLoadingDialog(true, "加载中...")
        http {
            url = ServiceUrl.addShoppingCartUrl
            httpType = HttpType.POST
            body = request.parameters
            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("添加到配货单", it)
                    val result = Gson().fromJson(
                        it,
                        AddShopCarResult::class.java
                    )
                    Utils.myToast(result.message)
                    // Sets the badge from the add answer. The event posted next reaches onEvent
                    // here too, which asks the server for the count again.
                    findViewById<TextView>(R.id.tvPurchaseNum).text = result.result.toString()
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_SHOP_CAR_DELIVERY, true))
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@DeliverySearchActivity, it)
                }
            }
        }
    }

    /**
     * 配货单商品数量
     */
    private fun shopCarNum() {
        // No fields are set on the request; its parameters go both into the query string and into
        // the body.
        val request = ShopCarNumRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.shopCarNumUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!isFinishing) {
                    Log.e("配货单商品数量", it)
                    val result = Gson().fromJson(
                        it,
                        ShopCarNumResult::class.java
                    )
                    findViewById<TextView>(R.id.tvPurchaseNum).text = result.result.toString()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@DeliverySearchActivity, it)
                }
            }
        }
    }

    /**
     * 门店列表接口
     */
    private fun storeList() {
        val request = StoreListRequest()
        http {
            url = ServiceUrl.selectShopListUrl
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!isFinishing) {
                    Log.e("店铺列表", it)
                    val result = Gson().fromJson(
                        it,
                        StoreListResult::class.java
                    )
                    // Replaces the store list with the server's list; an answer without a result
                    // leaves it empty.
                    stores.clear()
                    result.result?.let { stores.addAll(it) }
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@DeliverySearchActivity, it)
                }
            }
        }
    }
}
