/*
 * Turns a list of per-store sorting rows into editable rows, and every keystroke is written back
 * into that row's bean. The list, not the views, therefore holds what the user typed. Each bind
 * first detaches the watcher a recycled holder still carries. It then fills the field from
 * sortNum, or from numberCache when sortNum is empty, installs a fresh input filter, and attaches
 * a new watcher tied to this position's bean. Each change posts SAVE_CACHE on the default
 * EventBus.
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
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.store.SortingSort
import com.ralralor.warehouse.utils.MoneyInputFilter
import com.ralralor.warehouse.utils.Utils

import org.greenrobot.eventbus.EventBus

/**
 * One row per store for the goods being sorted: store name, ordered and reserved amounts, and the
 * sorted amount typed into sortNum. Each edit posts SAVE_CACHE so the screen caches all rows.
 */
class BatchStoreSortAdapter(
    var mContext: Context,
    var storeBeans: ArrayList<SortingSort.PurchaseInfoVoListBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Unit text appended after both amounts in the count line; left empty, no unit is shown. It is
     * read at bind time, so set it before the rows bind or rebind afterwards.
     */
    var unit1: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_batch_store_sort, parent, false)
        return StoreViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as StoreViewHolder
        val storeBean = storeBeans[position]
        h.tvStoreName.text = storeBean.shopName
        h.tvGoodsNum.text = "订货：${plain(storeBean.goodsNum)}$unit1  预约：${plain(storeBean.makeNum)}$unit1"
        // A recycled holder still has the watcher of the bean it showed before. Without this
        // removal, the setText below would fire it, copy this row's text into that other bean and
        // post a SAVE_CACHE.
        h.textWatcher?.let { h.edtSortNum.removeTextChangedListener(it) }
        // A value cached on the server counts as typed until the user changes it.
        if (storeBean.sortNum.isEmpty() && storeBean.numberCache.isNotEmpty()) {
            storeBean.sortNum = storeBean.numberCache
        }
        // No watcher is attached at this point, so binding neither changes sortNum again nor posts
        // an event.
        h.edtSortNum.setText(storeBean.sortNum)
        // A new filter on every bind, with decimalLength 1 and maxValue 999999.0. Assigning the
        // array replaces whatever filters an earlier bind left on the reused field.
        val moneyInputFilter = MoneyInputFilter()
        moneyInputFilter.decimalLength = 1
        moneyInputFilter.maxValue = 999999.0
        h.edtSortNum.filters = arrayOf<InputFilter>(moneyInputFilter)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the whole field rather than the changed slice. The captured storeBean is
                // the bean of this bind, which is why the old watcher must be gone first.
                storeBean.sortNum = h.edtSortNum.text.toString()
                EventBus.getDefault().post(EventBusModel(Utils.SAVE_CACHE, true))
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        h.edtSortNum.addTextChangedListener(watcher)
        h.textWatcher = watcher
    }

    /**
     * Shows an amount string without trailing zeros: "12.50" gives "12.5" and "100.00" gives
     * "100", since toPlainString avoids the "1E+2" form. Empty or unparseable text gives "0".
     */
    private fun plain(num: String): String {
        return num.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: "0"
    }

    override fun getItemCount(): Int {
        return storeBeans.size
    }

    private class StoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvStoreName: TextView = view.findViewById(R.id.tvStoreName)
        var tvGoodsNum: TextView = view.findViewById(R.id.tvGoodsNum)
        var edtSortNum: EditText = view.findViewById(R.id.edtSortNum)
        var textWatcher: TextWatcher? = null
    }
}
