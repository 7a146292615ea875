/*
 * Feeds a RecyclerView with one editable row per shop from a list of
 * PurchaseInfo.PurchaseShopGoods. onCreateViewHolder inflates item_store_goods_num_edit into a
 * StoreViewHolder. onBindViewHolder then fills in the shop name, a combined 订货/预约 amount label and
 * an EditText preset to the 预约 amount. The list is read by position and is not changed here, so a
 * caller that replaces goodsStoreBeans has to notify the adapter before RecyclerView shows the new
 * rows.
 */
package com.ralralor.warehouse.adapter

import android.content.ContentValues
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.purchase.PurchaseInfo

import java.math.BigDecimal

class GoodsStoreNumAdapter(
        var mContext: Context,
        var goodsStoreBeans: List<PurchaseInfo.PurchaseShopGoods>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Looks up its three views once, when the holder is built, so each bind only has to set text.
     */
    private class StoreViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStoreName: TextView
        var tvGoodsPurchaseNum: TextView
        var edtGoodsSortNum: EditText

        init {
            tvStoreName = itemView.findViewById(R.id.tvStoreName)
            tvGoodsPurchaseNum = itemView.findViewById(R.id.tvGoodsPurchaseNum)
            edtGoodsSortNum = itemView.findViewById(R.id.edtGoodsSortNum)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_store_goods_num_edit, parent, false)
        return StoreViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds StoreViewHolder.
        val storeHolder = holder as StoreViewHolder
        val goodsBean = goodsStoreBeans.get(position)
        storeHolder.tvStoreName.setText(goodsBean.shopName)
        // Null amounts show as 0, in the label and the field. stripTrailingZeros then toPlainString turns 12.500 into "12.5"
        // and 1E+2 into "100", so no scientific notation reaches the label.
        val pn = goodsBean.goodsNum ?: BigDecimal.ZERO
        val sn = goodsBean.makeNum ?: BigDecimal.ZERO
        storeHolder.tvGoodsPurchaseNum.setText("订货：${pn.stripTrailingZeros().toPlainString()}  预约：${sn.stripTrailingZeros().toPlainString()}")
        // The field takes BigDecimal.toString rather than the stripped plain form, so 12.500 stays
        // "12.500" here while the label above shows 12.5.
        storeHolder.edtGoodsSortNum.setText("$sn")
    }

    override fun getItemCount(): Int {
        // Logs the size at error level on every call, and RecyclerView calls this method often
        // during layout.
        Log.e(ContentValues.TAG, "getItemCount: 数组长度=======" + goodsStoreBeans.size)
        return goodsStoreBeans.size
    }


}
