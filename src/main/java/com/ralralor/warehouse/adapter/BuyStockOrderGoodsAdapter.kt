/*
 * Lists the cart goods of a purchase order, each with a selection toggle, an image, a name, a
 * tappable quantity and a unit. Edits are written straight into the CarGoods objects in goodsBeans
 * and then reported to the hosting Context, which must implement OnItemChangeNumClick or the cast
 * in init throws. Tapping the toggle flips goodsChoice and reports the goods id with the new
 * state. Tapping the quantity opens ChangeNumEditDialog with the current count and applies its
 * result.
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
import com.ralralor.warehouse.http.buystock.CarGoods
import com.ralralor.warehouse.utils.Utils
import java.math.BigDecimal

class BuyStockOrderGoodsAdapter(var mContext: Context, var goodsBeans: ArrayList<CarGoods>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val onItemChangeNumClick: OnItemChangeNumClick

    init {
        onItemChangeNumClick = mContext as OnItemChangeNumClick
    }


    /**
     * changeGoodsNum gets the edited goods and its new count. choiceGoodsItem gets the goods id
     * and its selection state after the toggle.
     */
    interface OnItemChangeNumClick {
        fun changeGoodsNum(carGoods: CarGoods, num: BigDecimal)

        fun choiceGoodsItem(id: String, isBoolean: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_buy_stock_order_goods, parent, false)
        return GoodsViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsViewHolder = holder as GoodsViewHolder
        val goodsBean: CarGoods = goodsBeans[position]
        goodsViewHolder.boxPurchase.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The flag is flipped before reporting, so the callback receives the new state.
                // notifyDataSetChanged then redraws every row, not just this one.
                goodsBean.goodsChoice = !goodsBean.goodsChoice
                onItemChangeNumClick.choiceGoodsItem(goodsBean.goodsId, goodsBean.goodsChoice)
                notifyDataSetChanged()
            }
        })
        if (goodsBean.goodsChoice) {
            goodsViewHolder.boxPurchase.setImageResource(R.mipmap.icon_selected)
        } else {
            goodsViewHolder.boxPurchase.setImageResource(R.mipmap.icon_unselected)
        }
        // Loading is skipped when Utils.activityIsDestroy reports the context as gone, since
        // Glide.with rejects a destroyed activity.
        if (!Utils.activityIsDestroy(mContext)) {
            // The image address is Utils.imageUrl with goodsImg appended, and the placeholder
            // shows until the image loads.
            Glide.with(mContext).load(
                Utils.imageUrl + goodsBean.goodsImg
            ).placeholder(R.mipmap.icon_default_img).into(goodsViewHolder.ivGoods)
        }
        goodsViewHolder.tvGoodsName.text = goodsBean.goodsName
        // stripTrailingZeros plus toPlainString gives a short, non-scientific number: 2.500 shows
        // as "2.5" and 10.00 as "10", not "1E+1".
        goodsViewHolder.edtGoodsNum.text = goodsBean.purchaseCount.stripTrailingZeros().toPlainString()
        goodsViewHolder.edtGoodsNum.setOnClickListener {
            // The dialog returns -1 on cancel, which is only logged, and 0, which is rejected with
            // a toast. Any other value becomes the new count.
            ChangeNumEditDialog(mContext, goodsBean.purchaseCount) { callBack ->
                if (callBack == BigDecimal(-1)) {
                    Log.e("no", "用户取消")
                } else if (callBack == BigDecimal(0)) {
                    Utils.myToast("商品数量不能小于1")
                } else {
                    // The model is updated and redrawn before the host is told, so the host sees
                    // the new purchaseCount on the goods it is given.
                    goodsBean.purchaseCount = callBack
                    notifyDataSetChanged()
                    onItemChangeNumClick.changeGoodsNum(goodsBean, callBack)
                }
            }.show()
        }
        goodsViewHolder.tvUnit.text = goodsBean.unit
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    /**
     * Looks up the row's views once per holder so binding can reuse them.
     */
    private class GoodsViewHolder(inflate: View) : RecyclerView.ViewHolder(inflate) {
        var boxPurchase: ImageView
        var cvGoods: CardView
        var ivGoods: ImageView
        var tvGoodsName: TextView
        var edtGoodsNum: TextView
        var tvUnit: TextView

        init {
            boxPurchase = inflate.findViewById(R.id.boxPurchase)
            cvGoods = inflate.findViewById(R.id.cvGoods)
            ivGoods = inflate.findViewById(R.id.ivGoods)
            tvGoodsName = inflate.findViewById(R.id.tvGoodsName)
            edtGoodsNum = inflate.findViewById(R.id.edtGoodsNum)
            tvUnit = inflate.findViewById(R.id.tvUnit)
        }
    }
}
