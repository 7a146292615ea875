/*
 * Dialog for editing an integer item quantity, capped by stock and by a ceiling of 999999. A text
 * watcher on edtNum keeps num in step with the field as the user types. The minus and plus buttons
 * change num and write it back to the field. Confirm reads the field again before passing num to
 * callback, and cancel passes -1 instead. Every setText on edtNum re-enters the watcher, so values
 * written by code are clamped the same way as typed ones.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.text.Editable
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
import com.ralralor.warehouse.utils.Utils
import kotlinx.android.synthetic.main.dialog_change_num.*

class ChangeNumDialog : BaseDialog {

    var mContext: Context
    var callback: ((num: Int) -> Unit)? = null

    // 当前商品数量
    var num: Int = 0
    // With the first two constructors stock stays 0, so any value above 0 is reset to 0 and plus
    // never increments.
    var stock: Int = 0//	当前商品可用库存

    // Looked up from the dialog's context during construction and used only to hide the keyboard
    // on confirm or cancel.
    val inputMethodManager: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    constructor(mContext: Context, callback: (num: Int) -> Unit) : super(mContext, R.style.AlertDialogStyle) {
        this.mContext = mContext
        this.callback = callback
    }

    constructor(mContext: Context, num: Int, callback: (num: Int) -> Unit) : super(mContext, R.style.AlertDialogStyle) {
        this.mContext = mContext
        this.num = num
        this.callback = callback
    }

    constructor(mContext: Context, num: Int, stock: Int, callback: (num: Int) -> Unit) : super(mContext, R.style.AlertDialogStyle) {
        this.mContext = mContext
        this.num = num
        this.stock = stock
        this.callback = callback
    }

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        // Clearing these flags lets the dialog window take focus, so the soft keyboard requested
        // by SOFT_INPUT_STATE_VISIBLE can appear for edtNum.
        window?.clearFlags(FLAG_NOT_FOCUSABLE or FLAG_ALT_FOCUSABLE_IM)
        window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes

        edtNum.setSelectAllOnFocus(true)
        edtNum.isFocusable = true
        edtNum.isFocusableInTouchMode = true
        edtNum.requestFocus()
        edtNum.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emptying the field writes "0" back, which re-enters this watcher with "0" and
                // leaves num at 0.
                if (edtNum.text.toString().isEmpty()) {
                    edtNum.setText("0")
                    edtNum.setSelection(1)
                    num = 0
                } else {
                    // A leading zero is dropped once a second digit exists, for example "05"
                    // becomes "5", and that write runs the watcher again.
                    if (s.toString().length >= 2 && s.toString().startsWith("0")) {
                        edtNum.setText(s.toString().substring(1))
                        edtNum.setSelection(s.toString().length - 1)
                    }
                    // Digits beyond an Int count as the ceiling 999999.
                    num = s.toString().toIntOrNull() ?: 999999
                    // Example: with stock 10 and text "25", num is 25, so the field is rewritten
                    // to "10". That write re-enters the watcher and settles num at 10.
                    if (num > stock){
                        Utils.myToast("商品数量超出最大配货量")
                        edtNum.setText(stock.toString())
                        edtNum.setSelection(stock.toString().length)
                        num = stock
                    } else if (s.toString().length > 6) {
                        // Text longer than six digits and within stock is replaced by the ceiling 999999.
                        edtNum.setText("999999")
                        edtNum.setSelection(edtNum.text.length)
                        num = 999999

                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        // Writing the starting num runs the watcher, so a starting value above stock is clamped at
        // once.
        edtNum.setText(num.toString())
        edtNum.setSelection(num.toString().length)
    }

    override fun bindLayout() = R.layout.dialog_change_num

    override fun setListener() {
        ivReduce.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Above stock, minus first drops num to stock instead of decrementing. At 1 or
                // below it only shows a toast, so minus never goes under 1, though typing can
                // still give 0.
                if (num > 999999) {
                    num = 999999
                }
                if (num > stock){
                    num = stock
                } else if (num > 1) {
                    --num
                } else {
                    Utils.myToast("商品数量不能小于1")
                }
                edtNum.setText(num.toString())
                edtNum.setSelection(num.toString().length)
            }

        })
        ivAdd.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Plus stops at the lower of stock and 999999.
                if (num < 999999 && num < stock) {
                    ++num
                    edtNum.setText(num.toString())
                    edtNum.setSelection(num.toString().length)
                } else {
                    Utils.myToast("商品数量超出最大购买量")
                }
            }

        })

        click(tvSure, tvCancel)
    }

    override fun onWidgetsClick(v: View) {
        when (v.id) {
            R.id.tvSure -> {

                // The field is parsed again rather than trusting num. Values above 999999 or stock
                // show a toast and keep the dialog open.
                num = edtNum.text.toString().toInt()
                if (num > 999999||num > stock) {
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
                // -1 is passed in place of a quantity to mark that the edit was cancelled.
                callback?.invoke(-1)
                dismiss()

                Log.e("11111", "cancel")
            }
        }
    }

}
