/*
 * Lets the user approve or reject a return order with a remark. initWidgets sizes the window full
 * width and fills the title from bean.checkStatus and the field from bean.checkRemark. Either
 * button hides the keyboard, answers callBack once and dismisses. OK mutates and returns the same
 * bean, while cancel returns null and leaves it unchanged.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.ralralor.warehouse.R
import com.ralralor.warehouse.bean.CheckReturnOrderBean
import kotlinx.android.synthetic.main.dialog_check_return_order.*

/**
 * Review of a return order (checkStatus 1 approve, 2 reject) with a remark. OK answers the bean
 * with checkRemark filled in, cancel answers null.
 */
class CheckReturnOrderDialog(
    var mContext: Context,
    var bean: CheckReturnOrderBean,
    callBack: (CheckReturnOrderBean?) -> Unit
) : BaseDialog(mContext, R.style.AlertDialogStyle) {

    // Held as a nullable var, so the invoke calls below are skipped if it is set to null.
    var callBack: ((CheckReturnOrderBean?) -> Unit)? = callBack

    val inputMethodManager: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    override fun bindLayout(): Int = R.layout.dialog_check_return_order

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        // Clearing these window flags lets the remark field take focus and bring up the soft
        // keyboard inside the dialog.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes

        // Any checkStatus other than 1 gets the reject title.
        tvTitle.text = if (bean.checkStatus == 1) "审核通过" else "审核不通过"
        edtRemark.setText(bean.checkRemark)
    }

    override fun setListener() {
        click(tvSure, tvCancel)
    }

    override fun onWidgetsClick(v: View) {
        // Done before either branch, while the field's window token is still valid, i.e. before
        // dismiss.
        inputMethodManager?.hideSoftInputFromWindow(edtRemark.windowToken, 0)
        when (v.id) {
            R.id.tvSure -> {
                // The remark is trimmed, so a remark of only spaces is stored as "".
                bean.checkRemark = edtRemark.text.toString().trim()
                callBack?.invoke(bean)
                dismiss()
            }
            R.id.tvCancel -> {
                callBack?.invoke(null)
                dismiss()
            }
        }
    }
}
