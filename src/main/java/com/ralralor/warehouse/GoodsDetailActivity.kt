/*
 * Shows one purchase's goods: its name, total quantity with unit, image, and a vertical list of
 * per-store quantities. initWidgets reads the "id" extra from the launching intent. Each onResume
 * then sends a GET for that id, so the data reloads whenever the screen comes back to the
 * foreground. The success callback parses the JSON with Gson and writes to the views and to
 * goodsStoreBeans, the list given to GoodsStoreNumAdapter, then notifies the adapter. Both
 * callbacks do nothing once the activity is finishing.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.ralralor.warehouse.adapter.GoodsStoreNumAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.purchase.PurchaseInfo
import com.ralralor.warehouse.http.purchase.PurchaseInfoRequest
import com.ralralor.warehouse.http.purchase.PurchaseInfoResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_goods_detail.*

class GoodsDetailActivity : CfzBaseActivity() {
    lateinit var goodsStoreNumAdapter: GoodsStoreNumAdapter
    // The adapter is built from this list and it is later refilled in place with clear and addAll,
    // not replaced.
    var goodsStoreBeans = ArrayList<PurchaseInfo.PurchaseShopGoods>()
    var id = ""
    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "采购详情"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // The screen requires an "id" extra, and `!!` throws if it is absent.
        id = intent.getStringExtra("id")!!
        goodsStoreBeans = ArrayList()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvStore.layoutManager = layoutManager
        rvStore.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))
        goodsStoreNumAdapter = GoodsStoreNumAdapter(this, goodsStoreBeans)
        rvStore.adapter = goodsStoreNumAdapter
    }

    override fun bindLayout(): Int {
        return R.layout.activity_goods_detail
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when(v.id) {
            R.id.ivBack -> finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // Running the request here rather than once in initWidgets refreshes the data after
        // returning from other screens.
        getPurchaseInfo()
    }

    private fun getPurchaseInfo() {
        val request = PurchaseInfoRequest()
        request.id = id
        http {
            // The same parameters go into the query string through appendUrl and are also passed
            // as the body.
            url = HttpUtil.appendUrl(ServiceUrl.selectPurchaseInfoNew, request.parameters)
            httpType = HttpType.GET
            body = request.parameters

            success {
                if (!isFinishing) {
                    Log.e("采购详情:", it)

                    // `!!` makes a response without a result throw inside the callback.
                    val result = Gson().fromJson(it, PurchaseInfoResult::class.java).result!!
                    val goodsEntity = result.purchaseWarehouseGoodsEB

                    tvGoodsName.text = goodsEntity!!.goodsName
                    if (goodsEntity.allGoodsNum !=null) {
                        // stripTrailingZeros alone would turn 10.00 into 1E+1; toPlainString then
                        // gives "10", and 12.500 gives "12.5", before the unit is appended.
                        edtGoodsNum.text = goodsEntity.allGoodsNum.stripTrailingZeros()
                            .toPlainString() + goodsEntity.unit
                    }else {
                        edtGoodsNum.text = goodsEntity.allGoodsNum.toString() + goodsEntity.unit
                    }
                    // The image loads only when Utils.activityIsDestroy returns false. The URL is
                    // Utils.imageUrl followed by the goods' image path, with a placeholder shown
                    // until the image arrives.
                    if (!Utils.activityIsDestroy(this@GoodsDetailActivity)) {
                        Glide.with(this@GoodsDetailActivity).load(Utils.imageUrl + goodsEntity.image)
                            .placeholder(R.mipmap.icon_default_img)
                            .into(ivGoods)
                    }
                    rvStore.visibility = View.VISIBLE

                    val list = result.purchaseInfoList
                    // The old entries are cleared even when the new list is null, and the adapter is told either way.
                    goodsStoreBeans.clear()
                    list?.let {
                        goodsStoreBeans.addAll(it)
                    }
                    goodsStoreNumAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@GoodsDetailActivity, it)
                }
            }
        }
    }
}
