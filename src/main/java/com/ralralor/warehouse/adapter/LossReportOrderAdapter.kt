/*
 * Shows each ShopCarList entry as a row with a selection icon, image, name, amount, unit, total
 * price and loss reason, and reports taps back to the hosting context. The constructor casts
 * mContext to OnItemChangeNumClick, so the adapter can only be built from a context that
 * implements it. onBindViewHolder then sends icon taps to choiceItem and row taps to changeNum.
 * goodsBeans is shared state: the adapter flips goodsChoice on its elements in place and redraws
 * every row after each toggle.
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
import com.ralralor.warehouse.http.lossreport.ShopCarList
import com.ralralor.warehouse.utils.Utils

import java.math.BigDecimal
import java.util.ArrayList

class LossReportOrderAdapter(
    var mContext: Context,
    var goodsBeans: ArrayList<ShopCarList>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set once in init; if mContext does not implement the interface, the cast throws
     * ClassCastException when the adapter is constructed.
     */
    private val onItemChangeNumClick: OnItemChangeNumClick

    init {
        // The hosting context must implement the item callbacks
        onItemChangeNumClick = mContext as OnItemChangeNumClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(
            R.layout.item_loss_report_order,
            parent, false
        )
        return GoodsViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as GoodsViewHolder).run {
            val goodsBean = goodsBeans[position]
            // The listener works on the goodsBean captured at bind time. It flips the flag on the
            // list element itself before telling the host, then notifyDataSetChanged rebinds all
            // rows so the icon choice below shows the new value.
            boxPurchase.setOnClickListener {
                goodsBean.goodsChoice = !goodsBean.goodsChoice
                onItemChangeNumClick.choiceItem(goodsBean.goodsId, goodsBean.goodsChoice)
                notifyDataSetChanged()
            }
            if (goodsBean.goodsChoice) {
                boxPurchase.setImageResource(R.mipmap.icon_selected)
            } else {
                boxPurchase.setImageResource(R.mipmap.icon_unselected)
            }

            // Glide rejects a destroyed activity, so the load is skipped when
            // Utils.activityIsDestroy returns true; a recycled ImageView then keeps its previous
            // image.
            if (!Utils.activityIsDestroy(mContext))
                Glide.with(mContext)
                    .load(Utils.imageUrl + goodsBean.image)
                    .placeholder(R.mipmap.icon_default_img)
                    .into(ivGoods)
            tvGoodsName.text = goodsBean.goodsName
            // stripTrailingZeros plus toPlainString drops trailing zeros without scientific
            // notation: 5.000 shows "5" and 1E+2 shows "100".
            tvGoodsNum.text =
                goodsBean.amount.stripTrailingZeros().toPlainString()
            // Hands the whole item to the host; the adapter does not change amount itself.
            itemView.setOnClickListener { onItemChangeNumClick.changeNum(goodsBean) }
            tvUnit.text = goodsBean.unit
            // A missing buyPrice counts as zero, so the total reads "0元". For example, buyPrice
            // 2.50 times amount 4 gives 10.00, which is stripped to "10元".
            val decimal = (if (goodsBean.buyPrice == null) BigDecimal.ZERO else goodsBean.buyPrice)
            tvTotalMoney.text =
                decimal.multiply(goodsBean.amount)
                    .stripTrailingZeros().toPlainString() + "元"
            tvReason.text = goodsBean.lossReason
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    /**
     * Implemented by the context passed in. changeNum receives the tapped item, and choiceItem
     * receives its goodsId and the selection value after the toggle.
     */
    interface OnItemChangeNumClick {
        fun changeNum(carGoods: ShopCarList)
        fun choiceItem(id: String, isBoolean: Boolean)
    }

    /**
     * Looks up each child view once per inflated row, so binding needs no further findViewById
     * calls.
     */
    private class GoodsViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var boxPurchase: ImageView
        var ivGoods: ImageView
        var tvGoodsName: TextView
        var tvGoodsNum: TextView
        var cvGoods: CardView
        var tvUnit: TextView
        var tvTotalMoney: TextView
        var tvReason: TextView

        init {
            boxPurchase = view.findViewById(R.id.boxPurchase)
            ivGoods = view.findViewById(R.id.ivGoods)
            tvGoodsName = view.findViewById(R.id.tvGoodsName)
            tvGoodsNum = view.findViewById(R.id.tvGoodsNum)
            cvGoods = view.findViewById(R.id.cvGoods)
            tvUnit = view.findViewById(R.id.tvUnit)
            tvTotalMoney = view.findViewById(R.id.tvTotalMoney)
            tvReason = view.findViewById(R.id.tvReason)
        }
    }
}
