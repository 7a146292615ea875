/*
 * Shows a read-only list of SortingGoods as cards, each with an image, a name, a purchased
 * quantity and a sorted quantity. RecyclerView inflates a row in onCreateViewHolder, fills it for
 * a position in onBindViewHolder, and uses getItemCount to size the list. The list is read by
 * index at bind time, so replacing goodsBeans needs the usual RecyclerView change notification to
 * take effect.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.store.SortingGoods
import com.ralralor.warehouse.utils.Utils

class GoodsDistributionDetailAdapter(var mContext: Context, var goodsBeans: List<SortingGoods>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_distribution, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as GoodsViewHolder
        val sortingGoods = goodsBeans[position]
        // The Glide load runs only when Utils.activityIsDestroy returns false; otherwise the row
        // keeps whatever image it last showed.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + sortingGoods.image).placeholder(R.mipmap.icon_default_img).into(h.ivGoods)
        }
        h.tvGoodsName.text = sortingGoods.goodsName
        // stripTrailingZeros then toPlainString gives readable numbers, for example 12.500 becomes
        // "12.5" and 10.00 becomes "10" rather than "1E+1", and the unit is appended directly.
        h.tvGoodsPurchaseNum.text = sortingGoods.goodsNum.stripTrailingZeros().toPlainString() + sortingGoods.unit
        h.tvGoodsSortNum.text = sortingGoods.sortNum.stripTrailingZeros().toPlainString() + sortingGoods.unit
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    /**
     * Looks up each child view once per inflated row so that rebinding does no findViewById calls.
     */
    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cvGoods: CardView = view.findViewById(R.id.cvGoods)
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsPurchaseNum: TextView = view.findViewById(R.id.tvGoodsPurchaseNum)
        var tvGoodsSortNum: TextView = view.findViewById(R.id.tvGoodsSortNum)
    }
}
