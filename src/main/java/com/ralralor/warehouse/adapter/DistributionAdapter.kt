/*
 * Binds a list of delivery orders into cards, each with a nested vertical goods list drawn by
 * GoodsDistributionAdapter. onBindViewHolder refills the holder's goodBeans from the order, flags
 * each goods entry by whether orderType is "shop_order", and builds the inner list only on a
 * holder's first bind, later just notifying it. Checkbox taps write isCheck back onto the order
 * and hand it to callback, btnSure hands it to callback2, and a tap on the card or its goods list
 * opens a detail screen picked by orderType.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.DeliveryDetailActivity
import com.ralralor.warehouse.DistributionDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.deliver.DeliverListRecord
import com.ralralor.warehouse.http.store.ShopPurchaseListRecordGoods
import com.ralralor.warehouse.utils.Utils

/**
 * callback receives an order right after its isCheck changes; callback2 receives it when btnSure
 * is tapped.
 */
class DistributionAdapter(
    private var mContext: Context,
    private val orders: List<DeliverListRecord>, var callback: (DeliverListRecord) -> Unit, var callback2: (DeliverListRecord) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderGoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_distribution, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates OrderGoodsViewHolder.
        val holder = holder as OrderGoodsViewHolder
        val orderBean = orders[position]
        // Clearing first stops goods of an order previously bound to this recycled holder from
        // showing; a null goodsList leaves the inner list empty.
        holder.goodBeans.clear()
        orderBean.goodsList?.let {
            it.forEach { it.isShopOrder = (orderBean.orderType == "shop_order") }
            holder.goodBeans.addAll(it)
        }
        // The inner adapter keeps the same goodBeans list object, so on later binds
        // notifyDataSetChanged is enough; adding the decoration only here keeps the spacing from
        // stacking up on every rebind.
        if (holder.goodsStoreOrderAdapter == null) {
            holder.goodsStoreOrderAdapter = GoodsDistributionAdapter(mContext, holder.goodBeans)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = RecyclerView.VERTICAL
            holder.rvGoods.layoutManager = manager
            holder.rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext, 10)))
            holder.rvGoods.adapter = holder.goodsStoreOrderAdapter
        } else
            holder.goodsStoreOrderAdapter!!.notifyDataSetChanged()

        // Shop orders get one of two icons, by whether type is 2, and show sortingNo; every other
        // orderType gets a third icon and hides that row.
        if (orderBean.orderType == "shop_order") {
            if (orderBean.type == 2)
                holder.tvOrderStore.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext, R.mipmap.icon_order_make), null, null, null
                )
            else
                holder.tvOrderStore.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext, R.mipmap.icon_ding), null, null, null
                )
            holder.tvOrderSortId.visibility = View.VISIBLE
            holder.tvOrderSortId.text = "子订单号：${orderBean.sortingNo}"
        } else  {
            holder.tvOrderStore.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(mContext, R.mipmap.icon_pei), null, null, null
            )
            holder.tvOrderSortId.visibility = View.GONE
        }
        holder.tvOrderStore.text = "采购门店：${orderBean.shopName}"
        holder.tvOrderTime.text = "下单时间：${orderBean.purchaseTime}"
        holder.tvOrderId.text = "总订单号：${orderBean.purchaseNum}"
        // With deliveryStatus 0 the checkbox and btnSure are shown and person and time hidden; any
        // other value, such as 1, hides them and shows the assigned person and time instead.
        if (orderBean.deliveryStatus == 0) {
            holder.boxOrderStore.visibility = View.VISIBLE
            holder.btnSure.visibility = View.VISIBLE
            holder.tvOrderState.text = "未分配"
            holder.tvOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.yellow))
            holder.tvOrderState.background = ContextCompat.getDrawable(mContext, R.drawable.bg_yellow_10)
            holder.tvPeople.visibility = View.GONE
            holder.tvSortTime.visibility = View.GONE
        } else {
            holder.boxOrderStore.visibility = View.GONE
            holder.btnSure.visibility = View.GONE
            holder.tvOrderState.text = "已分配"
            holder.tvOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.gray_33))
            holder.tvOrderState.background = ContextCompat.getDrawable(mContext, R.drawable.bg_gray_10)
            holder.tvPeople.visibility = View.VISIBLE
            holder.tvSortTime.visibility = View.VISIBLE
            holder.tvPeople.text = "配送人员：${orderBean.deliveryPerson}"
            holder.tvSortTime.text = "分配时间：${orderBean.deliveryTime}"
        }
        // The check state lives on the order model, not the view, so a recycled holder shows the
        // right box; listeners are set again on each bind so they capture the current orderBean.
        holder.boxOrderStore.isChecked = orderBean.isCheck
        holder.llOrderStore.setOnClickListener {
            // A tap on the row outside the box toggles the box by hand before copying its state to
            // the order.
            holder.boxOrderStore.isChecked = !holder.boxOrderStore.isChecked
            orderBean.isCheck = holder.boxOrderStore.isChecked
            callback(orderBean)
        }
        holder.boxOrderStore.setOnClickListener {
            // By the time this listener runs the CheckBox has already toggled itself, so the order
            // only copies its new state.
            orderBean.isCheck = holder.boxOrderStore.isChecked
            callback(orderBean)
        }
        // Both detail screens receive the order id under the extra key "id".
        holder.itemView.setOnClickListener {
            if (orderBean.orderType == "shop_order") {
                val intent = Intent(mContext, DistributionDetailActivity::class.java)
                intent.putExtra("id", orderBean.id)
                mContext.startActivity(intent)
            } else {
                val intent = Intent(mContext, DeliveryDetailActivity::class.java)
                intent.putExtra("id", orderBean.id)
                mContext.startActivity(intent)
            }

        }
        // Taps on the nested goods list open the order like a tap on the item itself
        holder.rvGoods.setOnTouchListener( object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP)
                    holder.itemView.performClick()
                // Returning false leaves the event to the inner RecyclerView so it can still
                // scroll; any ACTION_UP, including the end of a scroll, also fires the card's
                // click.
                return false
            }
        })
        holder.btnSure.setOnClickListener {
            callback2(orderBean)
        }
    }

    override fun getItemCount(): Int {
        return orders.size
    }


    class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var llOrderStore = view.findViewById<LinearLayout>(R.id.llOrderStore)!!
        var boxOrderStore = view.findViewById<CheckBox>(R.id.boxOrderStore)!!
        var tvOrderStore = view.findViewById<TextView>(R.id.tvOrderStore)!!
        var rvGoods = view.findViewById<RecyclerView>(R.id.rvGoods)!!
        var tvOrderState = view.findViewById<TextView>(R.id.tvOrderState)!!
        var btnSure  = view.findViewById<Button>(R.id.btnSure)!!
        var tvOrderTime = view.findViewById<TextView>(R.id.tvOrderTime)!!
        var tvPeople = view.findViewById<TextView>(R.id.tvPeople)!!
        var tvOrderId = view.findViewById<TextView>(R.id.tvOrderId)!!
        var tvOrderSortId = view.findViewById<TextView>(R.id.tvOrderSortId)!!
        var tvSortTime = view.findViewById<TextView>(R.id.tvSortTime)!!
        /**
         * Stays null until the holder's first bind; goodBeans is the one list reused by that
         * adapter across binds.
         */
        var goodsStoreOrderAdapter: GoodsDistributionAdapter? = null
        var goodBeans: ArrayList<ShopPurchaseListRecordGoods> = ArrayList()
    }

}
