/*
 * Shows a cart of goods grouped by store and lets the user pick goods, then either delete them or
 * submit them as a delivery order. shopCar fetches the cart into storeBeans, the same list
 * instance the adapter shows, and every load reselects everything through checkAll. Adapter
 * callbacks for item, store and quantity changes edit the goodsChoice flags in place, then
 * changeCheckBoxState recounts the selection and refreshes the list. The delete and confirm
 * buttons both rebuild checkStoreBeans from those flags, join the chosen ids with commas, confirm
 * in a dialog and send one request; each network callback does nothing once the activity is
 * finishing.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.adapter.DeliveryOrderAdapter
import com.ralralor.warehouse.adapter.DeliveryOrderGoodsAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.bean.StoreDeliveryBean
import com.ralralor.warehouse.dialog.DeliveryOrderDialog
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.delivery.AddStoreDeliveryRequest
import com.ralralor.warehouse.http.delivery.AddStoreDeliveryResult
import com.ralralor.warehouse.http.delivery.CarGoods
import com.ralralor.warehouse.http.delivery.CarStore
import com.ralralor.warehouse.http.delivery.CartListRequest
import com.ralralor.warehouse.http.delivery.CartListResult
import com.ralralor.warehouse.http.delivery.DeleteShoppingCartRequest
import com.ralralor.warehouse.http.delivery.DeleteShoppingCartResult
import com.ralralor.warehouse.http.delivery.UpdateShopCarRequest
import com.ralralor.warehouse.http.delivery.UpdateShopCarResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus

import pers.victor.ext.ActivityMgr

/**
 * Implements the callbacks of both adapters; DeliveryOrderAdapter receives this activity directly
 * when it is constructed in initWidgets.
 */
