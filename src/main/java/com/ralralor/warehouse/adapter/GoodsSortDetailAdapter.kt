/*
 * Binds a list of OrderSortRecordGoods into item_goods cards, one card per entry, each showing a
 * Glide-loaded image, the goods name and the quantity followed by its unit. onCreateViewHolder
 * inflates the card and caches its views in GoodsViewHolder, and onBindViewHolder fills those
 * views from goodsBeans at the given position.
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

class GoodsSortDetailAdapter(var mContext: Context, var goodsBeans: List<OrderSortRecordGoods>) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GoodsViewHolder
        val goods = goodsBeans[position]
        // The image request is made only while Utils.activityIsDestroy(mContext) returns false;
        // when it returns true, no load is started and the image view keeps whatever it showed
        // before.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + goods.image).placeholder(R.mipmap.icon_default_img).into(holder.ivGoods)
        }
        holder.tvGoodsName.text = goods.goodsName
        // A null quantity shows as 0 with the unit; otherwise stripTrailingZeros plus
        // toPlainString drops surplus zeros without scientific notation, so 2.500 shows as 2.5 and
        // 100.00 as 100 rather than 1E+2.
        if (goods.goodsNum == null) {
            holder.tvGoodsNum.text = "0" + goods.unit
        } else {
            holder.tvGoodsNum.text = goods.goodsNum.stripTrailingZeros().toPlainString() + goods.unit
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }


    /**
     * Views are looked up once when the holder is created, so each later bind only sets their
     * content.
     */
    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cvGoods: CardView
        var ivGoods: ImageView
        var tvGoodsName: TextView
        var tvGoodsNum: TextView

        init {
            cvGoods = view.findViewById(R.id.cvGoods)
            ivGoods = view.findViewById(R.id.ivGoods)
            tvGoodsName = view.findViewById(R.id.tvGoodsName)
            tvGoodsNum = view.findViewById(R.id.tvGoodsNum)
        }
    }
}
