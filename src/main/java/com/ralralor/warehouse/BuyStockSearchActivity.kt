/*
 * Shows a searchable, paged list of goods, lets the user add them to the purchase cart, and keeps
 * a cart count badge in the title bar. Text edits, pull-to-refresh and load-more all lead to
 * searchGoods, which shares pageIndex, pageTotal and goodsBeans with those listeners: page 1
 * replaces the list and later pages append to it. Adding goods runs from the adapter's addGoods
 * callback through a click throttle and a number check to addShopCar. Its success posts a
 * cart-refresh event, which onEvent answers by fetching the count again with shopCarNum.
 * searchGoods uses the lateinit adapter that initWidgets creates, so initWidgets must run before
 * initData.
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
import com.ralralor.warehouse.http.FailureBean
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.buystock.AddShopCarRequest
import com.ralralor.warehouse.http.buystock.AddShopCarResult
import com.ralralor.warehouse.http.delivery.ShopCarNumRequest
import com.ralralor.warehouse.http.delivery.ShopCarNumResult
import com.ralralor.warehouse.http.goods.Goods
import com.ralralor.warehouse.http.goods.GoodsKindList
import com.ralralor.warehouse.http.goods.SearchGoodsRequest
import com.ralralor.warehouse.http.goods.SelectGoodsByKindIdResult
import com.ralralor.warehouse.http.http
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
 * 商品库存的搜索列表
 */
class BuyStockSearchActivity : CfzBaseActivity(), GoodsKindListAdapter.OnItemAddClick {
    /**
     * Built in initWidgets over goodsBeans itself, so changes to that list appear once
     * notifyDataSetChanged is called.
     */
    lateinit var goodsSearchAdapter: GoodsKindListAdapter
    /**
     * Taken from the latest successful page response; load-more only requests another page while
     * goodsBeans holds fewer items than this.
     */
    var pageTotal : Int=0 //商品的总数量
    var goodsBeans : ArrayList<Goods> = ArrayList()
    /**
     * Page sent with the most recent search. Each text change or refresh resets it to 1, load-more
     * raises it by one, and after a failed load it takes the value that finishFailedLoad returns.
     */
    var pageIndex=1;
    /**
     * With pageTotal 23, pages 1, 2 and 3 bring the list to 10, 20 and 23 items.
     */
    private var pageSize : Int=10;  //商品列表第页多少条

    override fun bindLayout(): Int {
        return R.layout.activity_buy_stock_search
    }


    /**
     * Sets up the back button and shows the cart frame with its icon; click routes both to
     * onWidgetsClick.
     */
    private fun initTitle(){
        findViewById<TextView>(R.id.tvTitle).text="搜索商品"
        click(findViewById<ImageView>(R.id.ivBack))

        findViewById<FrameLayout>(R.id.flPurchase).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.ivPurchase).setImageResource(R.mipmap.icon_buy_stock)
        click(findViewById<FrameLayout>(R.id.flPurchase))
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()

