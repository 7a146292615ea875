/*
 * Binds SortingGoods entries into item_goods_order_sort cards, each showing an image, the name, a
 * quantity behind one of two labels, and a sorted quantity. GoodsSortOverDetailKindAdapter creates
 * one of these per kind row and passes a list that it later refills in place. This adapter reads
 * goodsBeans at bind time and keeps no copy, so it always shows the list's current contents after
 * a notify.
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
import com.ralralor.warehouse.http.store.SortingGoods
import com.ralralor.warehouse.utils.Utils

class GoodsSortOverDetailAdapter(var mContext: Context, var goodsBeans: List<SortingGoods>) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_order_sort, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GoodsViewHolder
        val goods = goodsBeans[position]
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + goods.image).placeholder(R.mipmap.icon_default_img).into(holder.ivGoods)
        }
        holder.tvGoodsName.text = goods.goodsName
        // isGoodsMake chooses which of the two fixed labels precedes the quantity. Both branches
        // assign text1, so a recycled holder never keeps the previous item's label.
        if (goods.isGoodsMake) {
            holder.text1.text = "预约："
        } else {
            holder.text1.text = "采购："
        }
        // Same rule as the sorted quantity below: a null value shows as 0 plus the unit, and
        // otherwise 12.00 shows as 12.
        if (goods.goodsNum == null) {
            holder.tvGoodsNum.text = "0" + goods.unit
        } else {
            holder.tvGoodsNum.text = goods.goodsNum.stripTrailingZeros().toPlainString() + goods.unit
        }

        // A null sortNum hides the sorted quantity and its label with INVISIBLE, which keeps their
        // space so the card does not shift. The else branch must set VISIBLE again because a
        // recycled holder may still be hidden from an earlier item.
        if (goods.sortNum == null) {
            holder.tvSortNum.visibility = View.INVISIBLE
            holder.text2.visibility = View.INVISIBLE
        } else {
            holder.tvSortNum.visibility = View.VISIBLE
            holder.text2.visibility = View.VISIBLE
            holder.tvSortNum.text = goods.sortNum.stripTrailingZeros().toPlainString() + goods.unit
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }


    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cvGoods: CardView
        var ivGoods: ImageView
        var tvGoodsName: TextView
        var text1: TextView
        var tvGoodsNum: TextView
        var text2: TextView
        var tvSortNum: TextView

        init {
            cvGoods = view.findViewById(R.id.cvGoods)
            ivGoods = view.findViewById(R.id.ivGoods)
            tvGoodsName = view.findViewById(R.id.tvGoodsName)
            text1 = view.findViewById(R.id.text1)
            tvGoodsNum = view.findViewById(R.id.tvGoodsNum)
            text2 = view.findViewById(R.id.text2)
            tvSortNum = view.findViewById(R.id.tvSortNum)
        }
    }
}
