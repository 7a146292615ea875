/*
 * Shows delivery records as rows, each with its shop name, delivery number, creation time, a
 * status badge and a nested vertical list of the record's goods drawn by GoodsDeliveryAdapter.
 * Each view holder keeps its own goods list and creates its nested adapter on first bind, then
 * refills the list and refreshes that adapter on later binds. Tapping a row, or lifting a finger
 * off its nested list, starts DeliveryDetailActivity with the record id passed as the "id" extra.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.DeliveryDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.delivery.DeliveryListRecord
import com.ralralor.warehouse.http.delivery.DeliveryListRecordGoods
import com.ralralor.warehouse.utils.Utils

class DeliveryAdapter(private var mContext: Context, private var orders: List<DeliveryListRecord>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_delivery, parent, false)
        return OrderGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast works because onCreateViewHolder only ever creates OrderGoodsViewHolder; adding
        // another view type would make it throw ClassCastException.
        holder as OrderGoodsViewHolder
        val orderBean = orders[position]
        // A recycled holder still carries the previous record's goods, so the list is cleared
        // before refilling; a null detailList leaves the nested list empty.
        holder.goodBeans.clear()
        if (orderBean.detailList != null) {
            holder.goodBeans.addAll(orderBean.detailList!!)
        }
        // The layout manager, spacing decoration and nested adapter are set up once per holder,
        // because calling addItemDecoration on every bind would stack the spacing. Later binds
        // refill the same goodBeans instance that the nested adapter was built with, so notifying
        // it is enough.
        if (holder.goodsAdapter == null) {
            holder.goodsAdapter = GoodsDeliveryAdapter(mContext, holder.goodBeans)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = RecyclerView.VERTICAL
            holder.rvGoods.layoutManager = manager
            // The 10 dp gap between goods rows is converted to pixels by Utils.dip2px.
            holder.rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext, 10)))
            holder.rvGoods.adapter = holder.goodsAdapter
        } else {
            holder.goodsAdapter!!.notifyDataSetChanged()
        }
        // The listener is replaced on every bind, so the captured orderBean always matches the
        // record now shown in this row.
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, DeliveryDetailActivity::class.java)
            intent.putExtra("id", orderBean.id)
            mContext.startActivity(intent)
        }
        // Taps on the nested goods list open the order like a tap on the row
        holder.rvGoods.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                holder.itemView.performClick()
            }
            // Returning false leaves the event unconsumed, so the nested RecyclerView still
            // handles its own scrolling.
            false
        }
        holder.tvStoreName.text = "配入门店：" + orderBean.shopName
        holder.tvOrderId.text = "配货单号：" + orderBean.deliveryNo
        holder.tvOrderTime.text = "配货时间：" + orderBean.createTime
        // Only deliveryStatus 0 gets the yellow "待分配" badge, and every other value gets the gray
        // "已分配" one. Both branches set the color, background and text, so a recycled row never
        // keeps the previous record's style.
        if (orderBean.deliveryStatus == 0) {
            holder.tvOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.yellow))
            holder.tvOrderState.background = ContextCompat.getDrawable(mContext, R.drawable.bg_yellow_10)
            holder.tvOrderState.text = "待分配"
        } else {
            holder.tvOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.gray_33))
            holder.tvOrderState.background = ContextCompat.getDrawable(mContext, R.drawable.bg_gray_10)
            holder.tvOrderState.text = "已分配"
        }
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    internal class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvStoreName: TextView
        var tvOrderState: TextView
        var tvOrderId: TextView
        var tvOrderTime: TextView
        var rvGoods: RecyclerView
        /**
         * Stays null until the holder's first bind creates the nested adapter over goodBeans.
         */
        var goodsAdapter: GoodsDeliveryAdapter? = null
        var goodBeans: ArrayList<DeliveryListRecordGoods> = ArrayList()

        init {
            tvStoreName = view.findViewById(R.id.tvStoreName)
            tvOrderState = view.findViewById(R.id.tvOrderState)
            tvOrderId = view.findViewById(R.id.tvOrderId)
            tvOrderTime = view.findViewById(R.id.tvOrderTime)
            rvGoods = view.findViewById(R.id.rvGoods)
        }
    }
}
