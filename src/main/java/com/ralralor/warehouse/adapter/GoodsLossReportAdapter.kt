/*
 * Shows the goods that can be picked for a loss report as a list of cards, each with an image, the
 * name, the current stock and, when one has been entered, the quantity reported as lost. Taps go
 * back to the hosting Context through OnItemAddClick, which hands over the tapped view and its
 * Goods. The Context is cast to that interface as soon as the adapter is built.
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
import com.ralralor.warehouse.http.goods.Goods
import com.ralralor.warehouse.utils.Utils
import java.math.BigDecimal

/**
 *   GoodsLossReportAdapter : 描述：商品报损列表
 */
class GoodsLossReportAdapter(var mContext: Context, var goodsBeans: List<Goods>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Cast at construction, so a Context that does not implement OnItemAddClick throws
     * ClassCastException when the adapter is created, not on the first tap.
     */
    private val onItemAddClick: OnItemAddClick = mContext as OnItemAddClick
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_goods_loss_report, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsHolder = holder as GoodsViewHolder
        val goodsBean = goodsBeans[position]
        // The image load is skipped when Utils.activityIsDestroy reports the Context as gone, so
        // Glide is not started for a finished activity; the placeholder covers the time until the
        // image arrives.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext)
                .load(Utils.imageUrl + goodsBean.image)
                .placeholder(R.mipmap.icon_default_img)
                .into(goodsHolder.ivGoods)
        }
        goodsHolder.tvGoodsName.text = goodsBean.name
        goodsHolder.tvGoodsStock.text = "库存：${goodsBean.goodsStock}${goodsBean.unit}"
        // lossNum is text, and an empty string means no loss has been entered for this goods. A
        // number is parsed with BigDecimal and shown without trailing zeros, so "2.500" shows as
        // 2.5 and "100" stays 100 rather than 1E+2. Text that is not a number makes BigDecimal
        // throw NumberFormatException.
        if (goodsBean.lossNum != "") {
            goodsHolder.tvLossStock.visibility = View.VISIBLE
            goodsHolder.tvLossStock.text = "报损：${BigDecimal(goodsBean.lossNum).stripTrailingZeros().toPlainString()}${goodsBean.unit}"
        } else {
            // Both branches set the visibility, so a holder bound again never keeps the label
            // state from an earlier bind.
            goodsHolder.tvLossStock.visibility = View.GONE
        }
        // The listener is set again on every bind and captures this position's Goods.
        holder.itemView.setOnClickListener {
            onItemAddClick.addGoods(
                it,
                goodsBean
            )
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    // One view type per position, so item views are never shared between positions
    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface OnItemAddClick {
        fun addGoods(view: View, goods: Goods)
    }

    private class GoodsViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsStock: TextView = view.findViewById(R.id.tvGoodsStock)
        var tvLossStock: TextView = view.findViewById(R.id.tvLossStock)
        var cvBuy: CardView = view.findViewById(R.id.cvBuy)
    }
}
