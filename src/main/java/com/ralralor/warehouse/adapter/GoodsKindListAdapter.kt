/*
 * Binds Goods to rows showing image, name, unit, stock and an editable purchase quantity,
 * forwarding quantity edits and buy-card taps to the Context, which has to implement
 * OnItemAddClick. A bind first detaches the watcher left by the previous bind, writes the item's
 * purchaseNum, then installs a new filter and a new watcher that report against that item.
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

class GoodsKindListAdapter(var mContext: Context,
                           var goodsBeans: List<Goods>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Throws ClassCastException while constructing if the Context lacks OnItemAddClick.
     */
    private val onItemAddClick: OnItemAddClick = mContext as OnItemAddClick

    interface OnItemAddClick {
        fun addGoods(view: View,goods: Goods,purchaseNum:String)
        /**
         * Called from the quantity watcher on every text change, while addGoods is called only
         * from the buy card.
         */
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
            // The image load is skipped once Utils.activityIsDestroy reports the Context
            // destroyed; the placeholder icon shows until the image arrives.
            Glide.with(mContext).load(Utils.imageUrl+goodsBean.image).placeholder(R.mipmap.icon_default_img).into(viewHolder.ivGoods)
        }
        viewHolder.tvGoodsName.text=(goodsBean.name)
        viewHolder.tvGoodsUnit.text=(goodsBean.unit)
        // No separator between stock and unit: stock 5 with unit box yields 库存：5box.
        viewHolder.tvGoodsStock.text=("库存："+goodsBean.goodsStock+goodsBean.unit)
        // The last bind's watcher is removed and the quantity set before this bind's watcher is
        // added, so the restored quantity is not reported back through either.
        viewHolder.edtGoodsNum.removeTextChangedListener(viewHolder.watcher)
        viewHolder.edtGoodsNum.setText(goodsBean.purchaseNum)
        viewHolder.edtGoodsNum.tag=position
        // A fresh filter every bind, limited by decimalLength 1 and maxValue 999999.0.
        val moneyInputFilter = MoneyInputFilter()
        moneyInputFilter.decimalLength=1
        moneyInputFilter.maxValue=999999.0
        val filters = arrayOf<InputFilter>(moneyInputFilter)
        viewHolder.edtGoodsNum.filters=filters
        viewHolder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reports the raw field text, not trimmed, so clearing the field sends an empty
                // string for this bind's goodsBean.
                onItemAddClick.changeGoodsNum(goodsBean,viewHolder.edtGoodsNum.text.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        viewHolder.edtGoodsNum.addTextChangedListener(viewHolder.watcher)
        viewHolder.cvBuy.setOnClickListener{
            // Trimmed before sending; position and goodsBean are those captured when this row was
            // last bound.
            Log.e("采购---",position.toString()+"----"+viewHolder.edtGoodsNum.text.toString().trim())
            onItemAddClick.addGoods(it,goodsBean,viewHolder.edtGoodsNum.text.toString().trim())
        }
    }

    override fun getItemCount(): Int = goodsBeans.size


    // One view type per position, so a row is never reused for another item
    override fun getItemViewType(position: Int): Int {
        return position
    }

    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivGoods: ImageView=view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView=view.findViewById(R.id.tvGoodsName)
        var tvGoodsStock: TextView=view.findViewById(R.id.tvGoodsStock)
        var tvGoodsUnit: TextView=view.findViewById(R.id.tvGoodsUnit)
        var edtGoodsNum: EditText=view.findViewById(R.id.edtGoodsNum)
        /**
         * Remembers the currently attached watcher so the next bind can remove it; stays null
         * until the first bind.
         */
        var watcher: TextWatcher? = null
        var cvBuy: CardView=view.findViewById(R.id.cvBuy)
    }
}
