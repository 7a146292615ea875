/*
 * Drives the screen for adding goods to an inventory-count list: it loads the goods categories,
 * the current count list and its item count, then fetches the selected category's goods page by
 * page. Tapping a goods row opens an InventoryDialog for the counted quantity, which is posted to
 * the server, after which the badge number and the count list are reloaded. The count list is
 * merged into the goods rows by goods id, so each row shows its already-counted number. kindId and
 * pageIndex are shared state: the category click, pull-to-refresh and load-more all set them
 * before calling selectGoodsByKind.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.adapter.GoodsInventoryAdapter
import com.ralralor.warehouse.adapter.GoodsKindAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.InventoryDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.buystock.ShopCarNumRequest
import com.ralralor.warehouse.http.buystock.ShopCarNumResult
import com.ralralor.warehouse.http.goods.Goods
import com.ralralor.warehouse.http.goods.GoodsKind
import com.ralralor.warehouse.http.goods.GoodsKindsRequest
import com.ralralor.warehouse.http.goods.GoodsKindsResult
import com.ralralor.warehouse.http.goods.SelectGoodsByKindIdRequest
import com.ralralor.warehouse.http.goods.SelectGoodsByKindIdResult
import com.ralralor.warehouse.http.inventory.AddCartRequest
import com.ralralor.warehouse.http.inventory.AddCartResult
import com.ralralor.warehouse.http.inventory.CartList
import com.ralralor.warehouse.http.inventory.CartListRequest
import com.ralralor.warehouse.http.inventory.CartListResult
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
 * 盘点添加商品页面
 */
