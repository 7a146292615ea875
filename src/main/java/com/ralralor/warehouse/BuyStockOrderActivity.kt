/*
 * Shows the purchase-order cart: it loads the cart lines from the server into a list shared with
 * the RecyclerView adapter, tracks which lines are selected, and shows the selected kind count and
 * total quantity in the footer. After each load, checkAll(true) selects every line. The adapter
 * reports per-line selection and quantity edits back through choiceGoodsItem and changeGoodsNum.
 * Quantity edits, deletions and order submission each send one HTTP request. Each response handler
 * does its UI work only while the activity is not finishing.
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
import com.ralralor.warehouse.adapter.BuyStockOrderGoodsAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.buystock.AddShopCarResult
import com.ralralor.warehouse.http.buystock.AddStorePurchaseRequest
import com.ralralor.warehouse.http.buystock.AddStorePurchaseResult
import com.ralralor.warehouse.http.buystock.CarGoods
import com.ralralor.warehouse.http.buystock.CartListRequest
import com.ralralor.warehouse.http.buystock.CartListResult
import com.ralralor.warehouse.http.buystock.DeleteShoppingCartRequest
import com.ralralor.warehouse.http.buystock.DeleteShoppingCartResult
import com.ralralor.warehouse.http.buystock.UpdateShopCarRequest
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus
import pers.victor.ext.ActivityMgr

/**
 * Implements the adapter's OnItemChangeNumClick callbacks, so the adapter created in initWidgets
 * reports item toggles and quantity edits back to this activity.
 */
class BuyStockOrderActivity : CfzBaseActivity(), BuyStockOrderGoodsAdapter.OnItemChangeNumClick {
    lateinit var buyStockOrderAdapter: BuyStockOrderGoodsAdapter
    /**
     * Time in milliseconds of the last quantity update that changeGoodsNum let through, used with
     * lastChange for its 500 ms repeat check.
     */
    private var lastClickTime = 0L
    /**
     * Key of the last quantity update sent, built as "<cart id>=<quantity>", for example "17=3".
     */
    private var lastChange = ""

    /**
     * The same list object is handed to the adapter, so shopCar clears and refills it in place
     * rather than replacing it, and the adapter keeps seeing the current data.
     */
    var goodsBeans = arrayListOf<CarGoods>()
    /**
     * Currently selected lines whose purchaseCount values make up the footer totals. It is rebuilt
     * by checkAll and edited one item at a time by choiceGoodsItem.
     */
    var checkedGoodsBeans = arrayListOf<CarGoods>()

    override fun bindLayout(): Int {
        return R.layout.activity_buy_stock_order
    }

    /**
     * Sets the title, and wires the back arrow and the delete action through click(), so their
     * taps end up in onWidgetsClick.
     */
    private fun initTitle() {
        findViewById<TextView>(R.id.tvTitle).text = "进货单"
        click(findViewById<ImageView>(R.id.ivBack))
        findViewById<TextView>(R.id.tvDelete).visibility = View.VISIBLE
        click(findViewById<TextView>(R.id.tvDelete))
    }

