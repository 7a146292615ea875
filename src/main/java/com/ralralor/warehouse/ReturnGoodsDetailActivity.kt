/*
 * Loads one return order by the id passed in the intent and fills a detail screen: header fields,
 * a colored status badge, a review section and a vertical goods list. initWidgets starts the GET
 * request and sets up the RecyclerView. The success callback parses the JSON with Gson, writes the
 * header views, refills goodsLists and notifies goodsAdapter. Both callbacks do nothing once the
 * activity is finishing.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.GoodsReturnListAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.returngoods.ReturnDetailRequest
import com.ralralor.warehouse.http.returngoods.ReturnDetailResult
import com.ralralor.warehouse.http.returngoods.ReturnListRecordGoods
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson

class ReturnGoodsDetailActivity : CfzBaseActivity() {
    lateinit var goodsAdapter: GoodsReturnListAdapter

    /**
     * Cleared and refilled in place on each response, never reassigned, before goodsAdapter is
     * notified.
     */
    var goodsLists = arrayListOf<ReturnListRecordGoods>()

    private fun initTitle() {
        click(findViewById(R.id.ivBack))
        findViewById<TextView>(R.id.tvTitle).text = "订单详情"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // A missing "id" extra becomes the text "null" through Kotlin's nullable toString, and
        // that text is sent as the id.
        returnGoodsDetail(intent.getStringExtra("id").toString())
        goodsAdapter = GoodsReturnListAdapter(this, goodsLists)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(this, 10)
            )
        )
        findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsAdapter
        findViewById<RecyclerView>(R.id.rvGoods).isNestedScrollingEnabled = false
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
        }
    }

    /*退货详情*/
    private fun returnGoodsDetail(id: String) {
        val request = ReturnDetailRequest()
        request.id = id
        http {
            // The same request parameters go onto the URL through HttpUtil.appendUrl and also into
            // body, for a GET call.
            url = HttpUtil.appendUrl(ServiceUrl.queryReturnOrderByIdUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Skips every view update if the response arrives after the activity has started
                // finishing.
                if (!isFinishing) {
                    Log.e("退货详情", it)
                    val result = Gson().fromJson(it, ReturnDetailResult::class.java).result
                    // The list is cleared before the null check on result. A null result therefore
                    // still ends with an empty list after notifyDataSetChanged, while the header
                    // views keep their layout text.
                    goodsLists.clear()
                    result?.let {
                        findViewById<TextView>(R.id.tvOrderId).text = it.returnNo
                        findViewById<TextView>(R.id.tvOrderTime).text = it.createTime
                        findViewById<TextView>(R.id.tvStore).text = it.shopName
                        // stripTrailingZeros followed by toPlainString drops trailing zeros
                        // without switching to scientific notation. For example, 12.50 becomes
                        // "12.5元", and 100.00 becomes "100元" rather than "1E+2元".
                        findViewById<TextView>(R.id.tvLossMoney).text = "${
                            it.sumMoney.stripTrailingZeros().toPlainString()
                        }元"
                        findViewById<TextView>(R.id.tvLossPeople).text = it.createName
                        // checkStatus 0 shows the red badge and hides clCheck, and 1 shows the
                        // green badge. Any other value, say 2, takes the gray branch. Every
                        // nonzero status shows clCheck with the check time, person and remark.
                        if (it.checkStatus == 0) {
                            //待审核
                            findViewById<TextView>(R.id.tvOrderState).text = "待审核"
                            findViewById<TextView>(R.id.tvOrderState).setTextColor(
                                ContextCompat.getColor(
                                    this@ReturnGoodsDetailActivity,
                                    R.color.red_main
                                )
                            )
                            findViewById<TextView>(R.id.tvOrderState).background =
                                ContextCompat.getDrawable(this@ReturnGoodsDetailActivity, R.drawable.bg_pink_10)
                            findViewById<ConstraintLayout>(R.id.clCheck).visibility = View.GONE
                        } else {
                            if (it.checkStatus == 1) {
                                //审核通过
                                findViewById<TextView>(R.id.tvOrderState).text = "审核通过"
                                findViewById<TextView>(R.id.tvOrderState).setTextColor(
                                    ContextCompat.getColor(
                                        this@ReturnGoodsDetailActivity,
                                        R.color.green
                                    )
                                )
                                findViewById<TextView>(R.id.tvOrderState).background =
                                    ContextCompat.getDrawable(this@ReturnGoodsDetailActivity, R.drawable.bg_green_10)
                            } else {
                                //审核不通过
                                findViewById<TextView>(R.id.tvOrderState).text = "审核不通过"
                                findViewById<TextView>(R.id.tvOrderState).setTextColor(
                                    ContextCompat.getColor(
                                        this@ReturnGoodsDetailActivity,
                                        R.color.gray_33
                                    )
                                )
                                findViewById<TextView>(R.id.tvOrderState).background =
                                    ContextCompat.getDrawable(this@ReturnGoodsDetailActivity, R.drawable.bg_gray_10)
                            }
                            findViewById<ConstraintLayout>(R.id.clCheck).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvCheckTime).text = it.checkTime
                            findViewById<TextView>(R.id.tvCheckPeople).text = it.checkPerson
                            findViewById<TextView>(R.id.tvCheckRemark).text = it.checkRemark
                        }

                        // A null goodsList adds nothing, so the list stays empty.
                        it.goodsList?.let { goods ->
                            goodsLists.addAll(goods)
                        }
                    }
                    // Runs whether or not result was null, so the RecyclerView always reflects the
                    // clear above.
                    goodsAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    // Errors are passed to HttpUtil.errorLogic with this activity as context,
                    // again only while the activity is not finishing.
                    HttpUtil.errorLogic(this@ReturnGoodsDetailActivity, it)
                }
            }
        }
    }

    override fun bindLayout() = R.layout.activity_return_goods_detail
}
