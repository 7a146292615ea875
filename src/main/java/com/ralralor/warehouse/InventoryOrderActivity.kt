/*
 * Shows the items in an inventory count cart, lets the user select them, edit counted quantities,
 * delete some and submit the selected ones with a remark as an inventory order. initWidgets starts
 * shopCar, which refills goodsBeans, the list the adapter also holds, and then selects everything
 * through checkAll. Adapter callbacks (changeNum, choiceItem) either call the server or change
 * checkedGoodsBeans, the selection that totals and submission read. Delete instead reads the
 * goodsChoice flag on each item. Every successful delete or quantity update reloads the list
 * through shopCar, which resets the selection to all items.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralralor.warehouse.adapter.InventoryOrderAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationInventory
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.inventory.CartList
import com.ralralor.warehouse.http.inventory.CartListRequest
import com.ralralor.warehouse.http.inventory.CartListResult
import com.ralralor.warehouse.http.inventory.DeleteCartRequest
import com.ralralor.warehouse.http.inventory.DeleteCartResult
import com.ralralor.warehouse.http.inventory.InventorySureRequest
import com.ralralor.warehouse.http.inventory.InventorySureResult
import com.ralralor.warehouse.http.inventory.UpdateCartRequest
import com.ralralor.warehouse.http.inventory.UpdateCartResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson

import java.math.BigDecimal
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_inventory_order.*

import org.greenrobot.eventbus.EventBus

import pers.victor.ext.ActivityMgr

//盘点单确认
class InventoryOrderActivity : CfzBaseActivity(), InventoryOrderAdapter.OnItemChangeNumClick {
    /**
     * Built over the same goodsBeans instance, so clearing and refilling goodsBeans and then
     * calling notifyDataSetChanged refreshes the rows without creating a new adapter.
     */
    lateinit var inventoryOrderAdapter: InventoryOrderAdapter
    /**
     * Time of the last accepted quantity change, used by changeNum to drop changes that arrive
     * within 500 ms.
     */
    private var lastClickTime: Long = 0
    /**
     * Overwritten from every list response.
     */
    var timestamp = 0L//购物车时间戳
    var goodsBeans = arrayListOf<CartList>()//商品列表
    /**
     * Drives the summary totals and the ids sent on submit; the delete button reads goodsChoice
     * flags on goodsBeans instead.
     */
    var checkedGoodsBeans = arrayListOf<CartList>()//选中的商品对象列表
    private val sdf = SimpleDateFormat("yyyy-MM-dd")

    override fun bindLayout(): Int {
        return R.layout.activity_inventory_order
    }

    /**
     * 初始化title
     */
    private fun initTitle() {
        tvTitle.text = "盘点单确认"
        click(ivBack)
        tvDelete.visibility = View.VISIBLE
        click(tvDelete)
    }

    override fun initWidgets() {
        super.initWidgets()

        initTitle()

        //请求列表
        shopCar()
        rvInventory.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // Spacing of 12 dp between rows, converted to pixels.
        rvInventory.addItemDecoration(SpaceItemDecorationInventory(Utils.dip2px(this, 12)))
        inventoryOrderAdapter = InventoryOrderAdapter(this, goodsBeans)
        rvInventory.adapter = inventoryOrderAdapter
        // Pull to refresh reloads the whole list, which also selects all items again.
        refreshPurchase.setOnRefreshListener {
            shopCar()
        }
        refreshPurchase.setEnableLoadMore(false)//禁止使用加载更多
    }

    override fun setListener() {
        super.setListener()

        //全选
        boxAll.setOnClickListener {
            // The click has already toggled the box, so isChecked is the new state to apply to
            // every item.
            checkAll(boxAll.isChecked)
        }
        click(btnSure)
    }

    /**
     * [checked]为true表全部选中，为false表全部未选中
     *点击全选后的方法
     */
    fun checkAll(checked: Boolean) {
        //原库存
        var total = BigDecimal.ZERO
        //盘点库存
        var inventoryStock = BigDecimal.ZERO
        // Cleared first so repeated calls never leave duplicate entries in the selection.
        checkedGoodsBeans.clear()
        // Example: stocks 10 and 5.50 with counts 8 and 6 give totals 15.50 and 14; when
        // unchecking, both totals stay zero.
        for (i in goodsBeans) {
            i.goodsChoice = checked
            //求和计算
            if (checked) {
                total = total.add(i.stock)
                inventoryStock = inventoryStock.add(i.inventoryCount)
            }
        }

        if (checked) {
            //选中商品对象添加列表
            checkedGoodsBeans.addAll(goodsBeans)
            tvGoodsType.text = "商品种类：" + checkedGoodsBeans.size.toString()
        } else {
            tvGoodsType.text = "商品种类：0"
        }
        // stripTrailingZeros turns 15.50 into 15.5, and toPlainString keeps 100 from showing as
        // 1E+2 after stripping.
        tvGoodsTotal.text = "原库存：" + total.stripTrailingZeros().toPlainString()
        tvInventoryStock.text = "盘点库存：" + inventoryStock.stripTrailingZeros().toPlainString()
        inventoryOrderAdapter.notifyDataSetChanged()
    }


    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvDelete -> {
                //多选删除
                val deleteGoods = arrayListOf<CartList>()
                // Deletion collects items by their goodsChoice flag, not from checkedGoodsBeans.
                for (i in goodsBeans) {
                    if (i.goodsChoice) {
                        deleteGoods.add(i)
                    }
                }
                if (deleteGoods.size > 0) {
                    // Only the "ok" answer deletes; "no" and any other value just close the dialog
                    // without changes.
                    OkAndCancelDialog(this, "确定要删除这${deleteGoods.size}件商品吗？", { callback ->
                        when (callback) {
                            "ok" -> {
                                Log.e("ok",callback)
                                //删除数据处理
                                var ids = ""
                                for (i in deleteGoods) {
                                    ids += i.id + ","
                                }
                                // Removes the trailing comma, so ids a and b become "a,b".
                                // deleteGoods is non-empty here, so there is always a comma to
                                // remove.
                                ids = ids.substring(0, ids.length - 1)
                                Log.e("删除的商品", ids)
                                delShopCar(ids)
                            }
                            "no" -> {
                                Log.e("no",callback)
                            }
                            else -> {
                            }
                        }
                    }).show()
                } else {
                    Utils.myToast("请选择需要删除的商品")
                }

            }
            R.id.btnSure -> {
                //确定
                // 判断是否选中了商品
                if (checkedGoodsBeans.size <= 0) {
                    Utils.myToast("请选择商品")
                    return
                }

                //生成订单
                var ids = ""
                for (i in checkedGoodsBeans) {
                    ids += i.id + ","
                }

                ids = ids.substring(0, ids.length - 1)
                // The remark is trimmed and may be empty.
                val remark = edtRemark.text.toString().trim()

                addInventoryOrder(ids, remark)
            }
        }
    }

    /**
     * 商品数量改变
     */
    override fun changeNum(carGoods: CartList, num: BigDecimal) {
        // Changes within 500 ms of the last accepted one are dropped, not queued. The first change
        // always passes because lastClickTime starts at 0.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            // The quantity is sent as BigDecimal text, so 3.50 goes out as "3.50".
            updateCart(carGoods.id, num.toString())
        }
    }

    /**
     * 选择盘点单单个商品
     */
    override fun choiceItem(id: String, isBoolean: Boolean) {
        // Every item in goodsBeans whose goodsId matches is appended. On deselection, every entry
        // with that goodsId is removed.
        if (isBoolean) {
            for (i in goodsBeans) {
                if (i.goodsId == id) {
                    checkedGoodsBeans.add(i)
                }
            }

        } else {
            boxAll.isChecked = false
            checkedGoodsBeans.removeIf { it.goodsId == id }
        }
        // The select-all box follows the list sizes: three items with three selected checks it.
        boxAll.isChecked = goodsBeans.size == checkedGoodsBeans.size

        // Totals are rebuilt from scratch over the current selection, as in checkAll.
        var total = BigDecimal.ZERO
        //盘点库存
        var inventoryStock = BigDecimal.ZERO

        tvGoodsType.text = "商品种类：" + checkedGoodsBeans.size.toString()
        for (i in checkedGoodsBeans) {
            total = total.add(i.stock)
            inventoryStock = inventoryStock.add(i.inventoryCount)
        }
        tvGoodsTotal.text = "原库存：" + total.stripTrailingZeros().toPlainString()
        tvInventoryStock.text = "盘点库存：" + inventoryStock.stripTrailingZeros().toPlainString()
    }

    /**
     * 获取盘点列表
     */
    fun shopCar() {
        // Each callback below dismisses this dialog and ends the refresh animation.
        showLoadingDialog(true, "加载中...")
        //请求购物车列表
        val request = CartListRequest()

        http {
            url = HttpUtil.appendUrl(
                ServiceUrl.queryShoppingStoreCartList,
                request.parameters
            )
            httpType = HttpType.GET
            body = request.parameters

            success {
                // Skips all UI work once the activity is finishing.
                if (!isFinishing) {
                    dismissLoadingDialog()
                    refreshPurchase.finishRefresh()
                    Log.e("盘点单", it)

                    val result = Gson().fromJson(it, CartListResult::class.java)
                    timestamp = result.timestamp
                    goodsBeans.clear()
                    // A null result is treated as an empty list, which shows llNothing instead of
                    // rlGoods.
                    if (result.result != null) {
                        goodsBeans.addAll(result.result!!)
                    }

                    if (goodsBeans.size > 0) {
                        rlGoods.visibility = View.VISIBLE
                        llNothing.visibility = View.GONE
                    } else {
                        rlGoods.visibility = View.GONE
                        llNothing.visibility = View.VISIBLE
                    }

                    inventoryOrderAdapter.notifyDataSetChanged()
                    // Each successful load selects every item and recomputes the totals, replacing
                    // any manual selection.
                    checkAll(true)
                    boxAll.isChecked = true
                }
            }

            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    refreshPurchase.finishRefresh()
                    // Error display is delegated to HttpUtil with this activity as context.
                    HttpUtil.errorLogic(this@InventoryOrderActivity, it)

                }
            }
        }
    }

    /**
     * 删除盘点单中的商品
     */
    private fun delShopCar(carIds: String) {
        showLoadingDialog(true, "加载中...")

        val request =
            DeleteCartRequest().apply {
                // Comma-joined cart ids built in onWidgetsClick.
                ids = carIds
            }

        http {
            // The parameters go into the URL and are also set as the body.
            url = HttpUtil.appendUrl(ServiceUrl.deleteShoppingStoreCart, request.parameters)
            httpType = HttpType.DELETE
            body = request.parameters

            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("盘点单-删除商品", it)

                    val result = Gson().fromJson(it, DeleteCartResult::class.java)
                    Utils.myToast(result.message)
                    // Reloads the list, which also reselects all remaining items.
                    shopCar()

                    //刷新购物车总数
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_INVENTORY_SHOP_CAR, true))
                }
            }

            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@InventoryOrderActivity, it)
                }
            }
        }
    }

    /**
     * 修改盘点单中商品库存数量
     */
    private fun updateCart(relationId: String, purchaseNum: String) {
        //修改购物车内商品对应的数量
        val request =
            UpdateCartRequest().apply {
                // Cart entry id from changeNum, not the goodsId used by choiceItem.
                id = relationId
                inventoryCount = purchaseNum
            }

        showLoadingDialog(true, "加载中...")

        http {
            url = ServiceUrl.updateShoppingStoreCart
            httpType = HttpType.POST
            body = request.parameters

            success {
                if (!isFinishing) {
                    dismissLoadingDialog()

                    Log.e("盘点单-修改商品", it)
                    val result = Gson().fromJson(it, UpdateCartResult::class.java)
                    Utils.myToast(result.message)

                    //原库存与盘点库存
                    var total = BigDecimal.ZERO
                    var inventoryStock = BigDecimal.ZERO
                    tvGoodsType.text = "商品种类：" + checkedGoodsBeans.size.toString()
                    for (i in checkedGoodsBeans) {
                        total = total.add(i.stock)
                        inventoryStock = inventoryStock.add(i.inventoryCount)
                    }
                    tvGoodsTotal.text = "原库存：" + total.stripTrailingZeros().toPlainString()
                    tvInventoryStock.text = "盘点库存：" + inventoryStock.stripTrailingZeros().toPlainString()

                    // Posts the same refresh event as a delete.
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_INVENTORY_SHOP_CAR, true))

                    shopCar()
                }
            }

            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@InventoryOrderActivity, it)
                }
            }
        }
    }

    /**
     * 添加盘点单
     */
    private fun addInventoryOrder(carIds: String, remark: String) {
        val request =
            InventorySureRequest().apply {
                ids = carIds
                this.remark = remark
            }

        showLoadingDialog(false, "加载中...")

        http {
            // Sends the selected cart ids and the remark as the POST body.
            url = ServiceUrl.addInventoryStore
            httpType = HttpType.POST
            body = request.parameters

            success {
                if (!isFinishing) {
                    dismissLoadingDialog()

                    Log.e("盘点单-新增盘点单", it)
                    val result = Gson().fromJson(it, InventorySureResult::class.java)

                    // On success, ActivityMgr.finishExcept is called with MainNewActivity, and
                    // then the history screen is started from this activity.
                    ActivityMgr.finishExcept(MainNewActivity::class)
                    startActivity(Intent(this@InventoryOrderActivity, InventoryHistoryActivity::class.java))
                }
            }

            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@InventoryOrderActivity, it)
                }
            }
        }
    }

}
