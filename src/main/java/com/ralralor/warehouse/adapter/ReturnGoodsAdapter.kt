/*
 * Renders return orders as cards, each with shop, order number, return time, a colour-coded review
 * state and a nested list of the returned goods. Tapping a card, or lifting a finger off its goods
 * list, starts ReturnGoodsDetailActivity with the order id under the "id" extra. For orders still
 * awaiting review (checkStatus 0), the approve and reject buttons build a CheckReturnOrderBean
 * with checkStatus 1 or 2 and pass it to the constructor callback. Sending that request and
 * refreshing the list are left to the caller. Each view holder keeps its own goods list and inner
 * adapter across rebinds.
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

import com.ralralor.warehouse.R
import com.ralralor.warehouse.ReturnGoodsDetailActivity
import com.ralralor.warehouse.bean.CheckReturnOrderBean
import com.ralralor.warehouse.http.returngoods.ReturnListRecord
import com.ralralor.warehouse.http.returngoods.ReturnListRecordGoods
import com.ralralor.warehouse.utils.Utils

/**
 * The constructor stores a reference to the orders list, so changes made to it appear only after
 * the caller notifies this adapter.
 */
class ReturnGoodsAdapter(private var mContext: Context,
                          private var orders: ArrayList<ReturnListRecord>,
                         private var callback:(orderBean:CheckReturnOrderBean)->Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_return_goods, parent, false)
        return OrderGoodsViewHolder(view)
    }

    /**
     * Every listener is set again on each bind, so its closure refers to the order now at this
     * position rather than one from an earlier use of the recycled holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as OrderGoodsViewHolder
        val orderBean = orders[position]
        holder.itemView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(mContext, ReturnGoodsDetailActivity::class.java)
                    intent.putExtra("id", orderBean.id)
                    mContext.startActivity(intent)
                }
            }
        )
        // Touches on the nested goods list open the order detail as well
        holder.rvGoods.setOnTouchListener(
            object : View.OnTouchListener {
                // Returns false so the touch is not consumed and the inner list keeps handling its
                // own scrolling; only ACTION_UP triggers the card's click.
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when (event!!.action) {
                        MotionEvent.ACTION_UP -> {
                            holder.itemView.performClick()
                        }
                    }
                    return false
                }
            }
        )
        // goodBeans is the same list instance the inner adapter was given, so it is cleared and
        // refilled in place; a null goodsList leaves it empty.
        holder.goodBeans.clear()
        if (orderBean.goodsList != null) {
            holder.goodBeans.addAll(orderBean.goodsList!!)
        }
        // The layout manager, spacing decoration and adapter are set up only on a holder's first
        // bind, because adding the decoration on every bind would stack another 10dp gap each time
        // the holder is reused.
        if (holder.goodsAdapter == null) {
            holder.goodsAdapter = GoodsReturnListAdapter(mContext, holder.goodBeans)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.VERTICAL
            holder.rvGoods.layoutManager = manager
            holder.rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext, 10)))
            holder.rvGoods.adapter = holder.goodsAdapter
        } else {
            holder.goodsAdapter!!.notifyDataSetChanged()
        }
        // checkStatus 0 means pending: red label and both review buttons shown. A value of 1 gives
        // the green approved label, and any other value falls through to the gray rejected label;
        // the buttons are hidden in both of those cases.
        if(orderBean.checkStatus == 0){
            holder.tvState.text = "待审核"
            holder.tvState.setTextColor(ContextCompat.getColor(mContext,R.color.red_main))
            holder.tvState.background = ContextCompat.getDrawable(mContext,R.drawable.bg_pink_10)
            holder.btnYes.visibility = View.VISIBLE
            holder.btnNo.visibility = View.VISIBLE
        }else{
            holder.btnYes.visibility = View.GONE
            holder.btnNo.visibility = View.GONE
            if(orderBean.checkStatus == 1){
                holder.tvState.text = "审核通过"
                holder.tvState.setTextColor(ContextCompat.getColor(mContext,R.color.green))
                holder.tvState.background = ContextCompat.getDrawable(mContext,R.drawable.bg_green_10)
            }else{
                holder.tvState.text = "审核不通过"
                holder.tvState.setTextColor(ContextCompat.getColor(mContext,R.color.gray_33))
                holder.tvState.background = ContextCompat.getDrawable(mContext,R.drawable.bg_gray_10)
            }
        }
        holder.tvStore.text = "退货门店：" + orderBean.shopName
        holder.tvOrderId.text = "订单编号：" + orderBean.returnNo
        holder.tvOrderTime.text = "退货时间：" + orderBean.createTime

        // Approve sends checkStatus 1 and reject below sends 2, the same codes the label logic
        // above reads, both keyed by this order's id.
        holder.btnYes.setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val orderCheckBean = CheckReturnOrderBean()
                    orderCheckBean.orderId = orderBean.id
                    orderCheckBean.checkStatus = 1
                    callback.invoke(orderCheckBean)
                }

            }
        )
        holder.btnNo.setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val orderCheckBean = CheckReturnOrderBean()
                    orderCheckBean.orderId = orderBean.id
                    orderCheckBean.checkStatus = 2
                    callback.invoke(orderCheckBean)
                }

            }
        )
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * Views are looked up once when the holder is created; goodsAdapter stays null until the
     * holder's first bind.
     */
    private class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvStore: TextView
        var tvState:TextView
        var tvOrderTime: TextView
        var tvOrderId: TextView
        var rvGoods: RecyclerView
        var btnYes:Button
        var btnNo:Button
        var goodsAdapter: GoodsReturnListAdapter? = null
        var goodBeans: ArrayList<ReturnListRecordGoods> = ArrayList()

        init {
            rvGoods = view.findViewById(R.id.rvGoods)
            tvStore = view.findViewById(R.id.tvStore)
            tvState = view.findViewById(R.id.tvState)
            tvOrderTime = view.findViewById(R.id.tvOrderTime)
            tvOrderId = view.findViewById(R.id.tvOrderId)
            btnYes = view.findViewById(R.id.btnYes)
            btnNo = view.findViewById(R.id.btnNo)
        }
    }
}
