/*
 * Shows each Goods as a purchase row with image, name, unit, stock and an editable quantity, and
 * passes quantity edits and buy taps to the hosting Context, which must implement OnItemAddClick.
 * Each bind detaches the previous watcher, restores the item's stored purchaseNum, installs a
 * fresh filter and a watcher tied to that item, then rewires the buy card.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.goods.Goods
import com.ralralor.warehouse.utils.MoneyInputFilter
import com.ralralor.warehouse.utils.Utils

class GoodsKindList2Adapter(var mContext: Context,
                            var goodsBeans: List<Goods>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The cast runs at construction and throws ClassCastException if the Context does not
     * implement OnItemAddClick.
     */
    private val onItemAddClick: OnItemAddClick = mContext as OnItemAddClick

    interface OnItemAddClick {
        /**
         * changeGoodsNum fires on every text change in a row's quantity field; addGoods fires on a
         * tap of the row's buy card.
         */
        fun addGoods(view: View,goods: Goods,purchaseNum:String)
        fun changeGoodsNum(goods: Goods,purchaseNum:String)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_goods,parent,false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as GoodsViewHolder
        val goodsBean = goodsBeans[position]
        if (!Utils.activityIsDestroy(mContext)) {
            // Skipped once Utils.activityIsDestroy reports the Context gone; the URL is
            // Utils.imageUrl followed by the item's image path.
            Glide.with(mContext).load(Utils.imageUrl+goodsBean.image).placeholder(R.mipmap.icon_default_img).into(viewHolder.ivGoods)
        }
        viewHolder.tvGoodsName.text=(goodsBean.name)
        viewHolder.tvGoodsUnit.text=(goodsBean.unit)
        viewHolder.text.text="采购："
        // Stock and unit are joined with no separator, so stock 12 with unit kg shows as 库存：12kg.
        viewHolder.tvGoodsStock.text=("库存："+goodsBean.goodsStock+goodsBean.unit)
        // The last bind's watcher is removed and the text restored before this bind's watcher is
        // attached, so the restored value is not reported as an edit through either.
        viewHolder.edtGoodsNum.removeTextChangedListener(viewHolder.watcher)
        viewHolder.edtGoodsNum.setText(goodsBean.purchaseNum)
        viewHolder.edtGoodsNum.tag=position
        // Each bind replaces any earlier filter with one set to decimalLength 1 and maxValue
        // 999999.0.
        val moneyInputFilter = MoneyInputFilter()
        moneyInputFilter.decimalLength=1
        moneyInputFilter.maxValue=999999.0
        val filters = arrayOf<InputFilter>(moneyInputFilter)
        viewHolder.edtGoodsNum.filters=filters
        viewHolder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Sends the field's untrimmed text, an empty string once cleared, for the item
                // captured by this bind.
                onItemAddClick.changeGoodsNum(goodsBean,viewHolder.edtGoodsNum.text.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        viewHolder.edtGoodsNum.addTextChangedListener(viewHolder.watcher)
        // Replaces the earlier bind's listener and sends the trimmed quantity, so " 12" arrives as
        // "12".
        viewHolder.cvBuy.setOnClickListener{
            Log.e("采购---",position.toString()+"----"+viewHolder.edtGoodsNum.text.toString().trim())
            onItemAddClick.addGoods(it,goodsBean,viewHolder.edtGoodsNum.text.toString().trim())
        }
    }

    override fun getItemCount(): Int {
        return  goodsBeans.size
    }

    // One view type per position, so a row is never reused for another item
     override fun getItemViewType(position: Int): Int {
        return position
    }


    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivGoods: ImageView=view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView=view.findViewById(R.id.tvGoodsName)
        var tvGoodsStock: TextView=view.findViewById(R.id.tvGoodsStock)
        var tvGoodsUnit: TextView=view.findViewById(R.id.tvGoodsUnit)
        var text: TextView=view.findViewById(R.id.text)
        var edtGoodsNum: EditText=view.findViewById(R.id.edtGoodsNum)
        /**
         * The watcher attached by the latest bind, kept so the next bind can detach it; null
         * before the first bind.
         */
        var watcher: TextWatcher? = null
        var cvBuy: CardView=view.findViewById(R.id.cvBuy)
    }
}
