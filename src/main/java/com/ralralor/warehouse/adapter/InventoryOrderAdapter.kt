/*
 * Shows a list of stock-count entries held as CartList objects, each row with an image, the name,
 * the book stock, the counted quantity and a tag comparing the two. The hosting Context must
 * implement OnItemChangeNumClick; the adapter casts it once and reports selection toggles and
 * confirmed counts through it. Tapping the checkbox flips goodsChoice on the shared CartList in
 * place, tells the host and redraws every row. Tapping a row opens InventoryDialog prefilled with
 * the counted quantity and passes the confirmed result on. goodsBeans is the caller's own list
 * reference, so flag changes are visible to the host.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.dialog.InventoryDialog
import com.ralralor.warehouse.http.inventory.CartList
import com.ralralor.warehouse.utils.Utils
import java.math.BigDecimal

class InventoryOrderAdapter(
    var mContext: Context,
    var goodsBeans: ArrayList<CartList>
) :
    RecyclerView.Adapter<ViewHolder>() {

    /**
     * The cast runs during construction, so a Context that does not implement OnItemChangeNumClick
     * throws ClassCastException as soon as the adapter is created, not at the first click.
     */
    private val onItemChangeNumClick: OnItemChangeNumClick = mContext as OnItemChangeNumClick

    private class GoodsViewHolder(view: View) : ViewHolder(view) {
        var cvGoods: CardView = view.findViewById(R.id.cvGoods)

        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsStock: TextView = view.findViewById(R.id.tvGoodsStock)
        var boxPurchase: ImageView = view.findViewById(R.id.boxPurchase)
        var tvInventoryStock: TextView = view.findViewById(R.id.tvInventoryStock)
        var tvState: TextView = view.findViewById(R.id.tvState)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return GoodsViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_inventory_order, parent, false)
        )
    }

    /**
     * changeNum receives the CartList returned by the dialog together with its inventoryCount;
     * choiceItem receives the goodsId and the new selected flag.
     */
    interface OnItemChangeNumClick {
        fun changeNum(carGoods: CartList, num: BigDecimal)

        fun choiceItem(id: String, isBoolean: Boolean)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val goodsBean = goodsBeans[position]
        val goodsViewHolder = holder as GoodsViewHolder
        // The listener is replaced on every bind, so a recycled holder toggles only the item now
        // at this position; notifyDataSetChanged rebinds all rows so the icon below picks up the
        // flipped flag.
        goodsViewHolder.boxPurchase.setOnClickListener {
            goodsBean.goodsChoice = !goodsBean.goodsChoice
            onItemChangeNumClick.choiceItem(goodsBean.goodsId, goodsBean.goodsChoice)
            notifyDataSetChanged()
        }
        if (goodsBean.goodsChoice) {
            goodsViewHolder.boxPurchase.setImageResource(R.mipmap.icon_selected)
        } else {
            goodsViewHolder.boxPurchase.setImageResource(R.mipmap.icon_unselected)
        }
        // The image load is skipped when Utils.activityIsDestroy reports the context as destroyed,
        // because Glide refuses to start a load for a destroyed activity.
        if (!Utils.activityIsDestroy(mContext)) {
            //设置图片占位
            Glide.with(mContext)
                .load(Utils.imageUrl + goodsBean.goodsImg)
                .placeholder(R.mipmap.icon_default_img)
                .into(goodsViewHolder.ivGoods)
        }
        goodsViewHolder.tvGoodsName.text = goodsBean.goodsName
        // stripTrailingZeros plus toPlainString turns 12.500 into "12.5" and 100.00 into "100"
        // rather than "1E+2" before the unit is appended.
        goodsViewHolder.tvGoodsStock.text =
            goodsBean.stock.stripTrailingZeros().toPlainString() + goodsBean.unit
        goodsViewHolder.tvInventoryStock.text =
            goodsBean.inventoryCount.stripTrailingZeros()
                .toPlainString() + goodsBean.unit

        // Kotlin's < and > on BigDecimal use compareTo, so 10.0 and 10.00 count as equal. Stock 10
        // with a count of 12 gives the red "盈" tag, 10 with 8 gives the green "亏" tag, and equal
        // values give "平" in gray.
        if (goodsBean.stock < goodsBean.inventoryCount) {
            goodsViewHolder.tvState.visibility = View.VISIBLE
            goodsViewHolder.tvState.text = "盈"
            goodsViewHolder.tvState.background =
                ContextCompat.getDrawable(mContext, R.drawable.bg_red_left_10)
        } else if (goodsBean.stock > goodsBean.inventoryCount) {
            goodsViewHolder.tvState.visibility = View.VISIBLE
            goodsViewHolder.tvState.text = "亏"
            goodsViewHolder.tvState.background =
                ContextCompat.getDrawable(mContext, R.drawable.bg_green_left_10)
        } else {
            goodsViewHolder.tvState.text = "平"
            goodsViewHolder.tvState.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.gray_33
                )
            )
            goodsViewHolder.tvState.background =
                ContextCompat.getDrawable(mContext, R.drawable.bg_gray_left_10)
        }




        // The dialog's callback gets null when the user cancels; otherwise it gets a CartList
        // whose inventoryCount is forwarded to the host through changeNum.
        holder.itemView.setOnClickListener {
            InventoryDialog(
                mContext,
                goodsBean, goodsBean.inventoryCount.stripTrailingZeros()
                    .toPlainString()
            ) {
                if (it == null) {
                    Log.e("提示", "用户取消了操作")
                } else {
                    Log.e("盘点商品信息", it.goodsId+"---"+it.goodsName+"---"+it.inventoryCount)
                    onItemChangeNumClick.changeNum(it, it.inventoryCount)
                }

            }.show()
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }
}
