/*
 * Shows stores as a list of checkboxes whose checked state lives on each StoreList item's
 * storeIsChecked flag rather than in the adapter. A tap writes the box's new state back into the
 * item and hands that item to the callback, so the caller decides what to do with the selection.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.common.StoreList

class SelectStoreAdapter(var mContext: Context,var stores:ArrayList<StoreList>,
                         callback:(store:StoreList)->Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var checkedStores = ArrayList<StoreList>()

    /**
     * Kept as a public nullable property so the caller can replace it after construction.
     */
    var callback: ((store:StoreList)->Unit)? = callback

    private class StoreViewHolder : RecyclerView.ViewHolder {
        var boxStoreName:CheckBox
        constructor(itemView:View): super(itemView){
            boxStoreName = itemView.findViewById(R.id.boxStoreName)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(mContext).inflate(R.layout.item_store_dialog, parent, false)
        return StoreViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as StoreViewHolder
        val store = stores[position]
        holder.boxStoreName.text = store.shopName
        // Binding restores the box from the item's flag, so a recycled row shows this store's
        // state rather than the previous store's.
        holder.boxStoreName.isChecked = store.storeIsChecked
        holder.boxStoreName.setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(v: View?) {
                    store.storeIsChecked = holder.boxStoreName.isChecked
                    notifyDataSetChanged()
                }

            }
        )
        // A CheckBox toggles itself before its click listener runs, so isChecked here is already
        // the new state that gets stored and reported.
        holder.boxStoreName.setOnClickListener{
            store.storeIsChecked = holder.boxStoreName.isChecked
            callback!!.invoke(store)
        }

    }

    override fun getItemCount(): Int {
        return stores.size
    }
}
