/*
 * Shows stock records in a list where each row has a type badge, an order number, an in-stock time
 * and a nested vertical list of that record's goods drawn by GoodsDifferentAdapter. Each view
 * holder owns its own goods list and inner adapter. On each bind the list is refilled from the
 * record, and the inner adapter is either built on the first bind or refreshed on later ones.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.warehouse.GetStockRecord
import com.ralralor.warehouse.http.warehouse.GetStockRecordGoods
import com.ralralor.warehouse.utils.Utils

class WarehouseDifferenceAdapter(private val mContext: Context, private val orders: List<GetStockRecord>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_warehouse_difference, parent, false)
        return OrderGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as OrderGoodsViewHolder
        val order = orders[position]
        // The holder is reused across positions, so the list is cleared before refilling. A record
        // with a null goodsList leaves it empty instead of showing the previous record's goods.
        itemHolder.goodBeans.clear()
        if (order.goodsList!=null){
            itemHolder.goodBeans.addAll(order.goodsList!!)
        }
        // Setup runs once per holder, so the 10 dp decoration is added only once and does not pile
        // up on later binds.
        if (itemHolder.goodsAdapter == null) {
            itemHolder.goodsAdapter = GoodsDifferentAdapter(mContext, itemHolder.goodBeans)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.VERTICAL
            itemHolder.rvGoods.layoutManager = manager
            itemHolder.rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext, 10)))
            itemHolder.rvGoods.adapter = itemHolder.goodsAdapter
        } else {
            itemHolder.goodsAdapter!!.notifyDataSetChanged()
        }
        // Forward taps on the inner goods list to the item itself
        itemHolder.rvGoods.setOnTouchListener(object : View.OnTouchListener {
            override
            fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    itemHolder.itemView.performClick()
                }
                // Returning false leaves the event unconsumed, so the inner list still handles it
                // and keeps scrolling.
                return false
            }
        })

        // Only the exact value "shop_order" gets the green badge. Any other orderType, null
        // included, gets the yellow one.
        if (order.orderType == "shop_order") { //店
            itemHolder.llType.setBackgroundResource(R.color.green)
            itemHolder.tvType.text = "店"
        } else {
            //仓
            itemHolder.llType.setBackgroundResource(R.color.yellow)
            itemHolder.tvType.text = "仓"
        }
        itemHolder.tvOrderId.text = String.format(mContext.resources.getString(R.string.order_id), order.warehouseNum)
        itemHolder.tvOrderTime.text = "入库时间："+order.instockTime
        itemHolder.tvOrderStore.text = "采购批次："+order.batchName
        itemHolder.tvOrderStore.visibility= View.GONE

    }

    override fun getItemCount(): Int {
        return orders.size
    }

    class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvType: TextView = view.findViewById(R.id.tvType)
        var llType: LinearLayout = view.findViewById(R.id.llType)
        var tvOrderId: TextView = view.findViewById(R.id.tvOrderId)
        var tvOrderTime: TextView = view.findViewById(R.id.tvOrderTime)
        var tvOrderStore: TextView = view.findViewById(R.id.tvOrderType)
        var rvGoods: RecyclerView = view.findViewById(R.id.rvGoods)

        /**
         * This adapter reads goodBeans directly, so that list must be changed in place, never
         * replaced.
         */
        var goodsAdapter: GoodsDifferentAdapter? = null
        var goodBeans: MutableList<GetStockRecordGoods> = mutableListOf()
    }
}
