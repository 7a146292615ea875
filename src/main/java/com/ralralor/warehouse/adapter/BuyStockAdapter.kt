/*
 * Shows a list of purchase orders, each row holding its own vertical list of goods, a coloured
 * status badge and a button for choosing a purchaser. onBindViewHolder copies the order's
 * detailList into the holder's goodBeans, the list object the nested GoodsBuyStockAdapter was
 * built on, so the nested adapter is created once per holder and later only told to refresh.
 * Tapping the row, or lifting a finger on the nested list, starts BuyStockDetailActivity with the
 * order id. The purchaser button passes the id to the hosting Context through OnItemClick.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.BuyStockDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.buystock.PurchaseListRecord
import com.ralralor.warehouse.http.buystock.PurchaseListRecordGoods
import com.ralralor.warehouse.utils.Utils

class BuyStockAdapter(private var mContext: Context, private var orders: List<PurchaseListRecord>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The Context must implement OnItemClick, otherwise this cast throws ClassCastException when
     * the adapter is constructed.
     */
    private var onItemClick: OnItemClick = mContext as OnItemClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate =
            LayoutInflater.from(mContext).inflate(R.layout.item_buy_stock, parent, false)
        return OrderGoodsViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val orderGoodsViewHolder = holder as OrderGoodsViewHolder
        val orderBean = orders[position]
        // Holders are recycled, so the old order's goods are cleared first; a null detailList
        // leaves the nested list empty.
        orderGoodsViewHolder.goodBeans.clear()
        orderBean.detailList?.let { orderGoodsViewHolder.goodBeans.addAll(it) }
        // Setup runs only on a holder's first bind, because addItemDecoration adds another
        // decoration each time it is called and would stack the spacing.
        if (orderGoodsViewHolder.goodsAdapter == null) {
            orderGoodsViewHolder.goodsAdapter = GoodsBuyStockAdapter(mContext, orderGoodsViewHolder.goodBeans)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.VERTICAL
            orderGoodsViewHolder.rvGoods.layoutManager = manager
            orderGoodsViewHolder.rvGoods.addItemDecoration(
                SpaceItemDecorationPurchase(Utils.dip2px(mContext, 10))
            )
            orderGoodsViewHolder.rvGoods.adapter = orderGoodsViewHolder.goodsAdapter
        } else {
            // The nested adapter still holds the same goodBeans object that was just refilled, so
            // a refresh is enough.
            orderGoodsViewHolder.goodsAdapter!!.notifyDataSetChanged()
        }
        // Listeners are set again on every bind so that they capture the order at this position,
        // not the order a recycled holder showed before.
        orderGoodsViewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mContext, BuyStockDetailActivity::class.java)
                intent.putExtra("id", orderBean.id)
                mContext.startActivity(intent)
            }
        })
        // Taps on the nested goods list open the order like a tap on the item itself
        orderGoodsViewHolder.rvGoods.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, motionEvent: MotionEvent): Boolean {
                // Returning false leaves the event to the nested list so it can still scroll. Any
                // ACTION_UP fires the row click, including one that ends a drag.
                if (motionEvent.action == MotionEvent.ACTION_UP) orderGoodsViewHolder.itemView.performClick()
                return false
            }
        })
        orderGoodsViewHolder.tvOrderId.text = "订单编号：" + orderBean.purchaseNo
        orderGoodsViewHolder.tvOrderTime.text = "下单时间：" + orderBean.createTime
        // Status 1 gets a yellow badge and shows the purchaser button, status 2 gets a gray badge,
        // and any other value falls to the last branch. Each branch sets colour, background, text
        // and button visibility, so a recycled row keeps nothing from its last order.
        when (orderBean.assignStatus) {
            1 -> {
                orderGoodsViewHolder.tvOrderState.setTextColor(
                    ContextCompat.getColor(mContext, R.color.yellow)
                )
                orderGoodsViewHolder.tvOrderState.background = ContextCompat.getDrawable(mContext, R.drawable.bg_yellow_10)
                orderGoodsViewHolder.tvOrderState.text = "待分配"
                orderGoodsViewHolder.btnChoicePurchaser.visibility = View.VISIBLE
            }

            2 -> {
                orderGoodsViewHolder.tvOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.gray_33))
                orderGoodsViewHolder.tvOrderState.background = ContextCompat.getDrawable(mContext, R.drawable.bg_gray_10)
                orderGoodsViewHolder.tvOrderState.text = "已分配"
                orderGoodsViewHolder.btnChoicePurchaser.visibility = View.GONE
            }

            else -> {
                orderGoodsViewHolder.tvOrderState.setTextColor(
                    ContextCompat.getColor(
                        mContext, R.color.gray_33
                    )
                )
                orderGoodsViewHolder.tvOrderState.background = ContextCompat.getDrawable(mContext, R.drawable.bg_gray_10)
                orderGoodsViewHolder.tvOrderState.text = "已取消"
                orderGoodsViewHolder.btnChoicePurchaser.visibility = View.GONE
            }
        }

        // The button is only visible for status 1, so in practice only those orders reach
        // choicePurchaser.
        orderGoodsViewHolder.btnChoicePurchaser.setOnClickListener {
            onItemClick.choicePurchaser(orderBean.id)
        }
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * Besides the views, the holder keeps the nested adapter and its backing list, so both survive
     * rebinding to other orders.
     */
    class OrderGoodsViewHolder(inflate: View) : RecyclerView.ViewHolder(inflate) {
        var goodsAdapter: GoodsBuyStockAdapter? = null
        var tvOrderState: TextView
        var tvOrderId: TextView
        var tvOrderTime: TextView
        var rvGoods: RecyclerView
        var btnChoicePurchaser: Button
        var goodBeans: ArrayList<PurchaseListRecordGoods> = ArrayList()

        init {
            tvOrderState = inflate.findViewById(R.id.tvOrderState)
            tvOrderId = inflate.findViewById(R.id.tvOrderId)
            tvOrderTime = inflate.findViewById(R.id.tvOrderTime)
            rvGoods = inflate.findViewById(R.id.rvGoods)
            btnChoicePurchaser = inflate.findViewById(R.id.btnChoicePurchaser)
        }
    }

    /**
     * Implemented by the Context passed to BuyStockAdapter.
     */
    interface OnItemClick {
        fun choicePurchaser(id: String)
    }
}
