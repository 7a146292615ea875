/*
 * Shows a list of GoodsBean items in a RecyclerView, one item_goods_purchase row each, with a
 * tappable selection icon, the goods name and the purchase quantity followed by its unit.
 * Selection state lives in each bean's goodsChoice field rather than in the views. Tapping the
 * icon flips that field and redraws the whole list, and every bind sets the icon again from the
 * bean. The list passed in is held directly, so its size and order give getItemCount and the
 * positions.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.bean.GoodsBean

class PurchaseAdapter(
    private val mContext: Context,
    private val goodsBeans: List<GoodsBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_goods_purchase, parent, false)
        return GoodsViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever makes GoodsViewHolder. The icon is set
     * in both branches so a recycled row never keeps the previous item's image.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder: GoodsViewHolder = holder as GoodsViewHolder
        val goodsBean: GoodsBean = goodsBeans[position]
        if (goodsBean.goodsChoice) {
            itemHolder.boxPurchase.setImageResource(R.mipmap.icon_selected)
        } else {
            itemHolder.boxPurchase.setImageResource(R.mipmap.icon_unselected)
        }
        // The listener is replaced on each bind and captures this position's bean, so a recycled
        // row toggles the right item. notifyDataSetChanged rebinds every visible row so the icon
        // follows the new value.
        itemHolder.boxPurchase.setOnClickListener {
            goodsBean.goodsChoice = !goodsBean.goodsChoice
            notifyDataSetChanged()
        }
        itemHolder.tvGoodsName.text = goodsBean.goodsName
        // Quantity and unit are joined with no separator, so 12 and kg give 12kg.
        itemHolder.tvGoodsNum.text = "${goodsBean.goodsPurchaseNum}${goodsBean.goodsUnit}"
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    /**
     * Looks up the row's views once, at creation, so binding doesn't search the layout again.
     */
    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var boxPurchase: ImageView
        lateinit var ivGoods: ImageView
        lateinit var tvGoodsName: TextView
        lateinit var tvGoodsNum: TextView

        init {
            boxPurchase = view.findViewById(R.id.boxPurchase)
            ivGoods = view.findViewById(R.id.ivGoods)
            tvGoodsName = view.findViewById(R.id.tvGoodsName)
            tvGoodsNum = view.findViewById(R.id.tvGoodsNum)
        }
    }


}