    /**
     * Builds the vertical list with 10dp item spacing and attaches the adapter. A pull-to-refresh
     * reloads the whole cart; load-more is turned off because shopCar fetches the full list in one
     * request.
     */
    override fun initWidgets() {
        super.initWidgets()
        initTitle()

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvDelivery).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvDelivery).addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this,10)))

        buyStockOrderAdapter = BuyStockOrderGoodsAdapter(this, goodsBeans)
        findViewById<RecyclerView>(R.id.rvDelivery).adapter = buyStockOrderAdapter

        findViewById<SmartRefreshLayout>(R.id.refreshDelivery).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                shopCar()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshDelivery).setEnableLoadMore(false)

    }

    /**
     * Starts the first cart load once the widgets exist; shopCar needs buyStockOrderAdapter to be
     * initialised because it ends in checkAll.
     */
    override fun initData() {
        super.initData()
        shopCar()
    }

    override fun setListener() {
        super.setListener()
        click(findViewById<Button>(R.id.btnSure))

        // Reads the checkbox state after the tap has toggled it and applies it to every line, so a
        // tap selects or clears all of them.
        findViewById<CheckBox>(R.id.boxAll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkAll(findViewById<CheckBox>(R.id.boxAll).isChecked)
            }
        })

    }

    /**
     * Dispatches taps on the submit button, the back arrow and the delete action, all registered
     * through click().
     */
    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.btnSure -> {
                if (checkedGoodsBeans.size > 0) {
                    // Joins the selected cart ids with commas. The size check above ensures at
                    // least one id, so the substring below only drops the trailing comma: ids 5
                    // and 9 give "5,9," and then "5,9".
                    var carGoodsIds = ""
                    for (goodsBean in checkedGoodsBeans) {
                        carGoodsIds = carGoodsIds + "${goodsBean.id},"
                    }
                    carGoodsIds = carGoodsIds.substring(0, carGoodsIds.length - 1)
                    addStorePurchase(carGoodsIds)
                } else {
                    Utils.myToast("请选择商品")
                }
            }
            R.id.ivBack -> {
                finish()
            }
            R.id.tvDelete -> {
                // Deletion is based on each bean's goodsChoice flag rather than on
                // checkedGoodsBeans. The confirmation dialog reports its choice as "ok" or "no",
                // and any other value is ignored.
                val chooseGoodsBeans = arrayListOf<CarGoods>()
                for (goodsBean in goodsBeans) {
                    if (goodsBean.goodsChoice) {
                        chooseGoodsBeans.add(goodsBean)
                    }
                }
                if (chooseGoodsBeans.size > 0) {
                    OkAndCancelDialog(this, "确定要删除这${chooseGoodsBeans.size}件商品吗？") {
                        when (it) {
                            "ok" -> {
                                Log.e("ok", it)

                                var delGoodsIds = ""
                                for (chooseGoodsBean in chooseGoodsBeans) {
                                    delGoodsIds = delGoodsIds + "${chooseGoodsBean.id},"
                                }

                                delGoodsIds = delGoodsIds.substring(0, delGoodsIds.length - 1)
                                Log.e("删除的商品", delGoodsIds)
                                delShopCar(delGoodsIds)
                            }
                            "no" -> {
                                Log.e("no", it)
                            }
                        }
                    }.show()
                } else {
                    Utils.myToast("请选择需要删除的商品")
                }
            }
        }
    }

    /**
     * Submits the selected cart lines as a new purchase order, posting the comma-separated id
     * string.
     */
    private fun addStorePurchase(carIds: String) {
        showLoadingDialog(false, "加载中...")

        val addStorePurchaseRequest = AddStorePurchaseRequest()
        addStorePurchaseRequest.ids = carIds

        http {
            url = ServiceUrl.addStorePurchaseUrl
            httpType = HttpType.POST
            body = addStorePurchaseRequest.parameters
            success {
                // The response can arrive after the screen has started finishing, so the dialog
                // and toast are skipped in that case.
                if (!this@BuyStockOrderActivity.isFinishing) {
                    dismissLoadingDialog()
                    Log.e("进货单-新增进货单", it)
                    val addStorePurchaseResult = Gson().fromJson(it, AddStorePurchaseResult::class.java)
                    Utils.myToast(addStorePurchaseResult.message)

                    // After a successful submit, ActivityMgr finishes every activity except
                    // MainNewActivity, and a fresh BuyStockActivity is opened.
                    ActivityMgr.finishExcept(MainNewActivity::class)
                    startActivity(Intent(this@BuyStockOrderActivity, BuyStockActivity::class.java))

                }
            }
            fail {
                if (!this@BuyStockOrderActivity.isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@BuyStockOrderActivity, it)
                }
            }
        }
    }

    /**
     * Removes the given cart lines. The id parameters are sent both appended to the URL and as the
     * body of the DELETE request.
     */
    private fun delShopCar(carIds: String) {
        showLoadingDialog(true, "加载中...")

        val deleteShoppingCartRequest = DeleteShoppingCartRequest()
        deleteShoppingCartRequest.ids = carIds

        http {
            url = HttpUtil.appendUrl(ServiceUrl.deleteBuyStockCartUrl, deleteShoppingCartRequest.parameters)
            httpType = HttpType.DELETE
            body = deleteShoppingCartRequest.parameters
            success {
                if (!this@BuyStockOrderActivity.isFinishing) {
                    dismissLoadingDialog()
                    Log.e("进货单-删除商品", it)
                    val deleteShoppingCartResult = Gson().fromJson(it, DeleteShoppingCartResult::class.java)
                    Utils.myToast(deleteShoppingCartResult.message)

                    // Reloads the cart so the removed lines disappear, then posts an EventBus
                    // event so any subscriber to REFRESH_SHOP_CAR_BUY_STOCK can refresh its copy.
                    shopCar()

                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_SHOP_CAR_BUY_STOCK,true))
                }
            }
            fail {
                if (!this@BuyStockOrderActivity.isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@BuyStockOrderActivity, it)
                }
            }
        }
    }

    /**
     * Fetches the full cart. This is called on start, on pull-to-refresh, after a delete and after
     * a failed quantity update.
     */
    private fun shopCar() {
        showLoadingDialog(true, "加载中...")

        val shopCarRequest = CartListRequest()

        http {
            url = HttpUtil.appendUrl(ServiceUrl.buyStockCartListUrl, shopCarRequest.parameters)
            httpType = HttpType.GET
            body = shopCarRequest.parameters
            success {
                if (!this@BuyStockOrderActivity.isFinishing) {
                    dismissLoadingDialog()
                    // Ends the pull-to-refresh animation on both success and failure, so the
                    // spinner never stays stuck.
                    findViewById<SmartRefreshLayout>(R.id.refreshDelivery).finishRefresh()
                    Log.e("进货单", it)
                    val shopCarResult = Gson().fromJson(it, CartListResult::class.java)
                    val goodsList = shopCarResult.result
                    // A null result list is treated as an empty cart, which hides the goods area
                    // and shows the empty-state layout.
                    goodsBeans.clear()
                    if (null != goodsList) {
                        goodsBeans.addAll(goodsList)
                    }

                    if (goodsBeans.size > 0) {
                        findViewById<RelativeLayout>(R.id.rlGoods).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.rlGoods).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                    }
                    // Every reload selects all lines again, which resets checkedGoodsBeans and
                    // discards any earlier partial selection.
                    checkAll(true)
                }
            }
            fail {
                if (!this@BuyStockOrderActivity.isFinishing) {
                    dismissLoadingDialog()
                    findViewById<SmartRefreshLayout>(R.id.refreshDelivery).finishRefresh()
                    HttpUtil.errorLogic(this@BuyStockOrderActivity, it)
                }
            }
        }
    }

    /**
     * Sets goodsChoice on every bean, rebuilds checkedGoodsBeans as either all lines or none, and
     * sums purchaseCount only when selecting. Example: counts 2 and 1.50 sum to 3.50, which
     * displays as "3.5" after stripTrailingZeros.
     */
    fun checkAll(checked: Boolean) {
        var goodsNum = BigDecimal.ZERO
        checkedGoodsBeans.clear()
        for (goodsBean in goodsBeans) {
            goodsBean.goodsChoice = checked
            if (checked) {
                goodsNum = goodsNum.add(goodsBean.purchaseCount)
            }
        }
        if (checked) {
            checkedGoodsBeans.addAll(goodsBeans)
            findViewById<TextView>(R.id.tvGoodsType).text = "商品种类：${checkedGoodsBeans.size}"

        } else {
            findViewById<TextView>(R.id.tvGoodsType).text = "商品种类：0"
        }

        findViewById<TextView>(R.id.tvGoodsTotal).text = "进货量：${goodsNum.stripTrailingZeros().toPlainString()}"
        // Keeps the select-all box in step even when this is called from shopCar rather than from
        // the box itself.
        findViewById<CheckBox>(R.id.boxAll).isChecked = checked

        // Redraws every row so each one reflects the goodsChoice flag just set.
        buyStockOrderAdapter.notifyDataSetChanged()
    }

    /**
     * Only a repeat of the change just sent is dropped by this check, so every new quantity reaches
     * the server.
     */
    override fun changeGoodsNum(carGoods: CarGoods, num: BigDecimal) {
        // Ignore the same quantity change arriving again within 500 ms of the last one
        if (System.currentTimeMillis() - lastClickTime > 500 || lastChange != "${carGoods.id}=$num") {
            lastClickTime = System.currentTimeMillis()
            lastChange = "${carGoods.id}=$num"
            updateShopCar(carGoods.id, num.toString())
        }
    }

    /**
     * Sends the new quantity for one cart line as a PUT request with the line id and the count as
     * a string.
     */
    private fun updateShopCar(
        id: String,
        purchaseNum: String
    ) {
        val shopCarRequest = UpdateShopCarRequest()
        shopCarRequest.id = id
        shopCarRequest.purchaseCount = purchaseNum

        showLoadingDialog(true, "加载中...")
        http {
            url = ServiceUrl.updateBuyStockCartUrl
            httpType = HttpType.PUT
            body = shopCarRequest.parameters
            success {
                if (!this@BuyStockOrderActivity.isFinishing) {
                    dismissLoadingDialog()
                    Log.e("进货单-修改商品", it)
                    val addShopCarResult = Gson().fromJson(it, AddShopCarResult::class.java)
                    Utils.myToast(addShopCarResult.message)
                    // Recomputes the footer from the purchaseCount values the checked beans hold
                    // right now. This request does not change those values itself.
                    var goodsNum = BigDecimal.ZERO
                    findViewById<TextView>(R.id.tvGoodsType).text = "商品种类：${checkedGoodsBeans.size}"
                    for (goodsBean in checkedGoodsBeans) {
                        goodsNum = goodsNum.add(goodsBean.purchaseCount)
                    }
                    findViewById<TextView>(R.id.tvGoodsTotal).text = "进货量：${goodsNum.stripTrailingZeros().toPlainString()}"

                }
            }
            fail {
                if (!this@BuyStockOrderActivity.isFinishing) {
                    dismissLoadingDialog()
                    // On failure the whole cart is reloaded from the server, so the list reflects
                    // the stored quantities again. That reload also reselects every line.
                    shopCar()
                    HttpUtil.errorLogic(this@BuyStockOrderActivity, it)
                }
            }
        }
    }

    /**
     * Called by the adapter when a single line is toggled. It matches lines by goodsId, not by
     * cart id, when adding to or removing from checkedGoodsBeans.
     */
    override fun choiceGoodsItem(id: String, isBoolean: Boolean) {
        if (isBoolean) {
            for (goodsBean in goodsBeans) {
                if (goodsBean.goodsId == id) {
                    checkedGoodsBeans.add(goodsBean)
                }
            }
        } else {
            findViewById<CheckBox>(R.id.boxAll).isChecked = false
            checkedGoodsBeans.removeIf { it.goodsId == id }

        }

        // The select-all box ends up checked only when the selected count equals the full list
        // size, whichever branch ran above.
        findViewById<CheckBox>(R.id.boxAll).isChecked = goodsBeans.size == checkedGoodsBeans.size
        var goodsNum = BigDecimal.ZERO
        // Recomputes both footer values from scratch over the current selection instead of
        // adjusting the previous totals.
        findViewById<TextView>(R.id.tvGoodsType).text = "商品种类：${checkedGoodsBeans.size}"
        for (goodsBean in checkedGoodsBeans) {
            goodsNum = goodsNum.add(goodsBean.purchaseCount)
        }
        findViewById<TextView>(R.id.tvGoodsTotal).text = "进货量：${goodsNum.stripTrailingZeros().toPlainString()}"

    }
}
