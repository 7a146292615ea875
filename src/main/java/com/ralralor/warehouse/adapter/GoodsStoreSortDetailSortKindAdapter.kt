/*
 * Shows a list of SortingKind values as rows, each with a kind label and its own vertical nested
 * list of goods. On each bind, the row's goods are copied into a list that the row holder owns.
 * Each goods item first gets the kind's isGoodsMake flag. The nested
 * GoodsStoreSortDetailSortGoodsAdapter is built once per holder over that same list, so later
 * binds only refill the list and tell the nested adapter to refresh.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.store.SortingGoods
import com.ralralor.warehouse.http.store.SortingKind
import com.ralralor.warehouse.utils.Utils

class GoodsStoreSortDetailSortKindAdapter(var mContext: Context,var sortKinds: List<SortingKind>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    private class KindViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvKindName: TextView = itemView.findViewById(R.id.tvKindName)
        var rvGoods: RecyclerView = itemView.findViewById(R.id.rvGoods)
        /**
         * Passed by reference to the nested adapter, so clearing and refilling this list changes
         * what that adapter shows without replacing the adapter.
         */
        var goodsBeans: ArrayList<SortingGoods> = ArrayList()
        /**
         * Stays null until the holder's first bind; once it is set, rvGoods already has its layout
         * manager, spacing decoration and adapter.
         */
        var goodsAdapter: GoodsStoreSortDetailSortGoodsAdapter? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return KindViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_store_sort_kind, parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val kindHolder = holder as KindViewHolder
        val sortKind = sortKinds[position]
        kindHolder.tvKindName.text = "分类："+sortKind.kind

        // Refill on every bind so a recycled holder shows this kind's goods
        kindHolder.goodsBeans.clear()
        // A null goodsList leaves goodsBeans empty, so the nested list shows no rows for this
        // kind.
        if (sortKind.goodsList != null) {
            for (goods in sortKind.goodsList!!) {
                // Changes the shared SortingGoods objects themselves, carrying the kind's flag
                // down to each goods row.
                goods.isGoodsMake = sortKind.isGoodsMake
                kindHolder.goodsBeans.add(goods)
            }
        }

        // Setup runs only once per holder, because calling addItemDecoration on every bind would
        // stack one more 10dp spacing decoration each time.
        if (kindHolder.goodsAdapter == null) {
            kindHolder.goodsAdapter =
                GoodsStoreSortDetailSortGoodsAdapter(mContext, kindHolder.goodsBeans)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            kindHolder.rvGoods.layoutManager = layoutManager
            kindHolder.rvGoods.addItemDecoration(
                SpaceItemDecorationPurchase(Utils.dip2px(mContext, 10))
            )
            kindHolder.rvGoods.adapter = kindHolder.goodsAdapter
        } else {
            // The nested adapter already holds goodsBeans, so a full data-set refresh is enough to
            // show the refilled contents.
            kindHolder.goodsAdapter!!.notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return sortKinds.size
    }
}
