/*
 * Shows a batch-processing screen with a list of generated sample goods. initWidgets sets the
 * title, fills goodsBeans with sixteen GoodsBean entries (ids "0" to "15") and passes them to a
 * PurchaseAdapter. The adapter is shown in a vertical RecyclerView with a 10dp bottom gap between
 * items. onWidgetsClick closes the screen when the back icon is the clicked view.
 */
package com.ralralor.warehouse

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.adapter.PurchaseAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.bean.GoodsBean
import com.ralralor.warehouse.utils.Utils
import kotlinx.android.synthetic.main.activity_batch_processing.*

/**
 *批量处理
 */
class BatchProcessingActivity : CfzBaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_batch_processing
    }

    private fun initTitle() {
        tvTitle.text = "批量处理"

        click(ivBack)
    }

    lateinit var purchaseAdapter: PurchaseAdapter
    var goodsBeans: MutableList<GoodsBean>? = null

    override fun initWidgets() {
        super.initWidgets()
        initTitle()

        goodsBeans = ArrayList()
        for (index in 0..15) {
            val bean = GoodsBean()
            bean.goodsId = index.toString()
            bean.goodsName = "鸡蛋$index"
            // The purchase quantity alternates with the index's parity. An even index such as 2
            // gives 0*20+25 = 25, and an odd index such as 3 gives 1*20+25 = 45.
            bean.goodsPurchaseNum = index % 2 * 20 + 25
            goodsBeans?.add(bean)
        }

        rvOrder.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        rvOrder.addItemDecoration(SpaceItemDecorationBottom(Utils.dip2px(this, 10)))
        // goodsBeans was assigned a new list a few lines above, so the non-null assertion holds
        // here.
        purchaseAdapter = PurchaseAdapter(this, goodsBeans!!)
        rvOrder.adapter = purchaseAdapter
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            ivBack.id -> finish()
        }
    }
}
