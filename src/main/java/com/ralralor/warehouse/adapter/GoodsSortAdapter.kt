/*
 * Lists GoodsBean items, each with its image, name, and warehouse quantity plus unit. Tapping a
 * row opens GoodsDetailActivity for that goods id. Unlike the purchase and return adapters, the
 * image value is passed to Glide unchanged, and the quantity is not trimmed.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralralor.warehouse.GoodsDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.bean.GoodsBean
import com.ralralor.warehouse.utils.Utils

class GoodsSortAdapter(var mContext: Context, var goodsBeans: List<GoodsBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_sort, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GoodsViewHolder
        val bean = goodsBeans[position]
        if (!Utils.activityIsDestroy(mContext)) {
            // goodsImg is loaded exactly as stored, with no Utils.imageUrl prefix. This load is
            // also skipped when the activity is reported destroyed.
            Glide.with(mContext).load(bean.goodsImg).placeholder(R.mipmap.icon_default_img).into(holder.ivGoods)
        }
        holder.tvGoodsName.text = bean.goodsName
        // Plain toString() is used here, so the quantity appears in its type's default text form,
        // directly followed by goodsUnit.
        holder.tvGoodsNum.text = bean.goodsWarehouseNum.toString() + bean.goodsUnit

        holder.itemView.setOnClickListener {
            // The goodsId is sent under the same "id" extra key that GoodsPurchaseAdapter uses
            // when it opens GoodsDetailActivity.
            mContext.startActivity(Intent(mContext, GoodsDetailActivity::class.java).putExtra("id", bean.goodsId))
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
    }
}
