/*
 * Binds each order sort record to a row showing the shop name, order time, order number and
 * assigned sorter, with a nested vertical list of the order's goods. Tapping the row, or lifting a
 * finger inside the nested goods list, opens OrderSortDetailActivity for that order's id. Each
 * view holder owns its own goods list and nested adapter. On every bind that list is cleared and
 * refilled from the record, while the nested adapter is built on a holder's first bind and
 * afterwards only notified.
 */
package com.ralralor.warehouse.adapter

import android.annotation.SuppressLint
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

import com.ralralor.warehouse.OrderSortDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.StoreSortDetailNewActivity
import com.ralralor.warehouse.http.sort.OrderSortRecord
import com.ralralor.warehouse.http.sort.OrderSortRecordGoods
import com.ralralor.warehouse.utils.Utils

class StoreWaitAdapter(private var mContext: Context,//上下文
                       private var orders: MutableList<OrderSortRecord>//数据
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {//adapter基类
    //当RecyclerView需要一个新的ViewHolder来显示一个数据项时执行。这时候我们需要加载子项的布局,并传递给新建的ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_store, parent, false)
        return OrderGoodsViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates OrderGoodsViewHolder, so this cast holds for every
        // position.
        val holder = holder as OrderGoodsViewHolder
        // 设置名字
        val orderBean = orders[position]
        // Type 2 is a make order: it gets its own icon here, and each of its goods is flagged
        // isGoodsMake further down.
        if (orderBean.type == 2) {
            //制作单
            holder.tvOrderId.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    mContext,
                    R.mipmap.icon_order_make
                ), null, null, null
            )
        } else {
            //其它
            holder.tvOrderId.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    mContext,
                    R.mipmap.icon_ding
                ), null, null, null
            )
        }
        holder.tvStoreName.text = "采购门店:" + orderBean.shopName
        holder.tvOrderTime.text = "下单时间:" + orderBean.purchaseTime
        holder.tvOrderId.text = "订单编号:" + orderBean.purchaseNum
        // The sort number line is hidden in this list.
        holder.tvOrderSortId.visibility = View.GONE

        // The listener is set again on every bind so it captures this position's order rather than
        // the one a recycled row showed before.
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, OrderSortDetailActivity::class.java)
            intent.putExtra("id", orderBean.id)
            mContext.startActivity(intent)
        }

        // The nested RecyclerView takes the touches inside it, so a finger lift there is forwarded
        // as a click on the whole row. Returning false leaves the event to the nested list, so it
        // can still scroll.
        holder.rvGoods.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    holder.itemView.performClick()
                }
                return false
            }
        })

        // Holders are reused across positions, so the goods of the previously shown order are
        // removed first. A null goods list leaves the nested list empty.
        holder.goodBeans.clear()
        // 设置商品信息
        if (orderBean.purchaseShopGoodsEntityList != null) {
            for (goods in orderBean.purchaseShopGoodsEntityList!!) {
                // This writes the flag onto the record objects in orders themselves. For example,
                // type 2 sets true and type 1 sets false.
                goods.isGoodsMake = orderBean.type == 2
                holder.goodBeans.add(goods)
            }
        }
        // On a holder's first bind, the nested adapter is given holder.goodBeans itself, so later
        // clears and adds to that list reach it. The layout manager and the 10dp spacing
        // decoration are set up only here, because each addItemDecoration call would add another
        // spacing.
        if (holder.goodsStoreOrderAdapter == null) {
            holder.goodsStoreOrderAdapter =
                GoodsStoreSortAdapter(mContext, holder.goodBeans)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = RecyclerView.VERTICAL
            holder.rvGoods.layoutManager = manager
            holder.rvGoods.addItemDecoration(
                SpaceItemDecorationPurchase(
                    Utils.dip2px(
                        mContext,
                        10
                    )
                )
            )
            holder.rvGoods.adapter = holder.goodsStoreOrderAdapter
        } else {
            // On a reused holder, goodBeans has already been refilled above, so only a refresh is
            // needed.
            holder.goodsStoreOrderAdapter!!.notifyDataSetChanged()
        }
        holder.rvGoods.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    holder.itemView.performClick()
                }
                return false
            }
        })

        holder.btnSortPerson.visibility = View.GONE
        holder.btnSortOver.visibility = View.GONE
        // When the button is visible, it opens StoreSortDetailNewActivity with the order id and
        // the shop name.
        holder.btnSortOver.setOnClickListener {
            val intent = Intent(mContext, StoreSortDetailNewActivity::class.java)
            intent.putExtra("id", orderBean.id)
            intent.putExtra("name", orderBean.shopName)
            mContext.startActivity(intent)
        }
        holder.tvPerson.visibility = View.VISIBLE
        holder.tvPerson.text = "分拣人：" + orderBean.sortingAssignPerson
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * Caches the row's views together with the per-row goods list and nested adapter used in
     * onBindViewHolder.
     */
    internal class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvStoreName: TextView = view.findViewById(R.id.tvStoreName)
        var tvOrderTime: TextView = view.findViewById(R.id.tvOrderTime)
        var tvOrderId: TextView = view.findViewById(R.id.tvOrderId)
        var tvOrderSortId: TextView = view.findViewById(R.id.tvOrderSortId)
        var tvPerson: TextView = view.findViewById(R.id.tvPerson)
        var btnOrderPrint: TextView = view.findViewById(R.id.btnOrderPrint)
        var btnSortOver: TextView = view.findViewById(R.id.btnSortOver)
        var btnSortPerson: TextView = view.findViewById(R.id.btnSortPerson)
        var rvGoods: RecyclerView = view.findViewById(R.id.rvGoods)
        /**
         * Stays null until the holder's first bind creates it.
         */
        var goodsStoreOrderAdapter: GoodsStoreSortAdapter? = null
        /**
         * This is the same list instance the nested adapter reads from. It is refilled in place on
         * each bind.
         */
        var goodBeans: ArrayList<OrderSortRecordGoods> = ArrayList()
    }
}
