/*
 * Builds a vertical list of goods from data made on the spot, with no server call. initWidgets
 * fills goodsBeans first and then sets up rvGoods with a layout manager, a bottom-spacing
 * decoration and a GoodsSortAdapter that wraps that same list.
 */
package com.ralralor.warehouse.fragment.order

import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.GoodsSortAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.bean.GoodsBean
import com.ralralor.warehouse.utils.Utils
import kotlinx.android.synthetic.main.fragment_order_sort.*

/**
 * Shows a fixed sample list of goods for sorting.
 */
class GoodsFragment : CfzBaseFragment() {

    lateinit var goodsAdapter: GoodsSortAdapter
    // The adapter gets this list itself, not a copy. Each call to initWidgets adds five more
    // entries to it, so two calls would leave ten.
    var goodsBeans = ArrayList<GoodsBean>()
    override fun bindLayout(): Int {
        return R.layout.fragment_order_sort
    }

    override fun initWidgets() {
        super.initWidgets()

        // Adds five sample goods with ids "1" to "5", matching numbered names and a stock of 100
        // each.
        for (i in 0..4) {
            goodsBeans.add(GoodsBean().apply {
                goodsId = (i + 1).toString()
                goodsName = "鸡蛋" + (i + 1)
                goodsWarehouseNum = 100
            })
        }

        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvGoods.layoutManager = layoutManager
        // Each row gets bottom spacing, sized by Utils.dip2px from the value 10.
        rvGoods.addItemDecoration(
            SpaceItemDecorationBottom(
                Utils.dip2px(
                    mContext!!,
                    10
                )
            )
        )

        // The adapter is created after the loop, so the first layout already shows all five rows.
        goodsAdapter = GoodsSortAdapter(mContext!!, goodsBeans)
        rvGoods.adapter = goodsAdapter
    }
}
