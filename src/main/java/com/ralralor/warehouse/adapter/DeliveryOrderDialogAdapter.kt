/*
 * Shows one read-only row per StoreDeliveryBean, made of the store name followed by a full-width
 * colon and the store's storeNum as text. Each row is rebuilt from the list on every bind, and
 * there is no click handling, so the caller must notify the adapter after changing
 * storeDeliveryBeans.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.R
import com.ralralor.warehouse.bean.StoreDeliveryBean

class DeliveryOrderDialogAdapter(var mContext: Context, var storeDeliveryBeans: ArrayList<StoreDeliveryBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_delivery_order, parent, false)
        return StoreViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as StoreViewHolder
        var bean = storeDeliveryBeans[position]
        holder.tvStoreName.text = bean.storeName + "："
        // storeNum is turned into a String because TextView.setText(Int) would treat the number as
        // a resource id.
        holder.tvStoreNum.text = bean.storeNum.toString() + ""
    }

    override fun getItemCount(): Int {
        return storeDeliveryBeans.size
    }

    /**
     * Both views are looked up once when the holder is created and reused on every later bind.
     */
    private class StoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStoreName: TextView =itemView.findViewById(R.id.tvStoreName)
        var tvStoreNum: TextView =itemView.findViewById(R.id.tvStoreNum)
    }
}
