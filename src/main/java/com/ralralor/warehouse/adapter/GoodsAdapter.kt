/*
 * Binds a list of ShopPurchaseListRecordGoods into item_goods rows for a RecyclerView, one row per
 * element of goodsBeans and a single view type. onCreateViewHolder inflates a row and
 * GoodsViewHolder looks up its views once. onBindViewHolder then fills in the image, the name, a
 * label chosen by type, and the quantity with its unit.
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
import com.ralralor.warehouse.http.store.ShopPurchaseListRecordGoods
import com.ralralor.warehouse.utils.Utils

/**
 * 商品列表
 */
class GoodsAdapter(var mContext: Context, var goodsBeans: List<ShopPurchaseListRecordGoods>, var type: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates a GoodsViewHolder, whatever
        // viewType is.
        val viewHolder = holder as GoodsViewHolder
        val bean = goodsBeans[position]
        // Glide.with fails on an activity that is already destroyed, so the image load is skipped
        // when Utils.activityIsDestroy reports that for mContext.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + bean.image)
                .placeholder(R.mipmap.icon_default_img).into(viewHolder.ivGoods)
        }
        // Only type 1 gets the first label text; every other value gets the second.
        if (type == 1) {
            viewHolder.tvInCome.text = "采购："
        } else {
            viewHolder.tvInCome.text = "预约："
        }
        viewHolder.tvGoodsName.text = bean.goodsName
        // A null goodsNum shows as 0. Otherwise trailing zeros are stripped and plain notation is
        // forced, so 5.00 becomes "5", 1.50 becomes "1.5", and 100 stays "100" instead of 1E+2,
        // with the unit appended.
        if (bean.goodsNum == null) {
            viewHolder.tvGoodsNum.text = "0" + bean.unit
        } else {
            viewHolder.tvGoodsNum.text = bean.goodsNum.stripTrailingZeros().toPlainString() + bean.unit
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cvGoods: CardView = view.findViewById(R.id.cvGoods)
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsNum: TextView = view.findViewById(R.id.tvGoodsNum)
        var tvInCome: TextView = view.findViewById(R.id.tvInCome)
    }

}