class InventoryAddActivity : CfzBaseActivity(), GoodsKindAdapter.OnItemClick,
        GoodsInventoryAdapter.OnItemAddClick {
    /**
     * Time of the last accepted add tap, used by addGoods to drop taps that arrive within 500 ms
     * of it.
     */
    private var lastClickTime: Long = 0
    var goodsKindAdapter: GoodsKindAdapter? = null
    var goodsAdapter: GoodsInventoryAdapter? = null
    /**
     * Total record count the server reports for the current kind; load-more stops asking for pages
     * once goodsBeans holds this many rows.
     */
    internal var pageTotal: Int = 0
    /**
     * Server copy of the current count list, rebuilt by shopCar and used to fill each goods row's
     * inventoryNum.
     */
    var inventoryGoodsLists: ArrayList<CartList> = ArrayList()
    var goodsKinds: ArrayList<GoodsKind> = ArrayList()
    var goodsBeans: ArrayList<Goods> = ArrayList()
    /**
     * Empty until the categories arrive, when goodsKinds() defaults it to the first category
     * unless a category was already chosen.
     */
    private var kindId = ""
    /**
     * One-based page number; selectGoodsByKind treats 1 as "replace the list" and any higher page
     * as "append".
     */
    private var pageIndex = 1
    private val pageSize = 10

    override fun bindLayout(): Int = R.layout.activity_purchase_add

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // These three requests start before the adapters below are created, and their success
        // callbacks use goodsKindAdapter and goodsAdapter with !!, so both adapters must be
        // assigned before any response is delivered.
        shopCar()
        goodsKinds()
        shopCarNum()
        // The network callbacks fill goodsKinds and goodsBeans in place and then notify these
        // adapters, so the list fields are never reassigned.
        goodsKindAdapter = GoodsKindAdapter(this,goodsKinds)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rvSort.layoutManager = manager
        rvSort.adapter = goodsKindAdapter

        goodsAdapter = GoodsInventoryAdapter(this,goodsBeans)
        val managerList = LinearLayoutManager(this)
        managerList.orientation = LinearLayoutManager.VERTICAL
        rvSortDetail.layoutManager = managerList
        rvSortDetail.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this,15)))
        rvSortDetail.adapter = goodsAdapter
        refreshGoods.setOnRefreshListener {
            // Resetting to page 1 makes selectGoodsByKind clear goodsBeans and end the refresh
            // animation.
            pageIndex = 1
            selectGoodsByKind()
        }

        refreshGoods.setOnLoadMoreListener {
            // Only asks for the next page while rows are missing; for example, with pageTotal 23
            // and 20 rows loaded, page 3 is requested.
            if (goodsBeans.size < pageTotal) {
                pageIndex++
                selectGoodsByKind()
            }
        }
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        // addShopCar posts this same action after a successful add, so onEvent reloads both the
        // badge number and the count list.
        when (msg.action) {
            Utils.REFRESH_INVENTORY_SHOP_CAR -> {
                shopCarNum()
                shopCar()
            }
            else -> {

            }
        }
    }

    override fun setListener() {
        super.setListener()
        click(tvSearch)
    }

    private fun initTitle() {
        tvTitle.text = "盘点"
        click(ivBack)
        ivPurchase.setImageResource(R.mipmap.icon_inventory)
        flPurchase.visibility = View.VISIBLE
        click(flPurchase)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.flPurchase -> {
                startActivity(Intent(this,InventoryOrderActivity::class.java))
            }
            R.id.ivBack -> {
                finish()
            }
            R.id.tvSearch -> {
                startActivity(Intent(this,InventorySearchActivity::class.java))
            }
            else -> {
            }
        }
    }

    /**
     * Choosing a category switches kindId and restarts at page 1, so the new category's goods
     * replace the old ones.
     */
    override fun itemClick(position: Int, goodsKind: GoodsKind) {
        goodsKindAdapter!!.changeTab(position)
        //根据分类id来获取商品
        kindId = goodsKind.id
        pageIndex = 1
        selectGoodsByKind()
    }

    private fun setAnim(view: View, urlStr: String) {
        val startLocation = IntArray(2)// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        // The coordinates are window-relative; AddGoodsUtils animates from this point toward
        // flPurchase, which is the count-list entry button.
        view.getLocationInWindow(startLocation)// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
        AddGoodsUtils.setAnim(this, startLocation, flPurchase,urlStr)
    }

    override fun addGoods(view: View, goods: Goods) {
        // Taps less than 500 ms after the last accepted one are ignored without any feedback.
        if (System.currentTimeMillis() - lastClickTime > 500) {// 限制快速点击
            lastClickTime = System.currentTimeMillis()
            val cartGoods = CartList()
            cartGoods.goodsId = goods.id
            cartGoods.goodsImg = goods.image
            cartGoods.goodsName = goods.name
            cartGoods.stock = BigDecimal.valueOf(goods.goodsStock.toLong())
            // A non-empty inventoryNum means the goods is already in the count list, so the dialog
            // opens with the existing number; for example, "12.500" becomes "12.5" and "100.00"
            // becomes "100", because toPlainString avoids the "1E+2" form.
            if (goods.inventoryNum != "") {
                val inventoryNum = BigDecimal(goods.inventoryNum).stripTrailingZeros().toPlainString()
                val inventoryDialog = InventoryDialog(this, cartGoods, inventoryNum) {
                    // A null result means the dialog was cancelled; otherwise the animation plays
                    // and the entered count is sent to the server.
                    if (it == null) {
                        Log.e("提示", "用户取消了操作")
                    } else {
                        Log.e("盘点商品信息", it.goodsId + "---" + it.goodsName + "---" + it.inventoryCount)
                        setAnim(view, Utils.imageUrl + goods.image)
                        addShopCar(goods.id, it.inventoryCount)
                    }
                }
                inventoryDialog.show()
            } else {
                // The goods has no counted number yet, so the dialog opens without a preset value.
                val inventoryDialog = InventoryDialog(this, cartGoods) {
                    if (it == null) {
                        Log.e("提示", "用户取消了操作")
                    } else {
                        Log.e("盘点商品信息", it.goodsId + "---" + it.goodsName + "---" + it.inventoryCount)
                        setAnim(view, Utils.imageUrl + goods.image)
                        addShopCar(goods.id, it.inventoryCount)
                    }
                }
                inventoryDialog.show()
            }
        }
    }

    /**
     * 查询所有商品分类
     */
    private fun goodsKinds() {
        val goodsKindsRequest = GoodsKindsRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.selectGoodsKindListUrl,goodsKindsRequest.parameters)
            httpType = HttpType.GET
            body = goodsKindsRequest.parameters
            success {
                // Responses that arrive while the activity is finishing are dropped, so no views
                // are touched.
                if (!isFinishing) {
                    Log.e("商品类别",it)
                    val goodsKindsResult = Gson().fromJson(it,GoodsKindsResult::class.java)
                    // The list is rebuilt from the response; a null result leaves it empty.
                    goodsKinds.clear()
                    if (goodsKindsResult.result != null) {
                        goodsKinds.addAll(goodsKindsResult.result!!)
                    }
                    if (goodsKinds.size > 0) {
                        // A category the user already picked is kept; only an empty kindId falls
                        // back to the first category.
                        if (kindId == "") {
                            kindId = goodsKinds[0].id
                        }
                        // With no categories, no goods request is made, and the goods list stays
                        // as it was.
                        selectGoodsByKind()
                    }
                    goodsKindAdapter!!.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@InventoryAddActivity, it)
                }
            }
        }
    }

    /**
     * 根据商品分类id查询商品
     */
    internal fun selectGoodsByKind() {
        // The loading dialog is dismissed in both the success and the fail branch.
        showLoadingDialog(true,"加载中...")
        val goodsRequest = SelectGoodsByKindIdRequest()
        goodsRequest.id = kindId
        goodsRequest.pageNo = pageIndex
        goodsRequest.pageSize = pageSize
        http {
            url = HttpUtil.appendUrl(ServiceUrl.selectGoodsByKindIdUrl,goodsRequest.parameters)
            httpType = HttpType.GET
            body = goodsRequest.parameters
            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("商品分类对应商品",it)
                    val result = Gson().fromJson(it,SelectGoodsByKindIdResult::class.java)
                    // Page 1 replaces the rows and ends pull-to-refresh; any later page appends
                    // and ends load-more.
                    if (pageIndex == 1) {
                        //清空列表
                        goodsBeans.clear()
                        refreshGoods.finishRefresh()
                    } else {
                        refreshGoods.finishLoadMore()
                    }
                    result.result!!.let {
                        pageTotal = it.total
                        if(it.records != null) {
                            goodsBeans.addAll(it.records!!)
                        }
                    }
                    // Enables or disables further load-more; for example, with a total of 23, the
                    // flag turns on once page 3 brings the row count to 23.
                    if (goodsBeans.size < pageTotal) {
                        refreshGoods.setNoMoreData(false)
                    } else {
                        refreshGoods.setNoMoreData(true)
                    }
                    if (goodsBeans.size > 0) {
                        rvSortDetail.visibility = View.VISIBLE
                        llNothing.visibility = View.GONE
                    } else {
                        rvSortDetail.visibility = View.GONE
                        llNothing.visibility = View.VISIBLE
                    }
                    // Copies counted quantities from the count list onto the rows with the same
                    // goods id, so freshly loaded pages show existing counts.
                    for (goods in goodsBeans) {
                        for (list in inventoryGoodsLists) {
                            if (goods.id == list.goodsId) {
                                goods.inventoryNum = list.inventoryCount.toString()
                            }
                        }
                    }
                    goodsAdapter!!.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    // pageIndex takes the value finishFailedLoad returns for the failed request,
                    // and the next refresh or load-more starts from that page.
                    pageIndex = refreshGoods.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(this@InventoryAddActivity, it)
                }
            }
        }
    }

    /**
     * 添加进入盘点单
     */
    private fun addShopCar(relationId: String, inventoryCount: BigDecimal) {
        val addCartRequest = AddCartRequest()
        addCartRequest.shopGoodsId = relationId
        addCartRequest.inventoryCount = inventoryCount
        showLoadingDialog(true,"加载中...")
        http {
            url = ServiceUrl.addShoppingStoreCart
            httpType = HttpType.POST
            body = addCartRequest.parameters
            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("添加到盘点单",it)
                    val addCartResult = Gson().fromJson(it,AddCartResult::class.java)
                    // The server's result is shown directly as the new badge number.
                    tvPurchaseNum.text = addCartResult.result.toString()
                    // Posts the refresh action that onEvent handles, and then reloads the count
                    // list here as well.
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_INVENTORY_SHOP_CAR, true))
                    shopCar()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@InventoryAddActivity, it)
                }
            }
        }
    }

    /**
     * 查看盘点单商品数量
     */
    private fun shopCarNum() {
        val shopCarNumRequest = ShopCarNumRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.shopStoreCarNum,shopCarNumRequest.parameters)
            httpType = HttpType.GET
            body = shopCarNumRequest.parameters
            success {
                if (!isFinishing) {
                    Log.e("盘点单商品数量",it)
                    val shopCarNumResult = Gson().fromJson(it,ShopCarNumResult::class.java)
                    tvPurchaseNum.text = shopCarNumResult.result.toString()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@InventoryAddActivity, it)
                }
            }
        }
    }

    //查询盘点单商品
    internal fun shopCar(){
        val request = CartListRequest()
        http {
            url = HttpUtil.appendUrl(ServiceUrl.queryShoppingStoreCartList,request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!isFinishing) {
                    Log.e("盘点单",it)
                    val cartListResult = Gson().fromJson(it, CartListResult::class.java)
                    // The local count list is replaced with the server's, and a null result leaves
                    // it empty.
                    inventoryGoodsLists.clear()
                    if (cartListResult.result != null) {
                        inventoryGoodsLists.addAll(cartListResult.result!!)
                    }
                    // Each row is first cleared and then set from its matching entry, so goods
                    // removed from the count list lose their old number.
                    if (inventoryGoodsLists.size > 0 && goodsBeans.size > 0){
                        for (goods in goodsBeans) {
                            goods.inventoryNum = ""
                            for (list in inventoryGoodsLists) {
                                if (goods.id == list.goodsId) {
                                    goods.inventoryNum = list.inventoryCount.toString()
                                }
                            }
                        }
                        goodsAdapter!!.notifyDataSetChanged()
                    }
                    // An empty count list clears the number on every loaded row.
                    if (inventoryGoodsLists.size == 0) {
                        for (goods in goodsBeans) {
                            goods.inventoryNum = ""
                        }
                        goodsAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@InventoryAddActivity, it)
                }
            }
        }
    }
}
