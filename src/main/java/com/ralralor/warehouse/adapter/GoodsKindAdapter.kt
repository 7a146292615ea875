/*
 * Lists goods kinds as a tab strip. The row whose position equals tabId is drawn selected, with a
 * visible marker, bold red text and a light background. A row click only forwards its position and
 * kind to the host Context through OnItemClick. The highlight moves when changeTab is called,
 * which stores the new index and redraws every row.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.goods.GoodsKind

class GoodsKindAdapter(var mContext: Context, var goodsKinds: ArrayList<GoodsKind>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val onItemClick: OnItemClick
    /**
     * Index of the highlighted row. It starts at 0, so the first kind is selected. Assigning it
     * directly redraws nothing; changeTab does.
     */
    var tabId: Int = 0

    init {
        // The context must implement OnItemClick or this cast throws ClassCastException.
        onItemClick = mContext as OnItemClick
    }

    private class KindViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var viewSort: View = view.findViewById(R.id.viewSort)
        var tvSort: TextView = view.findViewById(R.id.tvSort)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_purchase_add_sort, parent, false)
        return KindViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsVH: KindViewHolder = holder as KindViewHolder
        val goodsKind = goodsKinds[position]
        // position is captured when the row is bound, and that index is what the host receives on
        // click.
        goodsVH.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemClick.itemClick(position, goodsKind)
            }
        })
        goodsVH.viewSort.visibility = View.INVISIBLE
        goodsVH.tvSort.text = goodsKind.kind
        // Both branches set the marker, typeface, text color and background, so a holder reused
        // from the selected row loses its highlight.
        if (position == tabId) {
            goodsVH.viewSort.visibility = View.VISIBLE
            goodsVH.tvSort.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            goodsVH.tvSort.setTextColor(ContextCompat.getColor(mContext, R.color.red_main))
            goodsVH.tvSort.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_f5))
        } else {
            goodsVH.viewSort.visibility = View.INVISIBLE
            goodsVH.tvSort.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            goodsVH.tvSort.setTextColor(ContextCompat.getColor(mContext, R.color.gray_33))
            goodsVH.tvSort.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
        }
    }

    override fun getItemCount(): Int {
        return goodsKinds.size
    }

    fun changeTab(tabId: Int) {
        this.tabId = tabId
        // Every row is redrawn, because both the previously selected position and the new one need
        // rebinding, and the old index is not kept.
        notifyDataSetChanged()
    }

    interface OnItemClick {
        fun itemClick(position: Int, goodsKind: GoodsKind)
    }
}
