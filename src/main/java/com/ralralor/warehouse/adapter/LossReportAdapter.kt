/*
 * Lists loss-report orders, each card showing a review status, the order number, the loss time and
 * a nested vertical list of that order's goods. Each holder keeps its own goods list and a lazily
 * created GoodsLossReportListAdapter that shares that list. On each bind the list is refilled from
 * the record's detailList, and the inner adapter is either created or notified. Tapping the card,
 * or releasing a touch on the inner list, opens LossReportDetailActivity. The edit button is shown
 * only while checkStatus is 0 and opens LossReportModifyActivity; both screens get the record id
 * under the key "id".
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
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ralralor.warehouse.LossReportDetailActivity
import com.ralralor.warehouse.LossReportModifyActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.lossreport.LossReportListRecord
import com.ralralor.warehouse.http.lossreport.LossReportListRecordGoods
import com.ralralor.warehouse.utils.Utils

class LossReportAdapter(
    private var mContext: Context,
    private var orders: ArrayList<LossReportListRecord>
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * goodsAdapter and goodBeans outlive recycling. goodBeans is the same list instance the inner
     * adapter was built with, so clearing it, refilling it and notifying updates the nested list
     * without building a new adapter.
     */
    class OrderGoodsViewHolder(orderView: View) : ViewHolder(orderView) {
        var tvState: TextView = orderView.findViewById(R.id.tvState)
        var tvOrderTime: TextView = orderView.findViewById(R.id.tvOrderTime)
        var tvOrderId: TextView = orderView.findViewById(R.id.tvOrderId)
        var rvGoods: RecyclerView = orderView.findViewById(R.id.rvGoods)
        var btnEdit: Button = orderView.findViewById(R.id.btnEdit)
        var goodsAdapter: GoodsLossReportListAdapter? = null
        var goodBeans: ArrayList<LossReportListRecordGoods> = ArrayList()

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return OrderGoodsViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_loss_report, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val orderGoodsViewHolder = holder as OrderGoodsViewHolder
        val orderBean: LossReportListRecord = orders[position]
        orderGoodsViewHolder.itemView.setOnClickListener {
            val intent = Intent(mContext, LossReportDetailActivity::class.java)
            intent.putExtra("id", orderBean.id)
            mContext.startActivity(intent)
        }

        orderGoodsViewHolder.btnEdit.setOnClickListener {
            val intent = Intent(mContext, LossReportModifyActivity::class.java)
            intent.putExtra("id", orderBean.id)
            mContext.startActivity(intent)
        }


        // The inner RecyclerView receives touches on the goods area, so a tap there would not
        // reach the card. On ACTION_UP this fires the card's click listener, and returning false
        // leaves the touch unconsumed so the inner list still handles it.
        orderGoodsViewHolder.rvGoods.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                orderGoodsViewHolder.itemView.performClick()
            }
            false
        }
        // Clearing first stops a recycled holder from keeping the previous order's goods; a null
        // detailList leaves the nested list empty.
        orderGoodsViewHolder.goodBeans.clear()
        if (orderBean.detailList != null) {
            orderGoodsViewHolder.goodBeans.addAll(orderBean.detailList!!)
        }
        // The layout manager and the 10dp spacing decoration are set up only when the holder is
        // first bound, because calling addItemDecoration on every bind would add the spacing again
        // each time.
        if (orderGoodsViewHolder.goodsAdapter == null) {
            orderGoodsViewHolder.goodsAdapter =
                GoodsLossReportListAdapter(mContext, orderGoodsViewHolder.goodBeans)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.VERTICAL
            orderGoodsViewHolder.rvGoods.layoutManager = manager
            orderGoodsViewHolder.rvGoods.addItemDecoration(
                SpaceItemDecorationPurchase(
                    Utils.dip2px(
                        mContext,
                        10
                    )
                )
            )
            orderGoodsViewHolder.rvGoods.adapter = orderGoodsViewHolder.goodsAdapter
        } else {
            orderGoodsViewHolder.goodsAdapter!!.notifyDataSetChanged()
        }
        // A checkStatus of 0 shows "待审核" in red_main on pink with the edit button visible. A
        // status of 1 shows "审核通过" in green. Any other value, for example 2, falls through to the
        // gray "审核不通过" style. Each branch sets the button's visibility explicitly, because
        // recycled holders keep whatever the previous bind set.
        if (orderBean.checkStatus == 0) {
            orderGoodsViewHolder.tvState.text = "待审核"
            orderGoodsViewHolder.tvState.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.red_main
                )
            )
            orderGoodsViewHolder.tvState.background =
                ContextCompat.getDrawable(mContext, R.drawable.bg_pink_10)

            // 待审核，显示编辑按钮
            orderGoodsViewHolder.btnEdit.visibility = View.VISIBLE

        } else {
            orderGoodsViewHolder.btnEdit.visibility = View.GONE
            if (orderBean.checkStatus == 1) {
                orderGoodsViewHolder.tvState.text = "审核通过"
                orderGoodsViewHolder.tvState.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.green
                    )
                )
                orderGoodsViewHolder.tvState.background =
                    ContextCompat.getDrawable(mContext, R.drawable.bg_green_10)

            } else {
                orderGoodsViewHolder.tvState.text = "审核不通过"
                orderGoodsViewHolder.tvState.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.gray_33
                    )
                )
                orderGoodsViewHolder.tvState.background =
                    ContextCompat.getDrawable(mContext, R.drawable.bg_gray_10)

            }
        }
        // The id label and the time label are set on every bind, so a recycled card always shows
        // the current order's lossNo and lossTime.
        orderGoodsViewHolder.tvOrderId.text = "订单编号：" + orderBean.lossNo
        orderGoodsViewHolder.tvOrderTime.text = "报损时间：" + orderBean.lossTime


    }

    override fun getItemCount(): Int {
        return orders.size
    }
}
