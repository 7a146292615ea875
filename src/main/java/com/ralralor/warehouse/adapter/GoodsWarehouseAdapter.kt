/*
 * Shows the goods of a stock record as cards with an image, a name and quantity texts, laid out
 * according to storageStatus. When the status is 0, only the purchased amount is shown. Any other
 * status also shows the arrived amount, coloured red when the purchased amount is larger and blue
 * otherwise. Quantities are formatted without trailing zeros, and a null quantity is shown as 0
 * followed by the unit.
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

/**
 * storageStatus is set once per adapter and applies to every row, so changing it means the rows
 * must be bound again.
 */
class GoodsWarehouseAdapter(var mContext: Context,
                            var goodsBeans: List<GetStockRecordGoods>,
                            var storageStatus:Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    private class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cvGoods: CardView = itemView.findViewById(R.id.cvGoods)
        var ivGoods: ImageView = itemView.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = itemView.findViewById(R.id.tvGoodsName)
        var tvGoodsNum: TextView = itemView.findViewById(R.id.tvGoodsNum)
        var tvPurchaseNum: TextView = itemView.findViewById(R.id.tvPurchaseNum)
        var tvWarehouseNum: TextView = itemView.findViewById(R.id.tvWarehouseNum)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_goods_warehouse, parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsHolder = holder as GoodsViewHolder
        val goodsBean = goodsBeans[position]
        // When Utils reports the context's activity as destroyed, Glide is skipped and the image
        // view is left untouched.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext) //配置上下文
                .load(Utils.imageUrl + goodsBean.image) //设置图片路径
                .placeholder(R.mipmap.icon_default_img)
                .into(goodsHolder.ivGoods)
        }

        goodsHolder.tvGoodsName.text = goodsBean.goodsName

        // tvGoodsNum is hidden in both branches; the two branches differ only in whether the
        // arrived amount and its colour are shown.
        if (storageStatus == 0) {
            goodsHolder.tvGoodsNum.visibility = View.GONE
            goodsHolder.tvPurchaseNum.visibility = View.VISIBLE
            goodsHolder.tvWarehouseNum.visibility = View.GONE
            if (goodsBean.purchNum == null) {
                goodsHolder.tvPurchaseNum.text = "实购:0"+ goodsBean.unit
            } else {
                // stripTrailingZeros followed by toPlainString turns 12.500 into "12.5" and 10.00
                // into "10" instead of the "1E+1" that stripping alone would produce.
                goodsHolder.tvPurchaseNum.text = "实购:"+ goodsBean.purchNum!!.stripTrailingZeros().toPlainString() + goodsBean.unit
            }
        } else {
            goodsHolder.tvGoodsNum.visibility = View.GONE
            goodsHolder.tvPurchaseNum.visibility = View.VISIBLE
            goodsHolder.tvWarehouseNum.visibility = View.VISIBLE
            if (goodsBean.purchNum == null) {
                goodsHolder.tvPurchaseNum.text = "实购:0"+ goodsBean.unit
            } else {
                goodsHolder.tvPurchaseNum.text = "实购:"+ goodsBean.purchNum!!.stripTrailingZeros().toPlainString() + goodsBean.unit
            }

            if (goodsBean.realNum == null) {
                goodsHolder.tvWarehouseNum.text = "实到:0"+ goodsBean.unit
            } else {
                goodsHolder.tvWarehouseNum.text = "实到:"+ goodsBean.realNum!!.stripTrailingZeros().toPlainString()+ goodsBean.unit
            }

            // If either quantity is missing, the row is treated as having no shortfall and shown
            // in blue.
            if (goodsBean.purchNum == null || goodsBean.realNum == null) {
                goodsHolder.tvWarehouseNum.setTextColor(ContextCompat.getColor(mContext,R.color.blue))
            } else {
                // compareTo ignores scale, so 5.0 and 5.00 count as equal and stay blue. For
                // example, purchased 10 and arrived 8 gives a positive result and turns the text
                // red.
                if (goodsBean.purchNum!!.compareTo(goodsBean.realNum) > 0) {
                    goodsHolder.tvWarehouseNum.setTextColor(ContextCompat.getColor(mContext,R.color.red_main))
                } else {
                    goodsHolder.tvWarehouseNum.setTextColor(ContextCompat.getColor(mContext,R.color.blue))
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }
}
