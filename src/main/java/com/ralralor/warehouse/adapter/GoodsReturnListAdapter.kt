/*
 * Shows the goods of a return record as read-only rows, with no click handling. Each row has an
 * image loaded by Glide from Utils.imageUrl plus the image path, the name, the count with its
 * unit, the money with a 元 suffix, and the return reason. Rows are built only from goodsBeans, and
 * the adapter keeps no state of its own.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.returngoods.ReturnListRecordGoods
import com.ralralor.warehouse.utils.Utils

class GoodsReturnListAdapter(
    var mContext: Context, var goodsBeans: List<ReturnListRecordGoods>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_return_goods_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GoodsViewHolder
        val goods = goodsBeans[position]
        // The image load is skipped when Utils.activityIsDestroy reports the activity as gone, so
        // a late bind never starts a Glide request.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + goods.image).placeholder(R.mipmap.icon_default_img)
                .into(holder.ivGoods)
        }
        holder.tvGoodsName.text = goods.goodsName
        // The count has trailing zeros removed and is followed directly by the unit, so 3.00 shows
        // as "3" with the unit after it.
        holder.tvGoodsNum.text = "${goods.goodsCount.stripTrailingZeros().toPlainString()}${goods.unit}"
        // The money is trimmed the same way and given a 元 suffix, so 25.50 shows as "25.5元".
        holder.tvTotalMoney.text = goods.goodsMoney.stripTrailingZeros().toPlainString() + "元"
        // toString() is used to turn returnReason into the text shown.
        holder.tvRemark.text = goods.returnReason.toString()
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsNum: TextView = view.findViewById(R.id.tvGoodsNum)
        var tvTotalMoney: TextView = view.findViewById(R.id.tvTotalMoney)
        var tvRemark: TextView = view.findViewById(R.id.tvRemark)
    }
}
