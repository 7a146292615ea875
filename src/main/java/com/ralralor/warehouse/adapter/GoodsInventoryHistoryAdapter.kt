/*
 * Shows the goods of one stock-count record as read-only RecyclerView rows. Each row has an image,
 * name, original stock, counted amount, difference, and a gain, loss or even badge. Unlike the
 * counting list, it has no click callback, and it reads decimal values straight from each
 * InventoryRecordInfoGoods. Rows are bound from goodsBeans by position, with one view type per
 * position.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.inventory.InventoryRecordInfoGoods
import com.ralralor.warehouse.utils.Utils

class GoodsInventoryHistoryAdapter(
    var mContext: Context,
    var goodsBeans: List<InventoryRecordInfoGoods>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsStock: TextView = view.findViewById(R.id.tvGoodsStock)
        var tvInventoryStock: TextView = view.findViewById(R.id.tvInventoryStock)
        var tvDifferenceNum: TextView = view.findViewById(R.id.tvDifferenceNum)
        var tvState: TextView = view.findViewById(R.id.tvState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_goods_inventory_history, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsVH: GoodsViewHolder = holder as GoodsViewHolder
        val goodsBean: InventoryRecordInfoGoods = goodsBeans[position]
        // No Glide request is made once the context is reported destroyed; goodsImg is appended to
        // Utils.imageUrl to form the image address.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext)
                .load(Utils.imageUrl + goodsBean.goodsImg)
                .placeholder(R.mipmap.icon_default_img)
                .into(goodsVH.ivGoods)
        }
        goodsVH.tvGoodsName.text = goodsBean.goodsName
        // Original stock with trailing zeros dropped and the unit appended, e.g. stock 20.00 and
        // unit kg show 原库存：20kg.
        goodsVH.tvGoodsStock.text =
            "原库存：${goodsBean.stock.stripTrailingZeros().toPlainString()}${goodsBean.unit}"

        goodsVH.tvInventoryStock.text =
            goodsBean.inventoryCount.stripTrailingZeros().toPlainString() + goodsBean.unit

        // Counted amount above the recorded stock is a gain, below it a loss
        if (goodsBean.inventoryCount.compareTo(goodsBean.stock) > 0) {
            // Counted 7 against stock 5 lands here: the difference text turns red and the badge
            // shows gain on red, the reverse color pairing of the loss branch.
            goodsVH.tvDifferenceNum.setTextColor(ContextCompat.getColor(mContext,R.color.diff_red))
            goodsVH.tvState.text = "盈"
            goodsVH.tvState.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            goodsVH.tvState.background =
                ContextCompat.getDrawable(mContext, R.drawable.bg_red_left_10)
        } else if (goodsBean.inventoryCount.compareTo(goodsBean.stock) < 0) {
            goodsVH.tvDifferenceNum.setTextColor(ContextCompat.getColor(mContext,R.color.diff_green))
            goodsVH.tvState.text = "亏"
            goodsVH.tvState.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            goodsVH.tvState.background =
                ContextCompat.getDrawable(mContext, R.drawable.bg_green_left_10)
        } else {
            // compareTo treats 5 and 5.000 as equal, so both count as even. The difference text is
            // grayed here too, so every branch sets its color.
            goodsVH.tvState.text = "平"
            goodsVH.tvState.setTextColor(ContextCompat.getColor(mContext, R.color.gray_33))
            goodsVH.tvState.background =
                ContextCompat.getDrawable(mContext, R.drawable.bg_gray_left_10)
            goodsVH.tvDifferenceNum.setTextColor(ContextCompat.getColor(mContext,R.color.gray_33))
        }

        // diffCount is shown as stored rather than derived here from stock and inventoryCount, so
        // its sign and value come from the record itself.
        goodsVH.tvDifferenceNum.text =
            "差异：${goodsBean.diffCount.stripTrailingZeros().toPlainString()}"
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    // A distinct view type per position keeps holders from being reused across rows
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
