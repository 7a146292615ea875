/*
 * Lists goods categories by their category text and reports a tapped GoodsKind to the callback
 * supplied at construction. Because the callback is a public nullable property, setting it to null
 * silences taps without rebinding any rows.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.purchase.GoodsKind

class SortAdapter(var mContext: Context, var sorts:List<GoodsKind>,callback:(GoodsKind)->Unit)
    :RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    var callback: ((GoodsKind)->Unit)? = callback

    private class KindViewHolder : RecyclerView.ViewHolder {
        constructor(itemView:View) : super(itemView){
            tvSortName = itemView.findViewById(R.id.tvSortName)
        }

        var tvSortName: TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false)
        return KindViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as KindViewHolder
        val sort = sorts[position]
        holder.tvSortName.text  = sort.category
        // Only the name TextView is clickable, not the whole row. The listener is replaced on each
        // bind, so it captures the category at the current position.
        holder.tvSortName.setOnClickListener(
            object :View.OnClickListener{
                override fun onClick(v: View?) {
                    callback?.invoke(sort)
                }
            }
        )
    }

    override fun getItemCount(): Int {
      return sorts.size
    }

}
