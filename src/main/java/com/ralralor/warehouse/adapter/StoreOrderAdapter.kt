/*
 * Shows a list of store purchase orders. Each row has a store-name checkbox whose icon depends on
 * the order type, an order number, a delivery time and a nested vertical list of goods. Each
 * holder keeps its own goods list and inner adapter, builds them on the first bind and refreshes
 * them in place on later binds. Checkbox taps, row taps and finger lifts on the goods list all
 * send the order to callback, wrapped in a ShopPurchaseListRecordItem whose flag tells which kind
 * of tap it was.
 */
package com.ralralor.warehouse.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.store.ShopPurchaseListRecord
import com.ralralor.warehouse.http.store.ShopPurchaseListRecordGoods
import com.ralralor.warehouse.http.store.ShopPurchaseListRecordItem
import com.ralralor.warehouse.utils.Utils

class StoreOrderAdapter(
    private var mContext: Context,
    private var orders: List<ShopPurchaseListRecord>,
    var callback: (isEdit: ShopPurchaseListRecordItem) -> Unit
) : RecyclerView.Adapter<StoreOrderAdapter.OrderGoodsViewHolder>() {

    class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var boxStoreName: CheckBox = view.findViewById(R.id.boxStoreName)
        var tvOrderId: TextView = view.findViewById(R.id.tvOrderId)
        var tvOverTime: TextView = view.findViewById(R.id.tvOverTime)
        var rvGoods: RecyclerView = view.findViewById(R.id.rvGoods)
        var goodsStoreOrderAdapter: GoodsStoreOrderAdapter? = null
        /**
         * The inner adapter holds this same list object, so onBindViewHolder refills it in place
         * with clear and addAll instead of replacing it.
         */
        var goodBeans: ArrayList<ShopPurchaseListRecordGoods> = ArrayList()
        var type: Int = 1
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(itemHolder: OrderGoodsViewHolder, i: Int) {
        val orderBean = orders[i]
        // A type of 2 gets the icon_order_make icon, and every other value gets icon_ding.
        if (orderBean.type == 2) {
            itemHolder.boxStoreName.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    mContext,
                    R.mipmap.icon_order_make
                ), null, null, null
            )

        } else {
            itemHolder.boxStoreName.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    mContext,
                    R.mipmap.icon_ding
                ), null, null, null
            )

        }
        itemHolder.goodBeans.clear()
        // purchaseShopGoodsEntityList must be non-null, or binding this row throws.
        itemHolder.goodBeans.addAll(orderBean.purchaseShopGoodsEntityList!!)
        itemHolder.type = orderBean.type
        // The layout manager, the 10dp spacing decoration and the inner adapter are set only once
        // per holder, so a recycled holder does not stack more decorations.
        if (itemHolder.goodsStoreOrderAdapter == null) {
            itemHolder.goodsStoreOrderAdapter =
                GoodsStoreOrderAdapter(mContext, itemHolder.goodBeans, itemHolder.type)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.VERTICAL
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
            // The type is passed to the constructor only on the first bind, so a reused holder
            // updates it here before redrawing the goods list it already refilled.
            itemHolder.goodsStoreOrderAdapter!!.type = itemHolder.type
            itemHolder.goodsStoreOrderAdapter!!.notifyDataSetChanged()
        }
        itemHolder.boxStoreName.text = "采购门店:${orderBean.shopName}"
        itemHolder.tvOrderId.text = "订单编号：${orderBean.purchaseNum}"
        itemHolder.tvOverTime.text = "送达时间：${orderBean.arriveDate}"
        itemHolder.boxStoreName.isChecked = orderBean.isCheck
        itemHolder.boxStoreName.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
               orderBean.isCheck=itemHolder.boxStoreName.isChecked
                // Checkbox taps send false, while row taps and goods-list taps send true.
                callback.invoke(ShopPurchaseListRecordItem(false, orderBean))
            }
        })
        itemHolder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                callback.invoke(ShopPurchaseListRecordItem(true, orderBean))
            }
        })
        // Taps on the goods list count as a click on the whole order item
        itemHolder.rvGoods.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    itemHolder.itemView.performClick()
                }
                // Returning false leaves the event unconsumed, so the inner list can still scroll
                // even though a lift also clicks the row.
                return false
            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderGoodsViewHolder {
        val v =
            LayoutInflater.from(mContext).inflate(R.layout.item_store_order, parent, false)
        return OrderGoodsViewHolder(v)
    }


    override fun getItemCount(): Int {
        return orders.size
    }
}
