/*
 * Shows shop purchase record goods as card rows whose labels depend on whether the entry belongs
 * to a shop order. Shop-order rows show a purchased quantity and a sorted quantity, while other
 * rows show only a delivered quantity under a different label. Both kinds reuse the same TextView
 * for the first figure. The adapter inflates item_goods_distribution, keeps its views in
 * GoodsViewHolder, and reads the list directly for positions and count.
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
 * 配货商品列表
 */
class GoodsDistributionAdapter(
        var mContext: Context,
        var goodsBeans: List<ShopPurchaseListRecordGoods>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_distribution, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only GoodsViewHolder.
        val goodsHolder: GoodsViewHolder = holder as GoodsViewHolder
        val goods: ShopPurchaseListRecordGoods = goodsBeans.get(position)

        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + goods.image).placeholder(R.mipmap.icon_default_img).into(goodsHolder.ivGoods)
        }
        goodsHolder.tvGoodsName.setText(goods.goodsName)
        // Both branches set visibility and label text because a recycled row keeps the state of
        // the item it showed before. Dropping either assignment would let one kind of row show the
        // other kind's labels or sort figure.
        if (goods.isShopOrder){
            goodsHolder.text2.visibility = View.VISIBLE
            goodsHolder.tvGoodsSortNum.visibility = View.VISIBLE
            goodsHolder.text.setText("采购：")

            if (goods.goodsNum != null){
                // For example, goodsNum 3.50 with unit kg shows as 3.5kg.
                goodsHolder.tvGoodsPurchaseNum.setText(goods.goodsNum.stripTrailingZeros().toPlainString() + goods.unit)
            }else{
                goodsHolder.tvGoodsPurchaseNum.setText("${goods.goodsNum}${goods.unit}")
            }
            if (goods.sortNum != null){
                goodsHolder.tvGoodsSortNum.setText(goods.sortNum.stripTrailingZeros().toPlainString() + goods.unit)
            }else{
                goodsHolder.tvGoodsSortNum.setText("${goods.sortNum}${goods.unit}")
            }
        }else{
            // INVISIBLE rather than GONE keeps the hidden views taking up their space in the
            // layout.
            goodsHolder.text2.visibility = View.INVISIBLE
            goodsHolder.tvGoodsSortNum.visibility = View.INVISIBLE
            goodsHolder.text.setText("配货：")

            // Non-shop rows read deliveryCount rather than goodsNum. tvGoodsSortNum is not written
            // in this branch, so its hidden view keeps any earlier text.
            if (goods.deliveryCount != null){
                goodsHolder.tvGoodsPurchaseNum.setText(goods.deliveryCount.stripTrailingZeros().toPlainString() + goods.unit)
            }else{
                goodsHolder.tvGoodsPurchaseNum.setText("${goods.deliveryCount}${goods.unit}")
            }
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    /**
     * Looks up each row view once when the layout is inflated, so binding only assigns values.
     */
    private class GoodsViewHolder : RecyclerView.ViewHolder {
        var cvGoods: CardView
        var ivGoods: ImageView
        var tvGoodsName: TextView
        var text: TextView
        var tvGoodsPurchaseNum: TextView
        var text2 : TextView
        var tvGoodsSortNum : TextView

        constructor(view: View) : super(view) {
            cvGoods = view.findViewById(R.id.cvGoods)
            ivGoods = view.findViewById(R.id.ivGoods)
            tvGoodsName = view.findViewById(R.id.tvGoodsName)
            text = view.findViewById(R.id.text)
            tvGoodsPurchaseNum = view.findViewById(R.id.tvGoodsPurchaseNum)
            text2 = view.findViewById(R.id.text2)
            tvGoodsSortNum = view.findViewById(R.id.tvGoodsSortNum)
        }
    }
}
