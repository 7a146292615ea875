/*
 * Lists the goods of a purchase record in item_goods_buy_stock_over rows, showing the image, the
 * name, buyNum, and realNum when storageStatus is not 0. storageStatus is a single value passed to
 * the constructor, so it shows or hides the realNum pair for every row at once. Changing
 * storageStatus or goodsBeans redraws nothing until the adapter is notified.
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
class GoodsBuyStockOverAdapter(var mContext: Context, var goodsBeans: List<PurchaseListRecordGoods>,var storageStatus:Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_buy_stock_over, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates GoodsViewHolder.
        val viewHolder = holder as GoodsViewHolder
        val bean = goodsBeans[position]
        // The image load is skipped when Utils.activityIsDestroy reports true, since Glide.with
        // rejects a destroyed activity.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + bean.goodsImg)
                .placeholder(R.mipmap.icon_default_img).into(viewHolder.ivGoods)
        }
        viewHolder.tvGoodsName.text = bean.goodsName
        // A null buyNum shows as 0. Otherwise 3.000 becomes "3" and 0.50 becomes "0.5", followed
        // by the unit.
        if (bean.buyNum == null) {
            viewHolder.tvBuyNum.text = "0" + bean.unit
        } else {
            viewHolder.tvBuyNum.text = bean.buyNum.stripTrailingZeros().toPlainString() + bean.unit
        }

        // Both visibility states are set on every bind so that recycled rows pick up the current
        // storageStatus.
        if (storageStatus == 0) {
            viewHolder.textRealNum.visibility = View.GONE
            viewHolder.tvRealNum.visibility = View.GONE
        } else {
            viewHolder.textRealNum.visibility = View.VISIBLE
            viewHolder.tvRealNum.visibility = View.VISIBLE
            // A null realNum shows as 0 with the unit, using the same zero stripping as buyNum.
            if (bean.realNum == null) {
                viewHolder.tvRealNum.text = "0" + bean.unit
            } else {
                viewHolder.tvRealNum.text = bean.realNum.stripTrailingZeros().toPlainString() + bean.unit
            }
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cvGoods: CardView = view.findViewById(R.id.cvGoods)
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvBuyNum: TextView = view.findViewById(R.id.tvBuyNum)
        var textRealNum: TextView = view.findViewById(R.id.textRealNum)
        var tvRealNum: TextView = view.findViewById(R.id.tvRealNum)
    }

}
