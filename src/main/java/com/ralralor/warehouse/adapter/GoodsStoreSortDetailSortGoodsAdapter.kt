/*
 * Shows the goods of one kind as editable rows and keeps each typed sorted amount in that goods'
 * editSortNum. A bind picks the amount label from isGoodsMake and unhooks a recycled holder's old
 * watcher. It then seeds editSortNum from numberCache when it is empty, sets the text, installs an
 * input filter and attaches a watcher bound to this bean. Each change writes the bean and posts
 * SAVE_CACHE on the default EventBus. The typed values therefore live in goodsBeans, not in the
 * views.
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

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.store.SortingGoods
import com.ralralor.warehouse.utils.MoneyInputFilter
import com.ralralor.warehouse.utils.Utils

import org.greenrobot.eventbus.EventBus

/**
 * The goods of one kind: image, name, reserved or purchased amount, and the sorted amount typed
 * into editSortNum. Each edit posts SAVE_CACHE so the screen caches all goods.
 */
class GoodsStoreSortDetailSortGoodsAdapter(
    var mContext: Context,
    var goodsBeans: ArrayList<SortingGoods>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_sort_edit, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as GoodsViewHolder
        val goodsBean = goodsBeans[position]
        // Glide refuses a destroyed activity, so the load is skipped once Utils.activityIsDestroy
        // reports the context gone.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + goodsBean.image).placeholder(R.mipmap.icon_default_img).into(h.ivGoods)
        }
        h.tvGoodsName.text = goodsBean.goodsName
        // The same goodsNum is labelled as a reserved amount when isGoodsMake is true, and as a
        // purchased amount otherwise.
        if (goodsBean.isGoodsMake) {
            h.text1.text = "预约："
        } else {
            h.text1.text = "采购："
        }
        // Amount without trailing zeros plus unit, e.g. 3.50 and "box" give "3.5box".
        h.tvGoodsNum.text = goodsBean.goodsNum.stripTrailingZeros().toPlainString() + goodsBean.unit
        // A recycled holder still carries the watcher of its previous bean. Left attached, the
        // setText below would copy this row's value into that bean and post a SAVE_CACHE.
        h.textWatcher?.let { h.edtSortNum.removeTextChangedListener(it) }
        // A value cached on the server counts as typed until the user changes it.
        if (goodsBean.editSortNum.isEmpty() && goodsBean.numberCache.isNotEmpty()) {
            goodsBean.editSortNum = goodsBean.numberCache
        }
        // Runs with no watcher attached, so binding itself posts nothing. A value taken from
        // numberCache only triggers an event once the user edits it.
        h.edtSortNum.setText(goodsBean.editSortNum)
        // decimalLength 1 and maxValue 999999.0. The new array replaces filters set by an earlier
        // bind of this holder.
        val moneyInputFilter = MoneyInputFilter()
        moneyInputFilter.decimalLength = 1
        moneyInputFilter.maxValue = 999999.0
        h.edtSortNum.filters = arrayOf<InputFilter>(moneyInputFilter)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Captures this bind's goodsBean. The event itself carries no row data, so a
                // subscriber has to read the beans in goodsBeans.
                goodsBean.editSortNum = h.edtSortNum.text.toString()
                EventBus.getDefault().post(EventBusModel(Utils.SAVE_CACHE, true))
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        h.edtSortNum.addTextChangedListener(watcher)
        h.textWatcher = watcher
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var text1: TextView = view.findViewById(R.id.text1)
        var tvGoodsNum: TextView = view.findViewById(R.id.tvGoodsNum)
        var edtSortNum: EditText = view.findViewById(R.id.edtSortNum)
        var textWatcher: TextWatcher? = null
    }
}
