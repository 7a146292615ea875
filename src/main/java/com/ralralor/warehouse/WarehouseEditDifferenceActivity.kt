/*
 * Lets the user enter an actual quantity for each goods line of a stock-in order and submit them
 * as a difference adjustment. On start it reads the order id from the launching intent, fetches
 * the order detail, and turns each returned goods entry into a GoodsEditBean in goodsBeans, which
 * the list adapter shows. The adapter reports edits through changeRealNum, which writes the typed
 * quantity into the matching bean. The submit button rejects blank quantities, asks for
 * confirmation, then posts every bean's id and quantity; on success it broadcasts a refresh event
 * and closes.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralralor.warehouse.adapter.GoodsEditDifferentAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.warehouse.GoodsEditBean
import com.ralralor.warehouse.http.warehouse.InStockDifferBean
import com.ralralor.warehouse.http.warehouse.InStockDifferRequest
import com.ralralor.warehouse.http.warehouse.InStockDifferResult
import com.ralralor.warehouse.http.warehouse.StockDetailRequest
import com.ralralor.warehouse.http.warehouse.StockDetailResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_warehouse_edit_difference.*

import org.greenrobot.eventbus.EventBus

class WarehouseEditDifferenceActivity : CfzBaseActivity(), GoodsEditDifferentAdapter.OnItemEdit {
    /**
     * Built in initWidgets; the detail response calls notifyDataSetChanged on it, so it must exist
     * before that response arrives.
     */
    lateinit var goodsEditDifferenceAdapter: GoodsEditDifferentAdapter
    var orderId = ""
    /**
     * The same list object is handed to the adapter and is only cleared and refilled, never
     * reassigned, before the adapter is notified.
     */
    var goodsBeans = arrayListOf<GoodsEditBean>()
    override fun bindLayout(): Int {
        return R.layout.activity_warehouse_edit_difference
    }

    private fun initTitle() {
        click(findViewById(R.id.ivBack))
        findViewById<TextView>(R.id.tvTitle).text = "差异调整"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // Read here so that getStockDetail, started from initData, can send it as the order id.
        orderId = intent.getStringExtra("id").toString()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = layoutManager
        // Spacing between rows is 10 dp, converted to pixels for the current screen density.
        rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))
        goodsEditDifferenceAdapter = GoodsEditDifferentAdapter(this, goodsBeans)
        rvGoods.adapter = goodsEditDifferenceAdapter
    }

    override fun initData() {
        super.initData()
        getStockDetail()
    }

    override fun setListener() {
        super.setListener()
        click(btnWareHouse)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.btnWareHouse -> {
                // Validation stops at the first bean whose entered quantity is an empty string: it
                // toasts that goods name and returns, so no dialog is shown and nothing is sent.
                for (bean in goodsBeans) {
                    if (bean.goodsRealNum == "") {
                        Utils.myToast(bean.goodsName + "的数量不能为空")
                        return
                    }
                }
                OkAndCancelDialog(this, "是否提交本次差异调整？") {
                    // Only the "ok" answer submits; "no" does nothing, so the screen stays open
                    // for further edits.
                    when (it) {
                        "ok" -> {
                            inStockDiffer()
                        }
                        "no" -> {

                        }
                    }
                }.show()
            }
        }
    }

    /**
     * s is compared with goodsId, so every bean with that id receives num; other beans keep their
     * value. Each bean is logged on each call.
     */
    override fun changeRealNum(s: String, num: String) {
        for (bean in goodsBeans) {
            if (s == bean.goodsId) {
                bean.goodsRealNum = num
            }
            Log.e("统计", bean.goodsName + "-----" + bean.goodsRealNum)
        }
    }

    /**
     * 获取入库订单详情
     */
    private fun getStockDetail() {
        Log.e("仓库入库", "订单详情")
        val map = StockDetailRequest()
        map.id = orderId
        http {
            url = HttpUtil.appendUrl(ServiceUrl.orderDetailUrl, map.getParameters())
            httpType = HttpType.GET
            body = map.getParameters()
            success {
                // Drops the response if the activity is already finishing, so no views are touched
                // after the screen is closing.
                if (!isFinishing) {
                    val result = Gson().fromJson(it, StockDetailResult::class.java)
                    if (result.result != null) {
                        val list = result.result?.goodsList
                        // Runs only when the response has a result object; a null result leaves
                        // the current list untouched.
                        goodsBeans.clear()
                        if (list != null) {
                            for (goodsListBean in list) {
                                //商品列表
                                val goodsBean =
                                    GoodsEditBean()
                                goodsBean.goodsId =
                                    goodsListBean.id
                                goodsBean.goodsName =
                                    goodsListBean.goodsName
                                goodsBean.goodsImg =
                                    goodsListBean.image
                                goodsBean.goodsUnit =
                                    goodsListBean.unit
                                if (goodsListBean.purchNum == null) {
                                    goodsBean.goodsNum =
                                        ""
                                } else {
                                    // Trailing zeros are removed and plain notation forced, so
                                    // 12.500 shows as 12.5 and 100.00 shows as 100 rather than
                                    // 1E+2.
                                    val num =
                                        goodsListBean.purchNum!!.stripTrailingZeros().toPlainString()
                                    goodsBean.goodsNum =
                                        num
                                }
                                goodsBeans.add(goodsBean)
                            }
                            // One full refresh after all rows are added, rather than a
                            // notification per row.
                            goodsEditDifferenceAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
                fail {
                    if (!isFinishing) {
                        HttpUtil.errorLogic(this@WarehouseEditDifferenceActivity, it)
                    }
                }
        }
    }

    /**
     * 提交差异调整
     */
    private fun inStockDiffer() {
        val map = InStockDifferRequest()
        map.id = orderId
        val goodsList = arrayListOf<InStockDifferBean>()
        // One InStockDifferBean per bean, in list order, carrying only the goods id and the
        // entered quantity; the ordered quantity goodsNum is not sent.
        for (bean in goodsBeans) {
            val differenceBean = InStockDifferBean()
            differenceBean.id = bean.goodsId
            differenceBean.realNum = bean.goodsRealNum
            goodsList.add(differenceBean)
        }
        map.goodsList = goodsList
        http {
            url = ServiceUrl.inStockDifferUrl
            httpType = HttpType.POST
            body = map.getParameters()
            success {
                if (!isFinishing) {
                    val result = Gson().fromJson(it, InStockDifferResult::class.java)
                    Utils.myToast(result.message)
                    // Tells subscribers listening for REFRESH_WAREHOUSE_SORT to reload before this
                    // screen closes.
                    EventBus.getDefault()
                        .post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                    finish()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@WarehouseEditDifferenceActivity, it)
                    // After the shared error handling, error code 502 is still treated like
                    // completion: the same refresh event is posted and the screen closes. Any
                    // other error code keeps the screen open with the entered quantities.
                    if (it.errorCode == 502) {
                        EventBus.getDefault()
                            .post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                        finish()
                    }
                }
            }
        }
    }
}
