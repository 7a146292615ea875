/*
 * Lists AssignListRecord entries, one row per record, and each row holds its own nested
 * RecyclerView of that record's goods. GoodsPurchaseAdapter draws the goods, and every row gets
 * the same peoples list. The type field picks one of two row modes. With type 2 the row shows a
 * read-only category label plus the assignment time, purchaser and operator. Any other type shows
 * a category checkbox instead. Checking the box writes recordChoice on the record and hands the
 * record to callback, so the caller hears of each selection change.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.person.Person
import com.ralralor.warehouse.http.purchase.AssignListRecord
import com.ralralor.warehouse.http.purchase.AssignListRecordGoods
import com.ralralor.warehouse.utils.Utils

/**
 * type and peoples are read at bind time, so changing them only affects rows bound afterwards
 * unless the caller notifies the adapter.
 */
class PurchaseSortAdapter(
    private val mContext: Context,
    private val orders: List<AssignListRecord>
    ,
    var type: Int,
    var peoples: ArrayList<Person>,
    var callback: (AssignListRecord) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_sort, parent, false)
        return OrderGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder: OrderGoodsViewHolder = holder as OrderGoodsViewHolder
        val orderBean: AssignListRecord = orders[position]
        // goodBeans is the same list the nested adapter was built with, so refilling it in place
        // and then notifying swaps the goods for a recycled row without a new adapter. goodsList
        // must not be null, or the !! throws a NullPointerException.
        itemHolder.goodBeans.clear()
        itemHolder.goodBeans.addAll(orderBean.goodsList!!)
        // Only on this holder's first bind are the nested adapter, a vertical layout manager and
        // the spacing decoration created. Adding the decoration on every bind would stack the
        // spacing.
        if (itemHolder.goodsStoreOrderAdapter == null) {
            itemHolder.goodsStoreOrderAdapter = GoodsPurchaseAdapter(mContext, itemHolder.goodBeans, peoples)
            val manager: LinearLayoutManager = LinearLayoutManager(mContext)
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
            itemHolder.goodsStoreOrderAdapter!!.notifyDataSetChanged()
        }

        // Both branches set all five views, since a recycled holder may last have shown the other
        // mode. In mode 2 the checkbox is INVISIBLE, so it still takes up space, while in the
        // other mode the detail lines are GONE.
        if (type == 2) {
            itemHolder.boxOrderId.visibility = View.INVISIBLE
            itemHolder.tvOrderId.visibility = View.VISIBLE
            itemHolder.tvOrderTime.visibility = View.VISIBLE
            itemHolder.tvPurchasePeople.visibility = View.VISIBLE
            itemHolder.tvPeople.visibility = View.VISIBLE
            itemHolder.tvPeople.text = "操作人：${orderBean.operName}"
        } else {
            itemHolder.boxOrderId.visibility = View.VISIBLE
            itemHolder.tvOrderId.visibility = View.INVISIBLE
            itemHolder.tvOrderTime.visibility = View.GONE
            itemHolder.tvPurchasePeople.visibility = View.GONE
            itemHolder.tvPeople.visibility = View.GONE
        }

        // The checkbox and the plain label get the same category text, so whichever one is visible
        // reads correctly.
        itemHolder.boxOrderId.text = "分类：${orderBean.kind}"
        itemHolder.tvOrderId.text = "分类：${orderBean.kind}"
        // The box is set from the record before the listener is attached. The listener reads the
        // box after the click has toggled it, so recordChoice matches what the user sees before
        // callback runs.
        itemHolder.boxOrderId.isChecked = orderBean.recordChoice
        itemHolder.boxOrderId.setOnClickListener {
            orderBean.recordChoice = itemHolder.boxOrderId.isChecked
            callback(orderBean)
        }
        itemHolder.tvOrderTime.text = "分配时间：${orderBean.assignTime}"
        itemHolder.tvPurchasePeople.text = "采购员：${orderBean.memberName}"
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * Caches the row's views along with nested state for each holder; goodsStoreOrderAdapter stays
     * null until the first bind.
     */
    private class OrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var boxOrderId: CheckBox
        var tvOrderId: TextView
        lateinit var tvOrderTime: TextView
        lateinit var tvPurchasePeople: TextView
        lateinit var tvPeople: TextView
        var rvGoods: RecyclerView
        var goodsStoreOrderAdapter: GoodsPurchaseAdapter? = null
        var goodBeans: MutableList<AssignListRecordGoods> = ArrayList()

        init {
            boxOrderId = view.findViewById(R.id.boxOrderId)
            tvOrderId = view.findViewById(R.id.tvOrderId)
            tvOrderTime = view.findViewById(R.id.tvOrderTime)
            tvPurchasePeople = view.findViewById(R.id.tvPurchasePeople)
            tvPeople = view.findViewById(R.id.tvPeople)
            rvGoods = view.findViewById(R.id.rvGoods)
        }
    }

}
