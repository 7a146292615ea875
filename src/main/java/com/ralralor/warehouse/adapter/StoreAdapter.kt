/*
 * Shows sort orders as RecyclerView rows, each with shop, order time, order number, a selection
 * checkbox and a nested vertical list of that order's goods. Tapping the row, or lifting a finger
 * on the goods list, opens the order detail screen with the order id. One button opens the store
 * sort detail with the id and shop name, and another passes the id to callback. The checkbox and
 * its surrounding layout write orderChoice back onto the order and hand the order to callback2.
 * Each holder builds its goods adapter once and refills it on later binds.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.OrderSortDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.StoreSortDetailNewActivity
import com.ralralor.warehouse.http.sort.OrderSortRecord
import com.ralralor.warehouse.http.sort.OrderSortRecordGoods
import com.ralralor.warehouse.utils.Utils

class StoreAdapter(private var mContext: Context, private var orders: List<OrderSortRecord>,
                   var callback: (String) -> Unit,
                   var callback2: (OrderSortRecord) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_store, parent, false)
        return OrderGoodsViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val itemHolder = holder as OrderGoodsViewHolder
        val orderBean = orders[position]
        // Type 2 gets the icon_order_make icon, and its goods are flagged isGoodsMake below; any
        // other type gets icon_ding.
        if (orderBean.type == 2) {
            itemHolder.tvOrderId.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(mContext, R.mipmap.icon_order_make),
                null,
                null,
                null
            )
        } else {
            itemHolder.tvOrderId.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(mContext, R.mipmap.icon_ding),
                null,
                null,
                null
            )
        }
        itemHolder.tvStoreName.text = "采购门店:" + orderBean.shopName
        itemHolder.tvOrderTime.text = "下单时间:" + orderBean.purchaseTime
        itemHolder.tvOrderId.text = "订单编号:" + orderBean.purchaseNum
        // Both visibilities are set on every bind because a recycled holder may carry whatever
        // state an earlier bind left.
        itemHolder.boxOrderId.visibility = View.VISIBLE
        itemHolder.tvOrderSortId.visibility = View.GONE
        itemHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mContext, OrderSortDetailActivity::class.java)
                intent.putExtra("id", orderBean.id)
                mContext.startActivity(intent)
            }

        })
        itemHolder.rvGoods.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // ACTION_UP is forwarded as a row click so that a tap on a goods line opens the
                // order detail. Returning false leaves the event with the nested RecyclerView, so
                // it can still scroll.
                if (event.action == MotionEvent.ACTION_UP) {
                    itemHolder.itemView.performClick()
                }
                return false
            }

        })
        // The holder is reused across orders, so its goods list is emptied and refilled every
        // bind. The nested adapter keeps this same list object, which is why notifying it below
        // is enough.
        itemHolder.goodBeans.clear()
        if (orderBean.purchaseShopGoodsEntityList != null) {
            for (goods in orderBean.purchaseShopGoodsEntityList!!) {
                // This writes the flag onto the goods objects held by the order, so it stays on
                // them outside this adapter too.
                goods.isGoodsMake = orderBean.type == 2
                itemHolder.goodBeans.add(goods)
            }
        }
        // The layout manager, adapter and 10dp decoration are attached only on a holder's first
        // bind. addItemDecoration appends rather than replaces, so repeating it on each bind would
        // stack the spacing.
        if (itemHolder.goodsStoreOrderAdapter == null) {
            itemHolder.goodsStoreOrderAdapter = GoodsStoreSortAdapter(mContext, itemHolder.goodBeans)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = RecyclerView.VERTICAL
            itemHolder.rvGoods.layoutManager = manager
            itemHolder.rvGoods.addItemDecoration(
                SpaceItemDecorationPurchase(
                    Utils.dip2px(
                        mContext,
                        10
                    )
                )
            )
            itemHolder.rvGoods.adapter = itemHolder.goodsStoreOrderAdapter
        } else {
            // The existing adapter already holds goodBeans, which was just refilled, so a full
            // refresh is enough to show the new order's goods.
            itemHolder.goodsStoreOrderAdapter!!.notifyDataSetChanged()
        }
        itemHolder.rvGoods.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    itemHolder.itemView.performClick()
                }
                return false
            }
        })
        itemHolder.btnSortOver.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mContext, StoreSortDetailNewActivity::class.java)
                intent.putExtra("id", orderBean.id)
                intent.putExtra("name", orderBean.shopName)
                mContext.startActivity(intent)
            }
        })
        itemHolder.btnSortPerson.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback(orderBean.id)
            }
        })
        // The box is set from the model before the listeners are attached, so a recycled row shows
        // this order's choice and not the previous one's.
        itemHolder.boxOrderId.isChecked = orderBean.orderChoice
        itemHolder.llOrderId.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A tap on the surrounding layout does not toggle the box, so the box is flipped
                // here by hand and its new state is copied into the model.
                itemHolder.boxOrderId.isChecked = !itemHolder.boxOrderId.isChecked
                orderBean.orderChoice = itemHolder.boxOrderId.isChecked
                callback2(orderBean)
            }

        })
        itemHolder.boxOrderId.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A click on the CheckBox has already toggled it, so only its current state is
                // read.
                orderBean.orderChoice = itemHolder.boxOrderId.isChecked
                callback2(orderBean)
            }
        })
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * Caches the row's views along with the per-holder goods list and nested adapter that
     * onBindViewHolder reuses across binds.
     */
    private class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvStoreName: TextView = view.findViewById(R.id.tvStoreName)
        var tvOrderTime: TextView = view.findViewById(R.id.tvOrderTime)
        var tvOrderId: TextView = view.findViewById(R.id.tvOrderId)
        var boxOrderId: CheckBox = view.findViewById(R.id.boxOrderId)
        var llOrderId: LinearLayout = view.findViewById(R.id.llOrderId)
        var tvOrderSortId: TextView = view.findViewById(R.id.tvOrderSortId)
        var tvPerson: TextView = view.findViewById(R.id.tvPerson)
        var btnOrderPrint: TextView = view.findViewById(R.id.btnOrderPrint)
        var btnSortOver: TextView = view.findViewById(R.id.btnSortOver)
        var btnSortPerson: TextView = view.findViewById(R.id.btnSortPerson)
        var rvGoods: RecyclerView = view.findViewById(R.id.rvGoods)
        var goodsStoreOrderAdapter: GoodsStoreSortAdapter? = null
        /**
         * The nested adapter keeps this same list object, so it must be cleared and refilled,
         * never reassigned, or the adapter would keep showing stale data.
         */
        var goodBeans: ArrayList<OrderSortRecordGoods> = ArrayList()
    }
}
