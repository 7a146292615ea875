/*
 * Shows a list of GoodsEditBean rows in which the actual quantity can be edited, and passes each
 * edit to the hosting context through OnItemEdit. The init block casts the context, so building
 * this adapter from a context that does not implement OnItemEdit throws ClassCastException. Each
 * bind fills the image, name, purchased count and unit, then sets the stored actual quantity. It
 * then installs a fresh input filter and a fresh TextWatcher, after removing the watcher from the
 * row's previous item. Each watcher captures the bean it was bound with, so the host always
 * receives the goodsId of the row being edited together with the raw text.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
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
import com.ralralor.warehouse.http.warehouse.GoodsEditBean
import com.ralralor.warehouse.utils.MoneyInputFilter
import com.ralralor.warehouse.utils.Utils

class GoodsEditDifferentAdapter(var mContext: Context, var goodsBeans: List<GoodsEditBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val onItemEdit: OnItemEdit

    init {
        // The hosting context must implement OnItemEdit
        onItemEdit = mContext as OnItemEdit
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_edit_difference, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as GoodsViewHolder
        val goodsBean = goodsBeans[position]
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + goodsBean.goodsImg).placeholder(R.mipmap.icon_default_img).into(h.ivGoods)
        }
        h.tvGoodsName.text = goodsBean.goodsName
        h.tvPurchaseNum.text = "实购：" + goodsBean.goodsNum + " "
        h.tvUnit.text = goodsBean.goodsUnit + " "
        // Detach the watcher of the previously bound item so it doesn't report this item's text
        h.textWatcher?.let { h.edtGoodsNum.removeTextChangedListener(it) }
        // The text is set while no watcher is attached, so filling a row does not report a change
        // to the host; only later user edits do.
        h.edtGoodsNum.setText(goodsBean.goodsRealNum.toString())
        // A new filter is built on each bind and set as the field's only filter, replacing any
        // filter from the layout or an earlier bind; it is configured with decimal length 1 and
        // max value 999999.0.
        val moneyInputFilter = MoneyInputFilter()
        moneyInputFilter.setDecimalLength(1)
        moneyInputFilter.setMaxValue(999999.0)
        val editFilters = arrayOf<InputFilter>(moneyInputFilter)
        h.edtGoodsNum.setFilters(editFilters)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Called on every keystroke with the whole field text, not just the changed part;
                // clearing the field sends an empty string, and the host has to parse the value
                // itself.
                onItemEdit.changeRealNum(goodsBean.goodsId, h.edtGoodsNum.text.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        }
        h.edtGoodsNum.addTextChangedListener(watcher)
        h.textWatcher = watcher
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cvGoods: CardView = view.findViewById(R.id.cvGoods)
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvPurchaseNum: TextView = view.findViewById(R.id.tvPurchaseNum)
        var tvUnit: TextView = view.findViewById(R.id.tvUnit)
        var edtGoodsNum: EditText = view.findViewById(R.id.edtGoodsNum)
        /**
         * Keeps the watcher attached by the last bind so the next bind of this recycled row can
         * remove it.
         */
        var textWatcher: TextWatcher? = null
    }

    /**
     * Implemented by the hosting context; receives the goods id and the quantity as the string
     * typed in the field.
     */
    interface OnItemEdit {
        fun changeRealNum(id: String, num: String)
    }

}
