/*
 * Shows a list of CarGoods as rows with a selection icon, a Glide-loaded picture, name, delivery
 * quantity and unit. Taps change the bound CarGoods object directly, either by toggling
 * goodsChoice or by setting deliveryCount from a ChangeNumEditDialog result. The adapter then
 * redraws every row and reports the change to the host context through OnItemChangeNumClick. The
 * adapter keeps the list reference it was given, so the caller's list holds these changed objects
 * as well.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.dialog.ChangeNumEditDialog
import com.ralralor.warehouse.http.delivery.CarGoods
import com.ralralor.warehouse.utils.Utils
import java.math.BigDecimal

class DeliveryOrderGoodsAdapter(
    var mContext: Context,
    var goodsBeans: ArrayList<CarGoods>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val onItemChangeNumClick: OnItemChangeNumClick
    init {
        // The hosting context is expected to implement the callback interface
        this.onItemChangeNumClick = mContext as OnItemChangeNumClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view =
            LayoutInflater.from(mContext).inflate(R.layout.item_delivery_order_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var holder = (holder as GoodsViewHolder)
        var goodsBean: CarGoods = goodsBeans[position]
        // Each bind replaces the listener, so it always acts on the item now at this position.
        holder.boxPurchase.setOnClickListener {
            goodsBean.goodsChoice = !goodsBean.goodsChoice
            onItemChangeNumClick.choiceGoodsItem(goodsBean.goodsId, goodsBean.goodsChoice)
            // A full refresh redraws the icon from the new goodsChoice value in the branch below.
            notifyDataSetChanged()
        }
        if (goodsBean.goodsChoice) {
            holder.boxPurchase.setImageResource(R.mipmap.icon_selected)
        } else {
            holder.boxPurchase.setImageResource(R.mipmap.icon_unselected)
        }
        // The image is only requested when Utils.activityIsDestroy reports false for the context.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + goodsBean.goodsImg)
                .placeholder(R.mipmap.icon_default_img).into(holder.ivGoods)
        }
        holder.tvGoodsName.text = goodsBean.goodsName
        // Trailing zeros are dropped and plain notation is kept, so 2.500 shows as "2.5" and 10.00
        // shows as "10" rather than "1E+1".
        holder.edtGoodsNum.text = goodsBean.deliveryCount.stripTrailingZeros().toPlainString()
        holder.edtGoodsNum.setOnClickListener {
            var dialog = ChangeNumEditDialog(
                mContext,
                goodsBean.deliveryCount
            ) {
                // These branches compare with BigDecimal.equals, which also checks scale. A result
                // of 0.0 therefore does not match ZERO and goes to the update branch.
                when (it) {
                    BigDecimal("-1") -> {
                        Log.e("no", "用户取消")
                    }
                    BigDecimal.ZERO -> {
                        Utils.myToast("商品数量不能小于1")
                    }
                    else -> {
                        //更新商品数量
                        goodsBean.deliveryCount = it
                        notifyDataSetChanged()
                        onItemChangeNumClick.changeGoodsNum(goodsBean, it)
                    }
                }
            }
            dialog.show()
        }
        holder.tvUnit.text = goodsBean.unit
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var boxPurchase: ImageView = view.findViewById(R.id.boxPurchase)

        var cvGoods: CardView = view.findViewById(R.id.cvGoods)

        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)

        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)

        var edtGoodsNum: TextView = view.findViewById(R.id.edtGoodsNum)

        var tvUnit: TextView = view.findViewById(R.id.tvUnit)
    }

    /**
     * The host context must implement this so the adapter can report quantity edits and selection
     * toggles.
     */
    interface OnItemChangeNumClick {
        fun changeGoodsNum(carGoods: CarGoods, num: BigDecimal)//更改商品数量
        fun choiceGoodsItem(id: String, isBoolean: Boolean) //更改选中商品
    }
}