        // Fetches the badge count once at start; later updates arrive through onEvent.
        shopCarNum()


        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        this.findViewById<RecyclerView>(R.id.rvGoods).layoutManager=linearLayoutManager
        this.findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(this, 10)
            ))
        goodsSearchAdapter = GoodsKindListAdapter(this,goodsBeans)
        this.findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsSearchAdapter


        //根据搜索编辑框的修改来调整叉号图标
        val edtSearch =findViewById<EditText>(R.id.edtSearch)
        // Sets the clear icon's starting state, because the watcher reacts only to later edits.
        if (edtSearch.text!!.length>0){
            findViewById<ImageView>(R.id.ivClean).visibility=View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.ivClean).visibility=View.GONE
        }
        click(findViewById<ImageView>(R.id.ivClean))

        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every edit resets to page 1 and searches again, including an edit that empties the
            // box, which sends the same empty query as initData.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.isNotEmpty()){
                    findViewById<ImageView>(R.id.ivClean).visibility=View.VISIBLE
                    pageIndex=1
                    searchGoods(s.toString())
                }else{
                    findViewById<ImageView>(R.id.ivClean).visibility=View.GONE
                    pageIndex=1
                    searchGoods(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Pull-to-refresh reloads page 1 for whatever text is currently in the box.
        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setOnRefreshListener{
            pageIndex=1
            searchGoods(findViewById<EditText>(R.id.edtSearch).text.toString())
        }
        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setOnLoadMoreListener{
            // With 20 items loaded and pageTotal 23, page 3 is requested; with 23 loaded, nothing
            // is requested.
            if (goodsBeans.size<pageTotal){
                pageIndex+=1
                searchGoods(findViewById<EditText>(R.id.edtSearch).text.toString())
            }

        }

        // Registers for EventBus so that onEvent receives cart-refresh messages.
        registerEventBus()

    }



    override fun initData() {
        super.initData()
        //初始化默认的商品列表
        searchGoods("")

    }





    /**
     * 在activity中接收到EventBus的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        //更新进货车数量显示
        if (msg.action == Utils.REFRESH_SHOP_CAR_BUY_STOCK){
            // Posted by addShopCar after a successful add, so the badge is reloaded from the
            // server.
            shopCarNum()
        }
    }


    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> //返回
                finish()
            R.id.flPurchase//进货单
            -> startActivity(Intent(this,BuyStockOrderActivity::class.java))
            R.id.ivClean//清空搜索栏
            -> {
                // setText fires onTextChanged, which resets to page 1 and reloads the list for the
                // empty query.
                findViewById<EditText>(R.id.edtSearch).setText("")
                findViewById<ImageView>(R.id.ivClean).visibility=View.GONE
            }
        }
    }

    /**
     * 根据 商品名称模糊查找
     */
    private fun searchGoods(searchValue:String){
        val request = SearchGoodsRequest()
        request.goodsName = searchValue
        request.pageNo = pageIndex
        request.pageSize = pageSize
        // Captures the page this request is for, so the callbacks can compare it with pageIndex,
        // which may have moved on by the time the answer arrives.
        val page = pageIndex

        http {
            //请求链接
            url = HttpUtil.appendUrl(ServiceUrl.searchGoodsListUrl, request.parameters)
            //请求方式
            httpType = HttpType.GET
            //请求参数
            body = request.parameters

            success{ json ->
                // An answer to an older page or query is dropped; a load-more it was for is ended.
                if (findViewById<SmartRefreshLayout>(R.id.refreshSearch).overtaken(page, pageIndex, searchValue, findViewById(R.id.edtSearch))) return@success
                if (!isFinishing) {
                    val result = Gson().fromJson(json, SelectGoodsByKindIdResult::class.java)
                    // pageIndex is still the page the request was sent with. Page 1 replaces the
                    // list and ends the pull-to-refresh; later pages append and end load-more.
                    if (pageIndex==1){
                        goodsBeans.clear()
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishRefresh()
                    }else{
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishLoadMore()
                    }
                    // The !! throws if the response has no result object.
                    val goods : GoodsKindList = result.result!!
                    //商品的总数量
                    pageTotal=goods.total
                    if (goods.records != null)
                        goodsBeans.addAll(goods.records!!)

                    //判断是否需要加载更多
                    if (goodsBeans.size<pageTotal){
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setNoMoreData(false)
                    }else{
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setNoMoreData(true)
                    }
                    //判断 当前商品列表 是否有数据
                    if (goodsBeans.size>0){
                        findViewById<LinearLayout>(R.id.llNothing).visibility=View.GONE
                        findViewById<RecyclerView>(R.id.rvGoods).visibility=View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.llNothing).visibility=View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvGoods).visibility=View.GONE
                    }

                    // A full notify is used because the list may have been cleared as well as
                    // appended to.
                    goodsSearchAdapter.notifyDataSetChanged()

                }
            }

            //失败回调
            fail{ message: FailureBean ->
                if (findViewById<SmartRefreshLayout>(R.id.refreshSearch).overtaken(page, pageIndex, searchValue, findViewById(R.id.edtSearch))) return@fail
                if (!isFinishing) {
                    // The current page and the refresh layout's state go to finishFailedLoad, and
                    // its return value becomes the page for the next attempt.
                    pageIndex = findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(this@BuyStockSearchActivity, message)
                }
            }
        }

    }


    /**
     * Stores the typed quantity on every entry with the same id, so the value travels with the
     * data. The adapter is not notified, so nothing is redrawn here.
     */
    override fun changeGoodsNum(goods: Goods, purchaseNum: String) {
        for (i in goodsBeans.indices){
            if (goodsBeans[i].id==goods.id){
                goodsBeans[i].purchaseNum=purchaseNum
            }
        }
    }

    /**
     * 添加到进货单 的回调
     */
    private var lastClickTime: Long = 0

    /**
     * Clicks less than 500 ms apart are ignored. With clicks at 1000, 1300 and 1600 ms, the second
     * is dropped and the third, 600 ms after the last accepted one, goes through. The time is
     * recorded before the quantity check, so a rejected entry also starts a new window.
     */
    override fun addGoods(view: View, goods: Goods, purchaseNum: String) {

        val currentClickTime : Long = System.currentTimeMillis()
        if ((currentClickTime - lastClickTime) > 500) {
            lastClickTime = currentClickTime

            //判断输入的数量是否合法
            if (purchaseNum.toBigDecimalOrNull() == null) {
                Utils.myToast("请输入商品进货的数量")
                return
            }
            //设置动画
            setAnim(view, Utils.imageUrl + goods.image)
            //添加到进货单
            addShopCar(goods.id,BigDecimal(purchaseNum))
        }
    }

    /**
     * 设置选择商品添加到进货单的动画效果
     */
    private fun setAnim(view: View,urlStr:String){
        //获取商品点击数量加号的位置x,y
        val startLocation = IntArray(2)
        // Fills startLocation with the clicked view's x and y in window coordinates. This is the
        // start point of the animation toward the purchase icon.
        view.getLocationInWindow(startLocation)
        // Animates the goods image from the clicked view's position toward the cart icon in the
        // title bar.
        AddGoodsUtils.setAnim(this,startLocation,findViewById<FrameLayout>(R.id.flPurchase),urlStr)

    }

    /**
     * 添加商品到进货车
     */
    private fun addShopCar(goodsId: String,purchaseCount: BigDecimal) {
        // The loading dialog shown below is dismissed in both the success and the failure
        // callback, but only while the activity is not finishing.
        val request = AddShopCarRequest()
        request.goodsId = goodsId
        request.purchaseCount = purchaseCount

        //显示加载框
        showLoadingDialog(true, "加载中...")

        http {
            //请求链接
            url = ServiceUrl.addBuyStockCartUrl
            //请求方式
            httpType = HttpType.POST
            //请求参数
            body = request.parameters

            //成功回调
            success{ json ->
                if (!isFinishing){
                    //加载框消失
                    dismissLoadingDialog()

                    Log.e("添加到进货单",json)
                    val result = Gson().fromJson(json, AddShopCarResult::class.java)
                    // Sets the badge straight from the add response. The event posted next also
                    // reaches this activity's onEvent, which fetches the count again through
                    // shopCarNum.
                    findViewById<TextView>(R.id.tvPurchaseNum).text=result.result.toString()
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_SHOP_CAR_BUY_STOCK,true))
                }
            }

            //失败回调
            fail{ message: FailureBean ->
                if (!isFinishing){
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@BuyStockSearchActivity, message)
                }
            }
        }
    }

    /**
     * 进货车中商品数量
     */
    private fun shopCarNum() {
        // Fetches the cart count with a GET request whose parameters are both appended to the URL
        // and set as the body, then writes result.result into the badge.
        val request = ShopCarNumRequest()

        http {
            url = HttpUtil.appendUrl(ServiceUrl.buyStockCartNumUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters

            success { json ->
                if (!isFinishing) {
                    Log.e("进货单商品数量",json)
                    val result = Gson().fromJson(json, ShopCarNumResult::class.java)
                    findViewById<TextView>(R.id.tvPurchaseNum).text = result.result.toString()

                }
            }
            // On failure the badge keeps its previous value, and the error goes to
            // HttpUtil.errorLogic.
            fail { message: FailureBean ->
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@BuyStockSearchActivity, message)

                }
            }
        }
    }





}
