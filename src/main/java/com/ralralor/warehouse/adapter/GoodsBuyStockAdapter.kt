/*
 * Shows the goods of a purchase record (PurchaseListRecordGoods) in item_goods_buy_stock rows, one
 * row per element of goodsBeans. onCreateViewHolder inflates a row and GoodsViewHolder caches its
 * views. onBindViewHolder loads the image and fills the name and purchaseCount. It shows the
 * buyNum label and value only when the item's purchaseStatus is not 0. Both quantities use the
 * same formatting: null becomes 0, trailing zeros are dropped, and the unit is appended.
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
import com.ralralor.warehouse.http.buystock.PurchaseListRecordGoods
import com.ralralor.warehouse.utils.Utils

/**
 * 商品列表
 */
class GoodsBuyStockAdapter(var mContext: Context, var goodsBeans: List<PurchaseListRecordGoods>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_buy_stock, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates GoodsViewHolder.
        val viewHolder = holder as GoodsViewHolder
        val bean = goodsBeans[position]
        // The image load is skipped once Utils.activityIsDestroy reports true, since Glide.with
        // fails on a destroyed activity.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + bean.goodsImg)
                .placeholder(R.mipmap.icon_default_img).into(viewHolder.ivGoods)
        }
        viewHolder.tvGoodsName.text = bean.goodsName
        // For example, a purchaseCount of 12.500 shows as "12.5", and 2.0E+1 shows as "20" because
        // of toPlainString.
        if (bean.purchaseCount == null) {
            viewHolder.tvGoodsNum.text = "0" + bean.unit
        } else {
            viewHolder.tvGoodsNum.text = bean.purchaseCount.stripTrailingZeros().toPlainString() + bean.unit
        }

        // Each branch sets visibility explicitly because rows are recycled. Without the VISIBLE
        // branch, a row hidden for an item with status 0 would stay hidden when it is rebound to
        // an item with another status.
        if (bean.purchaseStatus == 0) {
            viewHolder.textBuyNum.visibility = View.GONE
            viewHolder.tvBuyNum.visibility = View.GONE
        } else {
            viewHolder.textBuyNum.visibility = View.VISIBLE
            viewHolder.tvBuyNum.visibility = View.VISIBLE
            // A null buyNum shows as 0 in the item's unit, the same as purchaseCount.
            if (bean.buyNum == null) {
                viewHolder.tvBuyNum.text = "0" + bean.unit
            } else {
                viewHolder.tvBuyNum.text = bean.buyNum.stripTrailingZeros().toPlainString() + bean.unit
            }
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    /**
     * Views are looked up once per inflated row, not on every bind.
     */
    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cvGoods: CardView = view.findViewById(R.id.cvGoods)
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsNum: TextView = view.findViewById(R.id.tvGoodsNum)
        var textBuyNum: TextView = view.findViewById(R.id.textBuyNum)
        var tvBuyNum: TextView = view.findViewById(R.id.tvBuyNum)
    }

}
