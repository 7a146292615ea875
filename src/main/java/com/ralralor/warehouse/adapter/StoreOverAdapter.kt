/*
 * Shows a list of finished sorting orders, one card per OrderSortOverRecord, each with its own
 * nested vertical list of goods. Binding fills the header texts, picks an order icon, copies the
 * order's goods into a list owned by the holder and refreshes a GoodsStoreSortAdapter over that
 * list. The type field decides whether goods come from detailEntityList or goodsList. Tapping a
 * card, or lifting a finger on its goods list, opens OrderSortOverDetailActivity with the order's
 * id.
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
import com.ralralor.warehouse.OrderSortOverDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.StoreSortDetailActivity
import com.ralralor.warehouse.http.sort.OrderSortOverRecord
import com.ralralor.warehouse.http.sort.OrderSortRecordGoods
import com.ralralor.warehouse.utils.Utils

/**
 * 分拣完成
 */
class StoreOverAdapter(
    private var mContext: Context,
    private var orders: List<OrderSortOverRecord>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Goods source selector: 1 reads detailEntityList, any other value reads goodsList.
     */
    var type = 1
    /**
     * Only rows bound after this call use the new value, since nothing is notified here.
     */
    fun setType2(type: Int) {
        this.type = type
    }

    /**
     * Every row uses one layout and one holder type, so viewType is ignored and the cast in
     * onBindViewHolder always holds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_store, parent, false)
        return OrderGoodsViewHolder(view)
    }

    private class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvStoreName: TextView
        var tvOrderTime: TextView
        var tvOrderId: TextView
        var tvOrderSortId: TextView
        var tvPerson: TextView
        var btnOrderPrint: TextView
        var btnSortOver: TextView
        var btnSortPerson: TextView
        /**
         * Lives as long as the holder: the nested adapter is built once over this same list, so
         * each bind clears and refills it rather than replacing it.
         */
        var goodBeans: ArrayList<OrderSortRecordGoods> = ArrayList()
        var goodsStoreOrderAdapter: GoodsStoreSortAdapter? = null
        var rvGoods: RecyclerView

        init {
            tvStoreName = view.findViewById(R.id.tvStoreName)
            tvOrderTime = view.findViewById(R.id.tvOrderTime)
            tvOrderId = view.findViewById(R.id.tvOrderId)
            tvOrderSortId =
                view.findViewById(R.id.tvOrderSortId)
            tvPerson = view.findViewById(R.id.tvPerson)
            btnOrderPrint =
                view.findViewById(R.id.btnOrderPrint)
            btnSortOver =
                view.findViewById(R.id.btnSortOver)
            btnSortPerson =
                view.findViewById(R.id.btnSortPerson)
            rvGoods = view.findViewById(R.id.rvGoods)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as OrderGoodsViewHolder
        val orderBean: OrderSortOverRecord = orders[position]
        // Type 2 orders get icon_order_make left of the order number, all others icon_ding; both
        // branches set it so a recycled row never keeps the other icon.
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
        itemHolder.tvOrderSortId.text = "子订单号：" + orderBean.sortingNo
        // Reset on every bind so a recycled view shows the sorter's name.
        itemHolder.tvPerson.visibility = View.VISIBLE
        itemHolder.tvPerson.text = "分拣人：" + orderBean.sortingUserName
        // Re-set on every bind so the listener captures this row's order; a row recycled from
        // order A to order B opens B's id.
        itemHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(mContext, OrderSortOverDetailActivity::class.java)
                intent.putExtra("id", orderBean.id)
                mContext.startActivity(intent)
            }
        })
        // 商品列表抬起时转发给外层条目的点击
        itemHolder.rvGoods.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Only ACTION_UP triggers the card click, and returning false leaves every event
                // to the nested list so it can still scroll.
                if (event!!.action == MotionEvent.ACTION_UP) {
                    itemHolder.itemView.performClick()
                    return false
                }
                return false
            }
        })
        itemHolder.goodBeans.clear()
        if (type == 1) {
            if (orderBean.detailEntityList != null) {
                for (goods in orderBean.detailEntityList!!) {
                    // Sets the flag on the goods objects held by orderBean, true exactly when the
                    // order's type is 2.
                    goods.isGoodsMake = orderBean.type == 2
                    itemHolder.goodBeans.add(goods)
                }
            }
        } else {
            if (orderBean.goodsList != null) {
                for (goods in orderBean.goodsList!!) {
                    goods.isGoodsMake = orderBean.type == 2
                    itemHolder.goodBeans.add(goods)
                }
            }
        }
        // The first bind of a holder sets up the layout manager, the 10dp spacing decoration and
        // the adapter; later binds only notify, so decorations never stack and spacing stays 10dp.
        if (itemHolder.goodsStoreOrderAdapter == null) {
            itemHolder.goodsStoreOrderAdapter =
                GoodsStoreSortAdapter(mContext, itemHolder.goodBeans)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            itemHolder.rvGoods.layoutManager = layoutManager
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
            itemHolder.goodsStoreOrderAdapter!!.notifyDataSetChanged()
        }
        itemHolder.rvGoods.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_UP) {
                    itemHolder.itemView.performClick()
                    return false
                }
                return false
            }
        })
        // Both action buttons are hidden on every row; the listener below would open
        // StoreSortDetailActivity with the order id if the button were shown.
        itemHolder.btnSortOver.visibility = View.GONE
        itemHolder.btnSortPerson.visibility = View.GONE
        itemHolder.btnSortOver.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(mContext, StoreSortDetailActivity::class.java)
                intent.putExtra("id", orderBean.id)
                mContext.startActivity(intent)
            }
        })
    }

    /**
     * Row count is the orders list size; an empty list shows no cards.
     */
    override fun getItemCount(): Int {
        return orders.size
    }
}
