/*
 * Lets the user search goods by name, page through the results with pull-to-refresh and load-more,
 * and record a counted quantity for a chosen item in the server's inventory list. Typing,
 * clearing, refreshing and loading more all set pageIndex and then call searchGoods, whose handler
 * either replaces or extends goodsBeans and redraws the adapter. shopCar fetches the server list
 * into inventoryGoodsLists. Both it and searchGoods copy each matching count onto
 * Goods.inventoryNum. An add goes from addGoods through InventoryDialog to addShopCar; a success
 * posts REFRESH_INVENTORY_SHOP_CAR, and onEvent answers that event by reloading the badge number
 * and the list.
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
import com.ralralor.warehouse.adapter.GoodsInventoryAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.InventoryDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.buystock.ShopCarNumRequest
import com.ralralor.warehouse.http.buystock.ShopCarNumResult
import com.ralralor.warehouse.http.goods.Goods
import com.ralralor.warehouse.http.goods.SearchGoodsRequest
import com.ralralor.warehouse.http.goods.SelectGoodsByKindIdResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.inventory.AddCartRequest
import com.ralralor.warehouse.http.inventory.AddCartResult
import com.ralralor.warehouse.http.inventory.CartList
import com.ralralor.warehouse.http.inventory.CartListRequest
import com.ralralor.warehouse.http.inventory.CartListResult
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

/**
 * 搜索商品
 */
class InventorySearchActivity : CfzBaseActivity(), GoodsInventoryAdapter.OnItemAddClick {


    /**
     * Built in initWidgets over goodsBeans, the same list object, so it sees every change to that
     * list. The response handlers call it with !!, which relies on initWidgets having already run.
     */
    internal var goodsSearchAdapter: GoodsInventoryAdapter? = null

    /**
     * Time in milliseconds of the last accepted add tap; addGoods ignores any tap that comes
     * within 500 ms of it.
     */
    private var lastClickTime: Long = 0

    /**
     * 集合总数量
     */
    internal var pageTotal = 0

    /**
     * 记录购物车里面的商品
     */
    var inventoryGoodsLists = ArrayList<CartList>()

    /**
     * Backing list of goodsSearchAdapter. searchGoods clears it for page 1 and appends later
     * pages, and both merges write inventoryNum into its items.
     */
    var goodsBeans = ArrayList<Goods>()

    /**
     * 初始页
     */
    internal var pageIndex = 1

    /**
     * 每页显示的数量
     */
    private val pageSize = 10

    override fun bindLayout(): Int {
        return R.layout.activity_search
    }

