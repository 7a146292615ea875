/*
 * Dialog for editing a decimal quantity. edtNum gets a MoneyInputFilter set up with decimalLength
 * 1 and maxValue 999999.00. Its text watcher only parses the field into num and never rewrites the
 * text, unlike the integer dialog. Confirm parses the field again, rejects anything over 999999
 * and passes num to callback. Cancel passes BigDecimal(-1) instead.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
import android.view.inputmethod.InputMethodManager
import com.ralralor.warehouse.R
import com.ralralor.warehouse.utils.MoneyInputFilter
import com.ralralor.warehouse.utils.Utils
import kotlinx.android.synthetic.main.dialog_change_num_edit.*
import java.math.BigDecimal

class ChangeNumEditDialog : BaseDialog {

    var mContext: Context
    var callback: ((num: BigDecimal) -> Unit)? = null

    // 当前商品数量
    var num: BigDecimal = BigDecimal(0)

    /**
     * Looked up from the dialog's context during construction and used only to hide the keyboard
     * on confirm or cancel.
     */
    val inputMethodManager: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    constructor(mContext: Context, num: BigDecimal, callback: ((num: BigDecimal) -> Unit)) : super(mContext, R.style.AlertDialogStyle) {
        this.mContext = mContext
        this.num = num
        this.callback = callback
    }

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        // Clearing these flags lets the dialog window take focus, so the requested soft keyboard
        // can appear for edtNum.
        window?.clearFlags(FLAG_NOT_FOCUSABLE or FLAG_ALT_FOCUSABLE_IM)
        window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes

        val moneyInputFilter = MoneyInputFilter()
        moneyInputFilter.decimalLength = 1
        moneyInputFilter.maxValue = 999999.00
        val filterArray = arrayOf<InputFilter>(moneyInputFilter)
        // Assigning filters replaces any filters edtNum already had with this single one.
        edtNum.filters = filterArray
        edtNum.setSelectAllOnFocus(true)
        edtNum.isFocusable = true
        edtNum.isFocusableInTouchMode = true
        edtNum.requestFocus()
        edtNum.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty field sets num to zero but leaves the text empty, because this watcher
                // never writes to edtNum.
                if (edtNum.text.toString().isEmpty()) {
                    num = BigDecimal(0)
                } else {
                    val strNum = edtNum.text.toString()
                    // A trailing dot such as "12." is parsed without it, giving 12 (a lone "." gives
                    // 0), so num stays a valid number mid-entry. s is non-null here because the text is not empty.
                    if (s!!.last() == '.') {
                        val strNum1 = strNum.substring(0, strNum.length - 1)
                        num = strNum1.toBigDecimalOrNull() ?: BigDecimal(0)
                    } else {
                        // This branch has no fallback, so text that is not a number throws here.
                        num = strNum.toBigDecimal()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        // stripTrailingZeros with toPlainString shows 5.00 as "5" and 100.0 as "100" rather than
        // "1E+2". This write runs the watcher, which sets num from the shown text.
        edtNum.setText(num.stripTrailingZeros().toPlainString())
        edtNum.setSelection(num.stripTrailingZeros().toPlainString().length)
    }

    override fun bindLayout() = R.layout.dialog_change_num_edit

    /**
     * Only confirm and cancel are registered, so both go through the base 300 ms click filter.
     */
    override fun setListener() {


        click(tvSure, tvCancel)
    }

    override fun onWidgetsClick(v: View) {
        when (v.id) {
            R.id.tvSure -> {
                val strNum = edtNum.text.toString()
                // The upper limit is checked only here, on confirm. There is no stock limit in
                // this dialog. Text that is no number ("" or ".") counts as zero, as while typing.
                num = strNum.toBigDecimalOrNull() ?: BigDecimal(0)
                if (num > BigDecimal(999999)) {
                    Utils.myToast("商品数量超出最大配货量")
                    return
                }

                // The keyboard is hidden before dismiss, while edtNum still has a window token.
                inputMethodManager?.hideSoftInputFromWindow(edtNum.windowToken, 0)
                callback?.invoke(num)
                dismiss()

                Log.e("11111", "ok")
            }
            R.id.tvCancel -> {
                inputMethodManager?.hideSoftInputFromWindow(edtNum.windowToken, 0)
                // BigDecimal(-1) tells the callback the edit was cancelled rather than confirmed.
                callback?.invoke(BigDecimal(-1))
                dismiss()

                Log.e("11111", "cancel")
            }
        }
    }

}
