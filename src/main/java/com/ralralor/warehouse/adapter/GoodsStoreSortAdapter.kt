/*
 * Lists the goods of an order sorting record as cards in a RecyclerView, using
 * item_goods_order_sort rows held in a GoodsViewHolder. Each bind loads the image through Glide,
 * sets the goods name and gives the amount a caption based on whether the goods are a reservation.
 * It shows the sorted amount only when one exists. Unlike GoodsStoreOrderAdapter, the caption
 * comes from each record's isGoodsMake flag, not from one type for the whole list.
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
import com.ralralor.warehouse.http.sort.OrderSortRecordGoods
import com.ralralor.warehouse.utils.Utils

class GoodsStoreSortAdapter(
        var mContext: Context,
        var goodsBeans: List<OrderSortRecordGoods>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class GoodsViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cvGoods: CardView
        var ivGoods: ImageView
        var tvGoodsName: TextView
        var tvGoodsNum: TextView
        var tvSortNum: TextView
        var text1: TextView
        var text2: TextView

        init {
            cvGoods = itemView.findViewById(R.id.cvGoods)
            ivGoods = itemView.findViewById(R.id.ivGoods)
            tvGoodsName = itemView.findViewById(R.id.tvGoodsName)
            tvGoodsNum = itemView.findViewById(R.id.tvGoodsNum)
            tvSortNum = itemView.findViewById(R.id.tvSortNum)
            // In this layout the caption views use the ids text1 and text2, not the text id that
            // item_store_goods uses.
            text1 = itemView.findViewById(R.id.text1)
            text2 = itemView.findViewById(R.id.text2)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_order_sort, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsHolder = holder as GoodsViewHolder
        val goodsBean = goodsBeans.get(position)
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext)
                    .load(Utils.imageUrl + goodsBean.image)
                    .placeholder(R.mipmap.icon_default_img)
                    .into(goodsHolder.ivGoods)
        }
        goodsHolder.tvGoodsName.setText(goodsBean.goodsName)
        // True maps to 预约 and false to 采购, which is the reverse of the order in
        // GoodsStoreOrderAdapter's type test.
        if (goodsBean.isGoodsMake){
            goodsHolder.text1.setText("预约：")
        }else{
            goodsHolder.text1.setText("采购：")
        }

        goodsHolder.tvGoodsNum.setText(
                "" + goodsBean.goodsNum.stripTrailingZeros().toPlainString() + goodsBean.unit)
        // A null sortNum hides the amount and its caption together.
        if (goodsBean.sortNum==null){
            goodsHolder.tvSortNum.visibility = View.GONE
            goodsHolder.text2.visibility = View.GONE
        }else{
            // Visibility is set in both branches because holders are recycled; without this, a row
            // first bound with no sortNum would keep both views hidden.
            goodsHolder.tvSortNum.visibility = View.VISIBLE
            goodsHolder.text2.visibility = View.VISIBLE
            // Uses the same format as the ordered amount, so sortNum 2.000 with unit "kg" shows
            // "2kg".
            goodsHolder.tvSortNum.setText(
                    "" + goodsBean.sortNum.stripTrailingZeros().toPlainString() + goodsBean.unit)
        }

    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }


}
