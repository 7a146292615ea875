/*
 * Shows the given text in a centered, full-width dialog and reports the user's choice through
 * callBack, then closes. initWidgets sizes the window and fills in the text, setListener passes
 * both buttons to click, and onWidgetsClick sends the answer for whichever button was tapped.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.ralralor.warehouse.R
import kotlinx.android.synthetic.main.dialog_ok_and_cancel.*

/**
 * Shows content and answers "ok" or "no".
 */
class OkAndCancelDialog(mContext: Context, var content: String, callBack: (String) -> Unit) :
    BaseDialog(mContext, R.style.AlertDialogStyle) {

    var callBack: ((String) -> Unit)? = callBack

    override fun bindLayout(): Int = R.layout.dialog_ok_and_cancel

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        // Clearing these flags lets views in the dialog take focus and work with the soft
        // keyboard.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Assigning the attributes back makes the window apply the new width and height.
        window?.attributes = attributes

        tvContent.text = content
    }

    override fun setListener() {
        click(tvSure, tvCancel)
    }

    override fun onWidgetsClick(v: View) {
        when (v.id) {
            R.id.tvSure -> {
                // The callback runs before dismiss, while the dialog is still showing.
                callBack?.invoke("ok")
                dismiss()
            }
            R.id.tvCancel -> {
                callBack?.invoke("no")
                dismiss()
            }
        }
    }
}
