/*
 * Shows each delivery record goods entry as a card row with its image, name and delivered quantity
 * plus unit. onCreateViewHolder inflates item_goods_delivery and keeps its views in a
 * GoodsViewHolder, onBindViewHolder fills them from the entry at the given position, and
 * getItemCount takes its size from goodsBeans, which is held by reference as passed in.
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
import com.ralralor.warehouse.http.delivery.DeliveryListRecordGoods
import com.ralralor.warehouse.utils.Utils

/**
 * 配送商品列表
 */
class GoodsDeliveryAdapter(
        var mContext: Context,
        var goodsBeans: List<DeliveryListRecordGoods>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view : View = LayoutInflater.from(mContext).inflate(R.layout.item_goods_delivery,parent,false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a GoodsViewHolder.
        val goodsHolder : GoodsViewHolder = holder as GoodsViewHolder
        val goods : DeliveryListRecordGoods = goodsBeans.get(position)

        // When the context's activity is reported destroyed, the image load is skipped, so a
        // recycled view keeps whatever image it showed before.
        if (!Utils.activityIsDestroy(mContext)){
            Glide.with(mContext).load(Utils.imageUrl+goods.goodsImg).placeholder(R.mipmap.icon_default_img).into(goodsHolder.ivGoods)
        }
        goodsHolder.tvGoodsName.setText(goods.goodsName)
        if (goods.deliveryCount == null){
            goodsHolder.tvGoodsNum.setText("0"+goods.unit)
        }else{
            // Trailing zeros are stripped and plain notation is kept, so 12.500 shows as 12.5 and
            // 100.00 as 100 rather than 1E+2, followed directly by the unit.
            goodsHolder.tvGoodsNum.setText(goods.deliveryCount.stripTrailingZeros().toPlainString()+goods.unit)
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    private class GoodsViewHolder : RecyclerView.ViewHolder {
        var cvGoods: CardView
        var ivGoods: ImageView
        var tvGoodsName: TextView
        var tvGoodsNum: TextView

        constructor(view: View) : super(view) {
            cvGoods = view.findViewById(R.id.cvGoods)
            ivGoods = view.findViewById(R.id.ivGoods)
            tvGoodsName = view.findViewById(R.id.tvGoodsName)
            tvGoodsNum = view.findViewById(R.id.tvGoodsNum)
        }
    }
}
