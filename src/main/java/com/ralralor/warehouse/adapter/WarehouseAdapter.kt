/*
 * Binds a list of stock-in order records to RecyclerView rows. Each row shows the order's details,
 * a nested vertical list of its goods and, for pending orders, a stock-in button. Tapping a row,
 * or lifting a finger on its goods list, opens one of two detail activities chosen by order type
 * and passes the id and storage status as extras. The button opens a confirm dialog, and the
 * answer is wrapped with the order in an InStockBean and handed to callbackOut, so the caller does
 * the actual stock-in work.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.BuyStockOverDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.WarehouseDetailActivity
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.http.warehouse.GetStockRecord
import com.ralralor.warehouse.http.warehouse.GetStockRecordGoods
import com.ralralor.warehouse.http.warehouse.InStockBean
import com.ralralor.warehouse.utils.Utils

/**
 * The adapter only reads orders by position and size and never changes it, so whoever owns the
 * backing list must call the notify methods after editing it. callbackOut runs once for each "ok"
 * or "no" answer from a dialog.
 */
class WarehouseAdapter(
    private var mContext: Context,
    private val orders: List<GetStockRecord>, //入库订单列表
    var callbackOut: ((InStockBean) -> Unit)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * goodBeans is the same list instance handed to GoodsWarehouseAdapter, so clearing and
     * refilling it on each bind changes what the nested adapter shows without building a new one.
     */
    class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var llType: LinearLayout = view.findViewById(R.id.llType)
        var tvType: TextView = view.findViewById(R.id.tvType)
        var tvOrderId: TextView = view.findViewById(R.id.tvOrderId) //订单编号
        var tvState: TextView = view.findViewById(R.id.tvState) //订单状态
        var tvOrderTime: TextView = view.findViewById(R.id.tvOrderTime) //下单时间
        var tvOverTime: TextView = view.findViewById(R.id.tvOverTime) //完成时间
        var tvOrderType: TextView = view.findViewById(R.id.tvOrderType) //订单来源
        var tvOrderPeople: TextView = view.findViewById(R.id.tvOrderPeople) //采购人
        var rvGoods: RecyclerView = view.findViewById(R.id.rvGoods) //采购商品列表
        var btnWareHouse: Button = view.findViewById(R.id.btnWareHouse) //入库按钮
        var goodBeans: ArrayList<GetStockRecordGoods> = ArrayList()
        var goodsWarehouseAdapter: GoodsWarehouseAdapter? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_warehouse, parent, false)
        return OrderGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates OrderGoodsViewHolder.
        val holders = holder as OrderGoodsViewHolder
        val orderBean = orders[position]
        // The listener is set again on every bind, so a recycled row captures the current
        // orderBean and not the order it showed before. "shop_order" opens
        // WarehouseDetailActivity, and any other orderType opens BuyStockOverDetailActivity.
        holders.itemView.setOnClickListener {
            if (orderBean.orderType == "shop_order") {
                val intent = Intent(mContext, WarehouseDetailActivity::class.java)
                intent.putExtra("id", orderBean.id)
                intent.putExtra("status", orderBean.storageStatus)
                mContext.startActivity(intent)
            } else {
                val intent = Intent(mContext, BuyStockOverDetailActivity::class.java)
                intent.putExtra("id", orderBean.id)
                intent.putExtra("status", orderBean.storageStatus)
                mContext.startActivity(intent)
            }
        }
        //点击商品列表时也触发整条订单的点击
        holders.rvGoods.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Returning false below leaves the event with the nested list so it can still
                // scroll, and only ACTION_UP forwards a click to the row.
                holders.itemView.performClick()
            }
            false
        }

        holders.goodBeans.clear()
        // goodsList!! throws if the order has no goods list, and an empty list gives an empty
        // nested list.
        holders.goodBeans.addAll(orderBean.goodsList!!)

        // The adapter, layout manager and decoration are set up once per holder; adding the
        // decoration on every bind would stack spacing. Later binds refresh the shared list and its status.
        if (holders.goodsWarehouseAdapter == null) {
            holders.goodsWarehouseAdapter =
                GoodsWarehouseAdapter(mContext, holders.goodBeans, orderBean.storageStatus)
            val linearLayoutManager = LinearLayoutManager(mContext)
            linearLayoutManager.orientation = OrientationHelper.VERTICAL
            holders.rvGoods.layoutManager = linearLayoutManager
            holders.rvGoods.addItemDecoration(
                SpaceItemDecorationPurchase(
                    Utils.dip2px(
                        mContext,
                        10
                    )
                )
            )
            holders.rvGoods.adapter = holders.goodsWarehouseAdapter
        } else {
            // On a reused holder, the existing adapter takes the new order's status and redraws
            // everything, because its backing list was just replaced in place.
            holders.goodsWarehouseAdapter!!.storageStatus = orderBean.storageStatus
            holders.goodsWarehouseAdapter!!.notifyDataSetChanged()
        }
        // Shop orders get a green "店" badge, and every other type gets a yellow "仓" badge.
        if (orderBean.orderType == "shop_order") {
            holders.llType.setBackgroundResource(R.color.green)
            holders.tvType.text = "店"
        } else {
            holders.llType.setBackgroundResource(R.color.yellow)
            holders.tvType.text = "仓"
        }
        //orderId
        holders.tvOrderId.text = "订单编号：${orderBean.warehouseNum}"
        //orderTime
        holders.tvOrderTime.text = "下单时间：${orderBean.purchaseTime}"
        //finishTime
        holders.tvOverTime.text = "入库时间：${orderBean.instockTime}"
        holders.tvOrderPeople.text = "采购人：${orderBean.memberName}"
        // Status 0 means pending, so the button is shown and the stock-in time is hidden with
        // INVISIBLE, which keeps its layout space. Any other value is shown as completed, and the
        // button is removed with GONE.
        if (orderBean.storageStatus == 0) {
            holders.tvState.text = "待入库"
            holders.tvState.setTextColor(ContextCompat.getColor(mContext, R.color.green))
            holders.tvState.background = ContextCompat.getDrawable(mContext, R.drawable.bg_green_10)
            holders.btnWareHouse.visibility = View.VISIBLE
            holders.tvOverTime.visibility = View.INVISIBLE
        } else {
//            已完成
            holders.tvState.text = "已完成"
            holders.tvState.setTextColor(ContextCompat.getColor(mContext, R.color.gray_33))
            holders.tvState.background = ContextCompat.getDrawable(mContext, R.drawable.bg_gray_10)
            holders.btnWareHouse.visibility = View.GONE
            holders.tvOverTime.visibility = View.VISIBLE
        }
        // A new dialog is built on each tap. "no" sends isInStockOk false and "ok" sends true,
        // both with the bound order. Any other answer string sends nothing.
        holders.btnWareHouse.setOnClickListener {
            val purchaseDialog = OkAndCancelDialog(
                mContext, "请确认实到数量是否与采购单一致"
            ) { okAndNo ->
                when (okAndNo) {
                    "no" -> {
                        Log.e("no", okAndNo)
                        val bean = InStockBean()
                        bean.isInStockOk=false
                        bean.getStockRecord=orderBean
                        callbackOut(bean)
                    }
                    "ok" -> {
                        Log.e("ok", okAndNo)
                        val bean = InStockBean()
                        bean.isInStockOk=true
                        bean.getStockRecord=orderBean
                        callbackOut(bean)
                    }
                }
            }
            purchaseDialog.show()
        }
    }

    override fun getItemCount(): Int {
        // The row count equals the number of orders, and each order's goods are counted by its
        // nested adapter.
        return orders.size
    }
}
