/*
 * Lists inventory records, one row each showing the record's number, time and person, plus a
 * nested vertical list of its goods rendered by GoodsInventoryHistoryAdapter. Tapping a row, or
 * lifting a finger on its goods list, opens InventoryDetailActivity with the record id under the
 * "id" extra. Each view holder owns its goods list and nested adapter. Binding refills that list
 * in place, then either creates the nested adapter once or asks it to refresh.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.InventoryDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.inventory.InventoryRecordInfo
import com.ralralor.warehouse.http.inventory.InventoryRecordInfoGoods
import com.ralralor.warehouse.utils.Utils

class InventoryHistoryAdapter(private var mContext: Context, private var orders: ArrayList<InventoryRecordInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mLayoutInflater = LayoutInflater.from(mContext)
        val view = mLayoutInflater.inflate(R.layout.item_inventory_history, parent, false)
        return OrderGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as OrderGoodsViewHolder
        val orderBean = orders[position]
        //绑事件
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(mContext, InventoryDetailActivity::class.java)
                // orderBean is the record bound right now; the listener is replaced on every bind,
                // so a recycled row opens the record it currently shows.
                intent.putExtra("id", orderBean.id)
                mContext.startActivity(intent)
            }
        })
        //绑事件
        viewHolder.rvGoods.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Forwarding ACTION_UP as a row click makes taps on the goods area open the
                // details too. Returning false leaves the touch to the nested list's own handling.
                if (event!!.action == MotionEvent.ACTION_UP) {
                    viewHolder.itemView.performClick()
                }
                return false
            }
        })
        // goodBeans is the list handed to the nested adapter, so it is cleared and refilled in
        // place rather than replaced; a null detailList leaves it empty.
        viewHolder.goodBeans.clear()
        if (orderBean.detailList != null) {
            viewHolder.goodBeans.addAll(orderBean.detailList!!)
        }
        // The layout manager and spacing decoration are set up only on a holder's first bind, so
        // reused holders do not stack decorations; later binds only refresh the data.
        if (viewHolder.goodsAdapter == null) {
            viewHolder.goodsAdapter = GoodsInventoryHistoryAdapter(mContext, viewHolder.goodBeans)
            val linearLayoutManager = LinearLayoutManager(mContext)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            viewHolder.rvGoods.layoutManager = linearLayoutManager
            viewHolder.rvGoods.addItemDecoration(SpaceItemDecorationInventory(Utils.dip2px(mContext, 10)))
            viewHolder.rvGoods.adapter = viewHolder.goodsAdapter
        } else {
            viewHolder.goodsAdapter!!.notifyDataSetChanged()
        }
        viewHolder.tvInventoryNum.text = "盘点编号：" + orderBean.inventoryNo
        viewHolder.tvInventoryTime.text = "盘点时间：" + orderBean.inventoryTime
        viewHolder.tvInventoryPeople.text = "盘点人：" + orderBean.inventoryUser
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    internal class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvInventoryNum: TextView = view.findViewById(R.id.tvInventoryNum)
        var tvInventoryTime: TextView = view.findViewById(R.id.tvInventoryTime)
        var tvInventoryPeople: TextView = view.findViewById(R.id.tvInventoryPeople)
        var rvGoods: RecyclerView = view.findViewById(R.id.rvGoods)
        var goodsAdapter: GoodsInventoryHistoryAdapter? = null
        var goodBeans: ArrayList<InventoryRecordInfoGoods> = ArrayList()
    }
}
