/*
 * Shows stock record goods as card rows that compare the purchased quantity with the quantity
 * actually received. onBindViewHolder writes the purchased line first, then compares the two
 * quantities to pick colours and the difference label, and writes the received line last. The
 * difference text comes from differNum and is not computed from the other two values. The list
 * passed in is used directly for positions and item count, and GoodsViewHolder finds the row views
 * once per inflated layout.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.warehouse.GetStockRecordGoods
import com.ralralor.warehouse.utils.Utils

import java.math.BigDecimal

class GoodsDifferentAdapter(var mContext : Context,
                            var goodsBeans : List<GetStockRecordGoods>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view : View = LayoutInflater.from(mContext).inflate(R.layout.item_goods_difference,parent,false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns GoodsViewHolder instances.
        val goodsHolder : GoodsViewHolder = holder as GoodsViewHolder
        val goods : GetStockRecordGoods = goodsBeans.get(position)

        if (!Utils.activityIsDestroy(mContext)){
            Glide.with(mContext).load(Utils.imageUrl+goods.image).placeholder(R.mipmap.icon_default_img).into(goodsHolder.ivGoods)
        }
        goodsHolder.tvGoodsName.text = goods.goodsName
        if (goods.purchNum == null){
            goodsHolder.tvPurchaseNum.setText("实购:0"+goods.unit)
        }else{
            // For example, purchNum 20.00 with unit kg shows as 实购:20kg.
            goodsHolder.tvPurchaseNum.setText("实购:"+goods.purchNum.stripTrailingZeros().toPlainString()+goods.unit)
        }
        // Missing quantities count as zero, as they are displayed
        val realNum : BigDecimal = goods.realNum ?: BigDecimal.ZERO
        val purchNum : BigDecimal = goods.purchNum ?: BigDecimal.ZERO
        // compareTo is used rather than equals because BigDecimal equality counts scale: 5.0 and
        // 5.00 compare as equal here, but equals() would report them as different. With realNum 12
        // and purchNum 10, this surplus branch runs and sets a blue received count and a blue
        // difference background.
        if (realNum.compareTo(purchNum) > 0){
            goodsHolder.tvWarehouseNum.setTextColor(ContextCompat.getColor(mContext,R.color.blue))
            goodsHolder.tvDifferenceNum.background = ContextCompat.getDrawable(mContext,R.drawable.bg_blue_differ_15)
            if (goods.differNum == null){
                goodsHolder.tvDifferenceNum.setText("差异:0")
            }else{
                // A plus sign is prepended only in the surplus case, so differNum 2.0 shows as
                // 差异:+2.
                goodsHolder.tvDifferenceNum.setText("差异:+"+goods.differNum.stripTrailingZeros().toPlainString())
            }
        }else if (realNum.compareTo(purchNum) < 0){
            goodsHolder.tvWarehouseNum.setTextColor(ContextCompat.getColor(mContext,R.color.red_main))
            goodsHolder.tvDifferenceNum.background = ContextCompat.getDrawable(mContext,R.drawable.bg_red_differ_15)
            if (goods.differNum == null){
                goodsHolder.tvDifferenceNum.setText("差异:0")
            }else{
                // No sign is added here, so whatever sign differNum carries is shown as it is.
                goodsHolder.tvDifferenceNum.setText("差异:"+goods.differNum.stripTrailingZeros().toPlainString())
            }
        }else{
            // Equal quantities, including both missing, always show 0 whatever differNum holds.
            // This branch sets only the difference text colour and leaves its background
            // untouched.
            goodsHolder.tvWarehouseNum.setTextColor(ContextCompat.getColor(mContext,R.color.blue))
            goodsHolder.tvDifferenceNum.setTextColor(ContextCompat.getColor(mContext,R.color.blue))
            goodsHolder.tvDifferenceNum.setText("差异:0")
        }

        // The check uses the raw field rather than the zero-defaulted local, so a missing count
        // reads 实到:0 followed by the unit.
        if (goods.realNum == null){
            goodsHolder.tvWarehouseNum.setText("实到:0"+goods.unit)
        }else{
            goodsHolder.tvWarehouseNum.setText("实到:"+goods.realNum.stripTrailingZeros().toPlainString()+goods.unit)
        }
    }

    override fun getItemCount(): Int {
      return goodsBeans.size
    }

    private class GoodsViewHolder : RecyclerView.ViewHolder {
        var cvGoods: CardView
        var ivGoods: ImageView
        var tvGoodsName: TextView
        var tvPurchaseNum: TextView
        var tvWarehouseNum: TextView
        var tvDifferenceNum: TextView

        constructor(view: View) : super(view) {
            cvGoods = view.findViewById(R.id.cvGoods)
            ivGoods = view.findViewById(R.id.ivGoods)
            tvGoodsName = view.findViewById(R.id.tvGoodsName)
            tvPurchaseNum = view.findViewById(R.id.tvPurchaseNum)
            tvWarehouseNum = view.findViewById(R.id.tvWarehouseNum)
            tvDifferenceNum = view.findViewById(R.id.tvDifferenceNum)
        }
    }

}