class DeliveryOrderActivity : CfzBaseActivity(), DeliveryOrderAdapter.OnItemChoice,
    DeliveryOrderGoodsAdapter.OnItemChangeNumClick {
    lateinit var deliveryOrderAdapter: DeliveryOrderAdapter//购物车的Adapter
    /**
     * Shared with deliveryOrderAdapter by reference, so it is cleared and refilled in place rather
     * than reassigned; the goodsChoice flags on each CarStore and each CarGoods hold the current
     * selection.
     */
    var storeBeans = arrayListOf<CarStore>()//存放服务器返回过来的数据数组
    /**
     * Rebuilt from scratch on each delete or confirm press; holds new CarStore copies carrying
     * only the chosen goods, which are the same CarGoods objects as in storeBeans.
     */
    var checkStoreBeans = arrayListOf<CarStore>()//存放用户勾选商品的数据数组

    override fun bindLayout(): Int {
        return R.layout.activity_delivery_order
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tvTitle).text = "配货单"
        // The views passed to click here and in setListener are the ones handled by
        // onWidgetsClick.
        click(findViewById<ImageView>(R.id.ivBack))
        findViewById<TextView>(R.id.tvDelete).visibility = View.VISIBLE
        click(findViewById<TextView>(R.id.tvDelete))
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvDelivery).layoutManager = mLinearLayoutManager
        findViewById<RecyclerView>(R.id.rvDelivery).addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(
                    this, 10
                )
            )
        )
        // checkAll calls notifyDataSetChanged on this adapter, so it has to be assigned before any
        // shopCar response arrives.
        deliveryOrderAdapter =
            DeliveryOrderAdapter(this, storeBeans)
        findViewById<RecyclerView>(R.id.rvDelivery).adapter = deliveryOrderAdapter

        // Pull-to-refresh reloads the whole cart; shopCar stops the spinner with finishRefresh on
        // both success and failure.
        findViewById<SmartRefreshLayout>(R.id.refreshDelivery).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                shopCar()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshDelivery).setEnableLoadMore(false)
    }

    override fun initData() {
        super.initData()
        shopCar()
    }

    override fun setListener() {
        super.setListener()
        click(
            findViewById<Button>(R.id.btnSure)
        )
        // A CheckBox has already toggled itself when onClick runs, so isChecked is the new state,
        // which checkAll then applies to every store and good.
        findViewById<CheckBox>(R.id.boxAll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                checkAll(findViewById<CheckBox>(R.id.boxAll).isChecked)
            }
        })
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {//返回按钮
                finish()
            }
            R.id.tvDelete -> {//删除按钮
                // Cleared first so a second press does not add the same stores again.
                checkStoreBeans.clear()//清空存放数组
                // Example: store A with a1 chosen and a2 not, and store B with nothing chosen,
                // yields one CarStore copy for A holding only a1.
                for (bean in storeBeans) {
                    val checkGoodsBeans = arrayListOf<CarGoods>()//存放勾选的商品数据
                    var isCheck = false
                    bean.cartList!!.forEach {
                        if (it.goodsChoice) {
                            checkGoodsBeans.add(it)
                            isCheck = true
                        }
                    }
                    //把勾选的商品按店铺存放起来
                    if (isCheck) {
                        val checkStoreBean = CarStore()
                        checkStoreBean.shop_id = bean.shop_id
                        checkStoreBean.shop_name = bean.shop_name
                        checkStoreBean.cartList = checkGoodsBeans
                        checkStoreBeans.add(checkStoreBean)
                    }
                }

                if (checkStoreBeans.size > 0) {
                    var ids = ""
                    val storeDeliveryBeans = arrayListOf<StoreDeliveryBean>()
                    // Counts every chosen good across all stores, used only in the confirmation
                    // text.
                    var allGoodsNum = 0
                    checkStoreBeans.forEach { checkStores ->
                        val bean = StoreDeliveryBean()
                        bean.storeName = checkStores.shop_name
                        bean.storeNum = checkStores.cartList!!.size
                        storeDeliveryBeans.add(bean)
                        checkStores.cartList!!.forEach {
                            allGoodsNum++
                            ids += it.id + ","
                        }
                    }
                    // Example: chosen ids a1 and b2 build "a1,b2," and the trailing comma is cut
                    // to "a1,b2". A store is copied only when at least one good was added, so ids
                    // is never empty inside this branch.
                    if (ids != "") {
                        ids = ids.substring(0, ids.length - 1)
                    }
                    // Only the "ok" answer from the dialog triggers the delete request.
                    OkAndCancelDialog(this, "确定要删除这${allGoodsNum}件商品吗？") {
                        if (it == "ok") {
                            deleteShoppingCart(ids)
                        }
                    }.show()
                } else {
                    Utils.myToast("请选择需要删除的商品")
                }
            }
            R.id.btnSure -> {//确定配货
                checkStoreBeans.clear()//清空存放数组
                for (bean in storeBeans) {
                    val checkGoodsBeans = arrayListOf<CarGoods>()//存放勾选的商品数据
                    var isCheck = false
                    bean.cartList!!.forEach {
                        if (it.goodsChoice) {
                            checkGoodsBeans.add(it)
                            isCheck = true
                        }
                    }
                    //把勾选的商品按店铺存放起来
                    if (isCheck) {
                        val checkStoreBean = CarStore()
                        checkStoreBean.shop_id = bean.shop_id
                        checkStoreBean.shop_name = bean.shop_name
                        checkStoreBean.cartList = checkGoodsBeans
                        checkStoreBeans.add(checkStoreBean)
                    }
                }

                if (checkStoreBeans.size > 0) {
                    var ids = ""
                    // One StoreDeliveryBean per chosen store, whose storeNum is the count of its
                    // chosen goods; store A with a1 and a3 chosen gives storeNum 2. The list goes
                    // to DeliveryOrderDialog as the summary.
                    val storeDeliveryBeans = arrayListOf<StoreDeliveryBean>()
                    checkStoreBeans.forEach { checkStores ->
                        val bean = StoreDeliveryBean()
                        bean.storeName = checkStores.shop_name
                        bean.storeNum = checkStores.cartList!!.size
                        storeDeliveryBeans.add(bean)
                        checkStores.cartList!!.forEach {
                            ids += it.id + ","
                        }
                    }
                    if (ids != "") {
                        ids = ids.substring(0, ids.length - 1)
                    }
                    // Only "ok" submits; the ids string is captured here and is not rebuilt if the
                    // selection changes while the dialog is open.
                    DeliveryOrderDialog(this, storeDeliveryBeans) {
                        if (it == "ok") {
                            //确定配货
                            Log.e("sss", "提交")
                            addDeliveryOrder(ids)
                        }
                    }.show()
                } else {
                    Utils.myToast("请选择配货商品")
                }
            }
        }
    }

    /**
     * Submits the comma-joined ids of the chosen goods as one delivery order in a POST body.
     */
    private fun addDeliveryOrder(ids: String) {
        showLoadingDialog(false, "加载中...")
        val addStoreDeliveryRequest = AddStoreDeliveryRequest()
        addStoreDeliveryRequest.ids = ids
        http {
            url = ServiceUrl.addStoreDeliveryUrl
            httpType = HttpType.POST
            body = addStoreDeliveryRequest.getParameters()

            success {
                // Responses can arrive after the activity started finishing; then no dialog or
                // screen is touched.
                if (!isFinishing) {
                    dismissLoadingDialog()
                    val result = Gson().fromJson(it, AddStoreDeliveryResult::class.java)
                    Utils.myToast(result.message)
                    // On success DistributionActivity is started first, then
                    // ActivityMgr.finishExcept is handed MainNewActivity.
                    startActivity(
                        Intent(
                            this@DeliveryOrderActivity,
                            DistributionActivity::class.java
                        )
                    )
                    ActivityMgr.finishExcept(MainNewActivity::class)
                }
            }

            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@DeliveryOrderActivity, it)
                }
            }
        }
    }

    private fun deleteShoppingCart(ids: String) {
        showLoadingDialog(false, "加载中...")
        val deleteShoppingCartRequest = DeleteShoppingCartRequest()
        deleteShoppingCartRequest.ids = ids
        // The same parameters go both into the query string through HttpUtil.appendUrl and into
        // the body of the DELETE request.
        http {
            url =
                HttpUtil.appendUrl(
                    ServiceUrl.deleteShoppingCartUrl,
                    deleteShoppingCartRequest.getParameters()
                )
            httpType = HttpType.DELETE
            body = deleteShoppingCartRequest.getParameters()

            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    val result = Gson().fromJson(it, DeleteShoppingCartResult::class.java)
                    Utils.myToast(result.message)
                    // Reloading replaces the list and reselects every remaining good through
                    // checkAll(true); the EventBus post tells subscribers of
                    // REFRESH_SHOP_CAR_DELIVERY that the cart changed.
                    shopCar()
                    EventBus.getDefault().post(
                        EventBusModel(
                            Utils.REFRESH_SHOP_CAR_DELIVERY,
                            true
                        )
                    )
                }
            }

            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@DeliveryOrderActivity, it)
                }
            }
        }
    }

    //获取购物车数据
    fun shopCar() {
        // Fetches the full cart with a GET whose parameters are appended to the URL.
        showLoadingDialog(true, "加载中...")
        val shopCarRequest = CartListRequest()
        http {
            url = HttpUtil.appendUrl(
                ServiceUrl.queryShoppingCartListUrl,
                shopCarRequest.getParameters()
            )
            httpType = HttpType.GET
            body = shopCarRequest.getParameters()

            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    // Called on every successful load, whether it came from initData,
                    // pull-to-refresh or a reload after delete or a failed update.
                    findViewById<SmartRefreshLayout>(R.id.refreshDelivery).finishRefresh()
                    Log.e("配货单", it)
                    val resultData: CartListResult = Gson().fromJson(it, CartListResult::class.java)
                    // Cleared and refilled rather than reassigned so the adapter, which holds this
                    // same list, sees the new data; a null result leaves it empty, which shows
                    // llNothing instead of rlGoods.
                    storeBeans.clear()
                    resultData.result?.let { result -> storeBeans.addAll(result) }
                    if (storeBeans.size > 0) {
                        findViewById<RelativeLayout>(R.id.rlGoods).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.rlGoods).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                    }
                    // Every load starts with all goods selected, discarding earlier choices; this
                    // call also refreshes the adapter.
                    checkAll(true)
                }
            }

            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    findViewById<SmartRefreshLayout>(R.id.refreshDelivery).finishRefresh()
                    HttpUtil.errorLogic(this@DeliveryOrderActivity, it)
                }
            }
        }
    }

    //全选与反选
    fun checkAll(checked: Boolean) {
        // Every flag takes the same value, so the counts are either everything or zero: two stores
        // with 3 and 1 goods give 店铺数：2 and 商品种类：4 when checked, 0 and 0 when not.
        var storeNum = 0
        var ordersNum = 0
        storeBeans.forEach {
            it.goodsChoice = checked
            it.cartList!!.forEach { orders ->
                orders.goodsChoice = checked
                if (orders.goodsChoice) {
                    ordersNum += 1
                }
            }
            if (it.goodsChoice) {
                storeNum += 1
            }
        }
        findViewById<TextView>(R.id.tvStoreNum).text = "店铺数：$storeNum"
        findViewById<TextView>(R.id.tvGoodsType).text = "商品种类：$ordersNum"
        // Setting isChecked from code does not fire the OnClickListener, so this does not loop
        // back into checkAll.
        findViewById<CheckBox>(R.id.boxAll).isChecked = checked
        deliveryOrderAdapter.notifyDataSetChanged()
    }

    //修改购物车商品数量
    private fun updateGoods(id: String, num: BigDecimal) {
        // Sends one good's new quantity to the server; the local list is not changed here.
        showLoadingDialog(false, "加载中...")
        val updateShopCarRequest = UpdateShopCarRequest()
        updateShopCarRequest.id = id
        // BigDecimal.toString keeps the scale, so 2.50 is sent as "2.50".
        updateShopCarRequest.deliveryCount = num.toString()
        http {
            url = ServiceUrl.updateShoppingCartUrl
            httpType = HttpType.POST
            body = updateShopCarRequest.getParameters()

            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    val updateShopCarResult = Gson().fromJson(it, UpdateShopCarResult::class.java)
                    Utils.myToast(updateShopCarResult.message)
                }
            }

            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@DeliveryOrderActivity, it)
                    // On failure the cart is reloaded so the shown quantities match the server
                    // again; this also resets every selection to checked.
                    shopCar()
                }
            }
        }
    }

    //商品项
    override fun changeGoodsNum(carGoods: CarGoods, num: BigDecimal) {
        // Forwards the good's id and the new quantity unchanged to updateGoods.
        updateGoods(carGoods.id, num)
    }

    /**
     * Both branches differ only in the value given to the matching item; an unchecked item also clears its store.
     */
    override fun choiceGoodsItem(id: String, isBoolean: Boolean) {
        if (isBoolean) {
            // Every store's flag is recomputed, not only the store holding id: it ends true only
            // when all its goods are chosen. Example: a store with a1 chosen and a2 not becomes
            // true once a2 is chosen; a store with an empty cartList stays true.
            storeBeans.forEach {
                var allChosen = true
                it.cartList!!.forEach {
                    if (id == it.id) {
                        it.goodsChoice = true
                    } else {
                        if (!it.goodsChoice) allChosen = false
                    }
                }
                it.goodsChoice = allChosen
            }
        } else {
            storeBeans.forEach {
                var allChosen = true
                it.cartList!!.forEach {
                    if (id == it.id) {
                        it.goodsChoice = false
                        allChosen = false
                    } else {
                        if (!it.goodsChoice) allChosen = false
                    }
                }
                it.goodsChoice = allChosen
            }
        }
        // Recounts the selection, updates select-all and refreshes the list after the flags
        // changed.
        changeCheckBoxState()
    }

    private fun changeCheckBoxState() {
        // Select-all follows the stores' own flags: true only when every store is marked, and also
        // true when storeBeans is empty.
        var allChecked = true
        var storeNum = 0
        var ordersNum = 0
        //改变全选的状态
        storeBeans.forEach {
            if (!it.goodsChoice) allChecked = false
            var storesIsCheck = false
            it.cartList!!.forEach {
                if (it.goodsChoice) {
                    ordersNum += 1
                    storesIsCheck = true
                }
            }
            // The store count instead counts stores with at least one chosen good, so a store with
            // 1 of 3 goods chosen adds 1 to 店铺数 while still clearing select-all.
            if (storesIsCheck) {
                storeNum += 1
            }
        }

        findViewById<CheckBox>(R.id.boxAll).isChecked = allChecked
        findViewById<TextView>(R.id.tvStoreNum).text = "店铺数：$storeNum"
        findViewById<TextView>(R.id.tvGoodsType).text = "商品种类：$ordersNum"
        deliveryOrderAdapter.notifyDataSetChanged()
    }

    //店铺项
    override fun choiceStoreItem(id: String, isBoolean: Boolean) {
        // Only the goods of the store whose shop_id matches id are changed; the recount in
        // changeCheckBoxState then sets boxAll again from the stores' flags.
        if (isBoolean) {
            storeBeans.forEach {
                if (it.shop_id == id) {
                    it.cartList!!.forEach {
                        it.goodsChoice = true
                    }
                }
            }
        } else {
            findViewById<CheckBox>(R.id.boxAll).isChecked = false
            storeBeans.forEach {
                if (it.shop_id == id) {
                    it.cartList!!.forEach {
                        it.goodsChoice = false
                    }
                }
            }
        }
        changeCheckBoxState()
    }
}
