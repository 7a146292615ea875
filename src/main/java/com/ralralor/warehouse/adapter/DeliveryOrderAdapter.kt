/*
 * Lists stores, each with a checkbox labelled by its shop name and a nested list of its cart goods
 * drawn by DeliveryOrderGoodsAdapter. Clicking a store's checkbox flips goodsChoice on its
 * CarStore, reports the shop id and the new state to the host through OnItemChoice, and then
 * rebinds every row. The context passed in must implement OnItemChoice.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.delivery.CarGoods
import com.ralralor.warehouse.http.delivery.CarStore
import com.ralralor.warehouse.utils.Utils

class DeliveryOrderAdapter(var mContext: Context, var storeBeans: ArrayList<CarStore>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val onItemChoice : OnItemChoice

    init {
        // Construction throws ClassCastException if mContext does not implement OnItemChoice.
        onItemChoice = mContext as OnItemChoice
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_delivery_order, parent, false)
        return StoreViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as StoreViewHolder
        val storeBean = storeBeans[position]
        holder.boxStoreName.text = storeBean.shop_name
        holder.boxStoreName.setOnClickListener {
            // The model flag is flipped rather than read back from the checkbox, so goodsChoice
            // stays the source of truth and the rebind restores the box from it.
            storeBean.goodsChoice = !storeBean.goodsChoice
            onItemChoice.choiceStoreItem(storeBean.shop_id,storeBean.goodsChoice)
            notifyDataSetChanged()
        }
        // setChecked does not fire the click listener, so syncing the box here cannot cause
        // another toggle.
        holder.boxStoreName.setChecked(storeBean.goodsChoice)
        holder.goodBeans.clear()
        // cartList must be non-null here, or the !! throws NullPointerException during binding.
        holder.goodBeans.addAll(storeBean.cartList!!)
        // The nested list is set up once per holder so that decorations do not pile up, and later
        // binds only refresh it over the refilled goodBeans.
        if (holder.goodsAdapter == null) {
            holder.goodsAdapter = DeliveryOrderGoodsAdapter(mContext, holder.goodBeans)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = RecyclerView.VERTICAL
            holder.rvGoods.layoutManager = manager
            holder.rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext, 10)))
            holder.rvGoods.adapter = holder.goodsAdapter
        } else {
            holder.goodsAdapter!!.notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return storeBeans.size
    }

    private class StoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var boxStoreName : CheckBox
        var rvGoods: RecyclerView
        var goodsAdapter: DeliveryOrderGoodsAdapter? =null
        var goodBeans: ArrayList<CarGoods> = ArrayList()

        init {
            boxStoreName = view.findViewById(R.id.boxStoreName)
            rvGoods = view.findViewById(R.id.rvGoods)
        }
    }

    /**
     * Implemented by the host context and called with a store's shop_id and its new goodsChoice
     * after each checkbox click.
     */
    interface OnItemChoice{
        fun choiceStoreItem(id:String,isBoolean: Boolean)
    }
}
