/*
 * Shows the goods of a stock record as cards with an image, a name and one quantity text. Each
 * bind loads the image through Glide, unless the activity is destroyed, and writes the name and
 * the count followed by its unit. It has no status switch and no colouring, unlike the warehouse
 * adapter with purchased and arrived amounts.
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
import com.ralralor.warehouse.http.warehouse.GetStockRecordGoods
import com.ralralor.warehouse.utils.Utils

class GoodsWarehouseDetailAdapter(var mContext: Context,
                                  var goodsBeans: ArrayList<GetStockRecordGoods>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    private class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cvGoods: CardView = itemView.findViewById(R.id.cvGoods)
        var ivGoods: ImageView = itemView.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = itemView.findViewById(R.id.tvGoodsName)
        var tvGoodsNum: TextView = itemView.findViewById(R.id.tvGoodsNum)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_goods_warehouse_detail, parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsHolder = holder as GoodsViewHolder
        val goodsBean = goodsBeans[position]
        // When the activity is destroyed, no image request is made and the holder keeps whatever
        // its image view already shows.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext) //配置上下文
                .load(Utils.imageUrl + goodsBean.image) //设置图片路径
                .placeholder(R.mipmap.icon_default_img)
                .into(goodsHolder.ivGoods)
        }

        goodsHolder.tvGoodsName.text = goodsBean.goodsName
        // goodsNum is added through toString, with none of the trailing-zero stripping or zero
        // fallback that the other goods adapter applies to its quantities.
        goodsHolder.tvGoodsNum.text = goodsBean.goodsNum.toString() + goodsBean.unit
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }
}
