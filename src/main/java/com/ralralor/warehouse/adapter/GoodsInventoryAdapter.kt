/*
 * Shows goods as stock-count rows in a RecyclerView, each with an image, name and recorded stock.
 * Once an amount has been counted, a row also shows that amount and a loss, gain or even badge.
 * The hosting Context must implement OnItemAddClick: the constructor casts it, and each row's
 * click hands the bound Goods to its addGoods. Rows read goodsBeans by position at bind time, so a
 * change to that list shows only after the adapter is notified.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.goods.Goods
import com.ralralor.warehouse.utils.Utils

import java.math.BigDecimal

class GoodsInventoryAdapter(var mContext: Context, var goodsBeans: List<Goods>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Taken from the context itself, so constructing the adapter with a Context that does not
     * implement OnItemAddClick throws ClassCastException.
     */
    private val onItemAddClick: OnItemAddClick

    init {
        onItemAddClick = mContext as OnItemAddClick
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binding does no repeated
     * findViewById calls.
     */
    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsStock: TextView = view.findViewById(R.id.tvGoodsStock)
        var tvState: TextView = view.findViewById(R.id.tvState)
        var llGoodsNum: LinearLayout = view.findViewById(R.id.llGoodsNum)
        var text: TextView = view.findViewById(R.id.text)
        var tvInventoryNum: TextView = view.findViewById(R.id.tvInventoryNum)
        var tvUnit: TextView = view.findViewById(R.id.tvUnit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_goods_inventory, parent, false)
        return GoodsViewHolder(view)
    }

    /**
     * Fills one row from goodsBeans[position]. Every optional view is explicitly shown or hidden,
     * so a reused holder carries nothing over from an earlier bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsVH: GoodsViewHolder = holder as GoodsViewHolder
        val goodsBean: Goods = goodsBeans[position]
        // No Glide request is made when Utils.activityIsDestroy reports the context as destroyed.
        // Otherwise the placeholder shows until the image at Utils.imageUrl plus the goods image
        // path loads.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext)
                .load(Utils.imageUrl + goodsBean.image)
                .placeholder(R.mipmap.icon_default_img)
                .into(goodsVH.ivGoods)
        }
        goodsVH.tvGoodsName.text = goodsBean.name
        // Recorded stock followed by its unit, e.g. goodsStock 12 and unit kg give 库存：12kg.
        goodsVH.tvGoodsStock.text = "库存：" + goodsBean.goodsStock + goodsBean.unit

        // An empty inventoryNum hides the counted amount and the badge. Any other value must parse
        // as a decimal, or the BigDecimal constructor throws NumberFormatException.
        if (goodsBean.inventoryNum != "") {
            goodsVH.text.visibility = View.VISIBLE
            goodsVH.llGoodsNum.visibility = View.VISIBLE
            goodsVH.tvState.visibility = View.VISIBLE
            // Trailing zeros are dropped without switching to exponent form: "12.500" shows as
            // 12.5 and "100.00" as 100.
            goodsVH.tvInventoryNum.text =
                BigDecimal(goodsBean.inventoryNum).stripTrailingZeros().toPlainString()
            goodsVH.tvUnit.text = goodsBean.unit

            // Stock above the counted amount is a loss, below it a gain
            if (BigDecimal.valueOf(goodsBean.goodsStock.toLong())
                    .compareTo(BigDecimal(goodsBean.inventoryNum)) > 0
            ) {
                // Reached for stock 10 against a count of "8.5", which gives the loss badge in
                // white text on green.
                goodsVH.tvState.text = "亏"
                goodsVH.tvState.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                goodsVH.tvState.background =
                    ContextCompat.getDrawable(mContext, R.drawable.bg_green_left_10)

            } else if (BigDecimal.valueOf(goodsBean.goodsStock.toLong())
                    .compareTo(BigDecimal(goodsBean.inventoryNum)) < 0
            ) {
                // Stock below the count, e.g. 10 against "12", gives the gain badge on red.
                goodsVH.tvState.text = "盈"
                goodsVH.tvState.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                goodsVH.tvState.background =
                    ContextCompat.getDrawable(mContext, R.drawable.bg_red_left_10)
            } else {
                // compareTo ignores scale, so stock 10 against a count of "10.00" ends here with
                // the gray even badge.
                goodsVH.tvState.text = "平"
                goodsVH.tvState.setTextColor(ContextCompat.getColor(mContext, R.color.gray_33))
                goodsVH.tvState.background =
                    ContextCompat.getDrawable(mContext, R.drawable.bg_gray_left_10)
            }

        } else {
            goodsVH.text.visibility = View.GONE
            goodsVH.llGoodsNum.visibility = View.GONE
            goodsVH.tvState.visibility = View.GONE

        }

        // A new listener is set on every bind, so a click reports the Goods bound to this row to
        // the host.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemAddClick.addGoods(view, goodsBean)
            }
        })
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    // A distinct view type per position keeps holders from being reused across rows
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Implemented by the hosting Context; addGoods receives the clicked row view and its Goods.
     */
    interface OnItemAddClick {
        fun addGoods(view: View, goods: Goods)
    }
}
