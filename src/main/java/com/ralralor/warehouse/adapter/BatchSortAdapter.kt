/*
 * A RecyclerView adapter that shows one row per sort record, each with a title, an optional
 * checkbox and a nested vertical list of its goods drawn by BatchGoodsSortAdapter. The display
 * type picks between checkbox-selection rows (type 1) and rows showing category, assignment time
 * and sorter. Row or checkbox taps write the checked state into the record's orderChoice and pass
 * the record to callback2. The orders list is kept by reference, so the caller's records and their
 * goods items are the ones mutated.
 */
package com.ralralor.warehouse.adapter

import android.content.ContentValues.TAG
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.sort.OrderSortRecord
import com.ralralor.warehouse.http.sort.OrderSortRecordGoods
import com.ralralor.warehouse.utils.Utils

class BatchSortAdapter(context: Context, order: MutableList<OrderSortRecord>, callback2: (OrderSortRecord) -> Unit):
    RecyclerView.Adapter<BatchSortAdapter.OrderGoodsViewHolder>() {

    lateinit var mContext: Context
    private var orders:MutableList<OrderSortRecord> = mutableListOf()
    /**
     * Value 1 means selection mode with a checkbox. Any other value shows the category, time and
     * person fields. It is read on each bind.
     */
    var type = 1
    var callback2: ((OrderSortRecord) -> Unit)? = callback2
    init {
        mContext = context
        orders = order
    }

    /**
     * A holder keeps its nested adapter and goodBeans across rebinds, so a recycled row reuses one
     * inner adapter and only refills its list.
     */
    class OrderGoodsViewHolder(itemView: View) : ViewHolder(itemView) {
        var goodsSortAdapter: BatchGoodsSortAdapter? = null
        var ll: LinearLayout = itemView.findViewById(R.id.llOrderId)
        var ck: CheckBox = itemView.findViewById(R.id.boxOrderId)
        var title: TextView = itemView.findViewById(R.id.tvOrderId)
        var rvGoods: RecyclerView = itemView.findViewById(R.id.rvGoods)
        var goodBeans: ArrayList<OrderSortRecordGoods> = arrayListOf()
        var view: View = itemView.findViewById(R.id.view)
        var time: TextView = itemView.findViewById(R.id.tvTime)
        var person: TextView = itemView.findViewById(R.id.tvPerson)
        var more: TextView = itemView.findViewById(R.id.tvMore)
    }

    /**
     * Does not notify the adapter, so only rows bound afterwards change. A nested adapter keeps
     * the type it was given when it was created.
     */
    fun setDisplayType(type: Int) {
        this.type = type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderGoodsViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_batch_sort, parent, false)
        return OrderGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderGoodsViewHolder, position: Int) {
        val orderBean = orders[position]
        if(type == 1){
            holder.ck.visibility = View.VISIBLE
            holder.title.text = orderBean.kind

            holder.ck.isChecked = orderBean.orderChoice

        }else{
            holder.title.text = "分类:${orderBean.kind}"
            holder.view.visibility = View.VISIBLE
            holder.time.visibility = View.VISIBLE
            holder.person.visibility = View.VISIBLE
            holder.time.text= "分配时间：${orderBean.assignTime}"
            holder.person.text= "分拣人员：${orderBean.sortingAssignPerson}"
            holder.more.setOnClickListener {
                //更多
            }
        }




        // Tapping the row flips the checkbox itself. For example, an unchecked row becomes
        // checked, orderChoice becomes true, and the callback receives the record.
        holder.ll.setOnClickListener {
            holder.ck.isChecked =  !holder.ck.isChecked
            orderBean.orderChoice = holder.ck.isChecked
            callback2?.let { it1 -> it1(orderBean) }
        }
        // By the time this runs, the checkbox has already toggled itself, so its new state is only
        // copied into the record.
        holder.ck.setOnClickListener {
            orderBean.orderChoice =  holder.ck.isChecked
            callback2?.let { it1 -> it1(orderBean) }

        }


        // Forward taps on the goods list to the item view
        holder.rvGoods.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                holder.itemView.performClick()
            }
            // Returning false leaves the touch to the nested list so it can still scroll. On
            // ACTION_UP, the item view's click handling also runs.
            false
        }

               // Clears and refills the same list instance the nested adapter holds, so the
               // notifyDataSetChanged below shows the new record's goods. A null goodsList leaves
               // the list empty.
               holder.goodBeans.clear()
        orderBean.goodsList?.forEach {
                // Every goods item is mutated here: isGoodsMake is true only when the parent order's
                // type is 2.
                it.isGoodsMake = orderBean.type==2
                holder.goodBeans.add(it)
            }

        // Layout manager, adapter and the 10dp spacing decoration are set only on a holder's first
        // bind. Adding the decoration on every rebind would stack extra spacing.
        if (holder.goodsSortAdapter==null){
            holder.goodsSortAdapter = BatchGoodsSortAdapter(mContext, holder.goodBeans)
            holder.goodsSortAdapter!!.setType1(type)
            holder.run {
                rvGoods.layoutManager = LinearLayoutManager(mContext).apply {
                    orientation = LinearLayoutManager.VERTICAL
                }
                rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext, 10)))
                rvGoods.adapter = holder.goodsSortAdapter
            }
        }else{
            holder.goodsSortAdapter!!.notifyDataSetChanged()
        }


        holder.rvGoods.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                holder.itemView.performClick()
            }
            false
        }


    }

    override fun getItemCount(): Int {
        // Logs the count every time RecyclerView asks for it.
        Log.e(TAG, "getItemCount: ${orders.size}", )
        return orders.size
    }
}