    /**
     * click() routes taps on the back button and on flPurchase to onWidgetsClick. flPurchase is
     * made visible with the inventory icon because addGoods animates toward it and tvPurchaseNum
     * shows the list count.
     */
    private fun initTitle() {
        findViewById<TextView>(R.id.tvTitle).text = "搜索商品"
        click(findViewById<ImageView>(R.id.ivBack))
        findViewById<ImageView>(R.id.ivPurchase).setImageResource(R.mipmap.icon_inventory)
        findViewById<FrameLayout>(R.id.flPurchase).visibility = View.VISIBLE
        click(findViewById<FrameLayout>(R.id.flPurchase))
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // Starts the list and count requests. Their responses can arrive before or after the first
        // search result.
        shopCar()
        shopCarNum()
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvGoods).layoutManager =
            linearLayoutManager //给RecyclerView重新设置布局
        findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(
                    this,
                    10
                )
            )
        )
        goodsSearchAdapter = GoodsInventoryAdapter(this, goodsBeans)
        findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsSearchAdapter
        // Makes the clear icon match any text already in the box; after this the TextWatcher keeps
        // it in step.
        if (findViewById<EditText>(R.id.edtSearch).text.isEmpty()) {
            findViewById<ImageView>(R.id.ivClean).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivClean).visibility = View.VISIBLE
        }
        click(findViewById<ImageView>(R.id.ivClean))
        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            // Both branches reset to page 1 and search; only the clear icon differs. An emptied
            // box searches with empty text, which is the same query initData sends. Each change to
            // the text starts its own request.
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

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Pull-to-refresh repeats the current box text from page 1.
        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setOnRefreshListener {
            pageIndex = 1
            searchGoods(findViewById<EditText>(R.id.edtSearch).text.toString())
        }
        // Advances the page only while fewer items are held than the server total. For example,
        // with a total of 23 and 20 held, page 2 becomes 3; with 23 held, nothing is requested.
        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setOnLoadMoreListener {
            if (goodsBeans.size < pageTotal) {
                pageIndex++
                searchGoods(findViewById<EditText>(R.id.edtSearch).text.toString())
            }
        }
        // Needed for onEvent to receive REFRESH_INVENTORY_SHOP_CAR.
        registerEventBus()
    }

    /**
     * The first load is an empty-text search on page 1, since pageIndex starts at 1.
     */
    override fun initData() {
        super.initData()
        searchGoods("")
    }

    // ThreadMode指定在哪个线程中被调用
    // 分别是POSTING: 默认，在哪个线程发送, MAIN：主线程
    // BACKGROUND: 发送事务线程  ASYNC: 单独线程
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        // Runs on the main thread. addShopCar on this screen posts this same event, so a
        // successful add also reaches this branch.
        when (msg.action) {
            Utils.REFRESH_INVENTORY_SHOP_CAR -> {
                shopCarNum()
                shopCar()
            }
        }
    }

    /**
     * Handles the views registered through click(). Setting empty text fires the TextWatcher,
     * which then hides the icon and searches page 1 with empty text.
     */
    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.ivClean -> {
                findViewById<EditText>(R.id.edtSearch).setText("")
                findViewById<ImageView>(R.id.ivClean).visibility = View.GONE
            }

            R.id.flPurchase -> startActivity(Intent(this, InventoryOrderActivity::class.java))
        }
    }

    /**
     * Requests page pageIndex of the goods matching s. Callers set pageIndex before calling, and
     * the response handler reads it again, so pageIndex == 1 means "replace the list" and anything
     * higher means "append". A response whose page or text is no longer the current one is dropped.
     */
    private fun searchGoods(s: String) {
        // The same parameters go into the URL and into the body of this GET.
        val request = SearchGoodsRequest()
        request.goodsName = s
        request.pageNo = pageIndex
        request.pageSize = pageSize
        // Snapshot of the page this request asked for, so the handlers can compare it with
        // pageIndex when the answer arrives.
        val page = pageIndex
        http {
            url = HttpUtil.appendUrl(ServiceUrl.searchGoodsListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // overtaken is given this request's page and text, the current pageIndex and the
                // search box; when it returns true, the list is left untouched.
                if (findViewById<SmartRefreshLayout>(R.id.refreshSearch).overtaken(page, pageIndex, s, findViewById(R.id.edtSearch))) return@success
                //如果当前界面已经关闭了，那么移动往下走了
                if (!isFinishing) {
                    val searchEntity =
                        Gson().fromJson(it, SelectGoodsByKindIdResult::class.java)
                    // For example, a page 1 answer with 10 records clears the list and leaves 10
                    // items; a page 2 answer then adds the next 10, making 20.
                    if (pageIndex == 1) {
                        goodsBeans.clear()
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishLoadMore()
                    }
                    val searchData = searchEntity.result
                    // total is the server's count of all matches. Load-more and the no-more flag
                    // compare goodsBeans.size against it.
                    pageTotal = searchData!!.total
                    if (searchData.records != null) {
                        goodsBeans.addAll(searchData.records!!)
                    }

                    // For example, with a total of 23, no-more stays off after page 2 (20 held)
                    // and turns on after page 3 (23 held).
                    if (goodsBeans.size < pageTotal) {
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setNoMoreData(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setNoMoreData(true)
                    }
                    // Switches between the list and the empty view, based on what is held after
                    // this page.
                    if (goodsBeans.size > 0) {
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rvGoods).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvGoods).visibility = View.GONE
                    }

                    // Copies each cart count onto the goods with the same id. Goods with no match
                    // keep whatever inventoryNum they already had.
                    if (inventoryGoodsLists.size > 0) {
                        if (goodsBeans.size > 0) {
                            for (goods in goodsBeans) {
                                for (inventoryGoods in inventoryGoodsLists) {
                                    if (goods.id == inventoryGoods.goodsId) {
                                        goods.inventoryNum =
                                            inventoryGoods.inventoryCount.toString()
                                    }
                                }
                            }
                        }
                    }
                    goodsSearchAdapter!!.notifyDataSetChanged()
                }
            }
            fail {
                if (findViewById<SmartRefreshLayout>(R.id.refreshSearch).overtaken(page, pageIndex, s, findViewById(R.id.edtSearch))) return@fail
                //如果当前界面已经关闭了，那么移动往下走了
                if (!isFinishing) {
                    // The return value of finishFailedLoad replaces pageIndex. The error is shown
                    // only while the screen is not finishing.
                    pageIndex = findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(this@InventorySearchActivity, it)
                }
            }
        }
    }

    /**
     * For example, taps at 1000 ms and 1300 ms open one dialog, and a third tap at 1600 ms opens
     * another.
     */
    override fun addGoods(view: View, goods: Goods) {
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            // The dialog starts from these goods fields. Its callback gets null on cancel, or
            // otherwise a CartList whose inventoryCount is sent to addShopCar.
            val cartList = CartList()
            cartList.goodsId = goods.id
            cartList.goodsImg = goods.image
            cartList.goodsName = goods.name
            cartList.stock = goods.goodsStock.toBigDecimal()
            InventoryDialog(this, cartList) {
                if (it == null) {
                    Log.e("提示", "用户取消了操作")
                } else {
                    Log.e("盘点商品信息", "${it.goodsId}---${it.goodsName}---${it.inventoryCount}")
                    setAnim(view, Utils.imageUrl + goods.image)
                    //加入购物车
                    addShopCar(goods.id, it.inventoryCount)
                }
            }.show()
        }
    }

    /**
     * Uses the tapped view's window position as the start point and flPurchase as the target for
     * AddGoodsUtils.setAnim.
     */
    private fun setAnim(view: View, urlStr: String) {
        //获取坐标
        val startLocation = IntArray(2)
        view.getLocationInWindow(startLocation)
        AddGoodsUtils.setAnim(
            this, startLocation,
            findViewById<FrameLayout>(R.id.flPurchase), urlStr
        )
    }

    /**
     * 加入购物车
     */
    private fun addShopCar(shopGoodsId: String, inventoryCount: BigDecimal) {
        // Both handlers dismiss the loading dialog shown here, but only while the screen is not
        // finishing.
        val addCartRequest = AddCartRequest()
        addCartRequest.shopGoodsId = shopGoodsId
        addCartRequest.inventoryCount = inventoryCount
        showLoadingDialog(true, "加载中...")
        http {
            url = ServiceUrl.addShoppingStoreCart
            httpType = HttpType.POST
            body = addCartRequest.parameters
            success {
                //如果当前界面已经关闭了，那么移动往下走了
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("添加到盘点单", it)
                    val cartResult = Gson().fromJson(it, AddCartResult::class.java)
                    Utils.myToast(cartResult.message)
                    // The add response's result is written straight into the badge, without a
                    // separate count request.
                    findViewById<TextView>(R.id.tvPurchaseNum).text =
                            cartResult.result.toString()
                    // Broadcast so that subscribers refresh. This screen's onEvent receives it
                    // too, which triggers shopCarNum and shopCar in addition to the shopCar call
                    // below.
                    EventBus.getDefault()
                        .post(EventBusModel(Utils.REFRESH_INVENTORY_SHOP_CAR, true))
                    shopCar()
                }
            }
            fail {
                //如果当前界面已经关闭了，那么移动往下走了
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@InventorySearchActivity, it)
                }
            }
        }
    }

    /**
     * 查询盘点单数量
     */
    private fun shopCarNum() {
        // Reads only the list count for tvPurchaseNum and does not touch either list.
        val shopCarNumRequest = ShopCarNumRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.shopStoreCarNum, shopCarNumRequest.parameters)
            httpType = HttpType.GET
            body = shopCarNumRequest.parameters
            success {
                //如果当前界面已经关闭了，那么移动往下走了
                if (!isFinishing) {
                    Log.e("盘点单商品数量", it)
                    val shopCarEntity = Gson().fromJson(it, ShopCarNumResult::class.java)
                    findViewById<TextView>(R.id.tvPurchaseNum).text =
                            shopCarEntity.result.toString()
                }
            }
            fail {
                //如果当前界面已经关闭了，那么移动往下走了
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@InventorySearchActivity, it)
                }
            }
        }
    }

    /**
     * 盘点单
     */
    internal fun shopCar() {
        // Fetches the whole inventory list with no paging parameters set here.
        val request = CartListRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.queryShoppingStoreCartList, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                //如果当前界面已经关闭了，那么移动往下走了
                if (!isFinishing) {
                    Log.e("盘点单", it)
                    val cartListEntity = Gson().fromJson(it, CartListResult::class.java)
                    // The list is replaced, not merged, so it matches the latest response; a null
                    // result leaves it empty.
                    inventoryGoodsLists.clear()
                    if (cartListEntity.result != null) {
                        inventoryGoodsLists.addAll(cartListEntity.result!!)
                    }
                    // The same merge as in searchGoods runs here. shopCar and searchGoods both
                    // start in initWidgets and may return in either order, so whichever finishes
                    // second applies the quantities. Goods no longer in the cart lose their count.
                    if (inventoryGoodsLists.size > 0) {
                        if (goodsBeans.size > 0) {
                            for (goods in goodsBeans) {
                                goods.inventoryNum = ""
                                for (inventoryGoods in inventoryGoodsLists) {
                                    if (goods.id == inventoryGoods.goodsId) {
                                        goods.inventoryNum =
                                            inventoryGoods.inventoryCount.toString()
                                    }
                                }
                            }
                            goodsSearchAdapter!!.notifyDataSetChanged()
                        }
                    }
                    // An empty cart clears every count. The branch above covers only the case
                    // where the cart has items.
                    if (inventoryGoodsLists.size == 0) {
                        for (goods in goodsBeans) {
                            goods.inventoryNum = ""
                        }
                        goodsSearchAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            fail {
                //如果当前界面已经关闭了，那么移动往下走了
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@InventorySearchActivity, it)
                }
            }
        }
    }
}
