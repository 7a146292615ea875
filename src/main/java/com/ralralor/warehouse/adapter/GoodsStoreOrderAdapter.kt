/*
 * Shows the goods of a shop purchase record as read-only cards in a RecyclerView. Each row is an
 * item_store_goods layout held in a GoodsViewHolder. onBindViewHolder loads the goods image
 * through Glide, sets the goods name and prints its amount followed by the unit. The type passed
 * at construction picks one caption for every row. The money line and its caption are hidden
 * whatever the data holds.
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

class GoodsStoreOrderAdapter(
        var mContext: Context,
        var goodsBeans: List<ShopPurchaseListRecordGoods>,
        var type: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class GoodsViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cvGoods: CardView
        var ivGoods: ImageView
        var tvGoodsName: TextView
        var tvGoodsNum: TextView
        var tvGoodsMoney: TextView
        var text1: TextView
        var text2: TextView

        init {
            cvGoods = itemView.findViewById(R.id.cvGoods)
            ivGoods = itemView.findViewById(R.id.ivGoods)
            tvGoodsName = itemView.findViewById(R.id.tvGoodsName)
            tvGoodsNum = itemView.findViewById(R.id.tvGoodsNum)
            tvGoodsMoney = itemView.findViewById(R.id.tvGoodsMoney)
            text1=itemView.findViewById(R.id.text)
            text2=itemView.findViewById(R.id.text2)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_store_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsHolder = holder as GoodsViewHolder
        val goodsBean = goodsBeans.get(position)
        // The Glide load runs only when Utils.activityIsDestroy(mContext) returns false; otherwise
        // the row's image view is left as it was.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext)
                    .load(Utils.imageUrl + goodsBean.image)
                    .placeholder(R.mipmap.icon_default_img)
                    .into(goodsHolder.ivGoods)
        }
        // Only type 1 gets the 采购 caption; every other value, including 0 or a negative number,
        // falls to 预约.
        if (type==1){
            goodsHolder.text1.setText("采购：")
        }else{
            goodsHolder.text1.setText("预约：")
        }

        goodsHolder.tvGoodsName.setText(goodsBean.goodsName)
        // No space is put between amount and unit, so goodsNum 3.50 with unit "kg" prints "3.5kg".
        goodsHolder.tvGoodsNum.setText(
                "" + goodsBean.goodsNum.stripTrailingZeros().toPlainString() + goodsBean.unit)
        // Both views are hidden on every bind and nothing in this adapter shows them again, so
        // recycled rows all look the same.
        goodsHolder.tvGoodsMoney.visibility=View.GONE
        goodsHolder.text2.visibility= View.GONE

    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }


}
