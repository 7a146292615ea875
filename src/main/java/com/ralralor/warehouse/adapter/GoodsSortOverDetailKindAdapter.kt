/*
 * Lists SortingKind groups, each row showing its kind name and a nested vertical RecyclerView of
 * that kind's goods, drawn by GoodsSortOverDetailAdapter. Each KindViewHolder owns a goodsBeans
 * list that the nested adapter reads directly. Binding therefore refills that list first, then
 * either creates the nested adapter or notifies the existing one.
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

class GoodsSortOverDetailKindAdapter(
    var mContext: Context,
    var sortKinds: List<SortingKind>
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_store_sort_kind, parent, false)
        return KindViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as KindViewHolder
        val kind = sortKinds[position]
        holder.tvKindName.text = "分类：" + kind.kind
        // Clearing and refilling, rather than assigning a new list, keeps the same instance the
        // nested adapter holds. kind.goodsList!! throws if a kind has no list.
        holder.goodsBeans.clear()
        holder.goodsBeans.addAll(kind.goodsList!!)

        // The nested goods list is set up once per holder and refreshed on rebind
        if (holder.goodsAdapter == null) {
            holder.goodsAdapter = GoodsSortOverDetailAdapter(mContext, holder.goodsBeans)
            val linearLayoutManager = LinearLayoutManager(mContext)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            holder.rvGoods.layoutManager = linearLayoutManager
            // The 10dp spacing decoration is added only on this first-time path, since adding it
            // on every rebind would stack extra gaps between items.
            holder.rvGoods.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext, 10)))
            holder.rvGoods.adapter = holder.goodsAdapter
        } else {
            // On rebind the holder's list already holds the new kind's goods, so a full refresh
            // redraws the nested list.
            holder.goodsAdapter!!.notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return sortKinds.size
    }


    private class KindViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvKindName: TextView
        var rvGoods: RecyclerView
        var goodsBeans: ArrayList<SortingGoods>
        /**
         * Stays null until the holder's first bind, which is what selects the setup branch.
         */
        var goodsAdapter: GoodsSortOverDetailAdapter? = null

        init {
            tvKindName = view.findViewById(R.id.tvKindName)
            rvGoods = view.findViewById(R.id.rvGoods)
            goodsBeans = ArrayList()
        }
    }
}
