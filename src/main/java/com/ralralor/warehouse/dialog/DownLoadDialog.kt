/*
 * Offers an app update and shows content as the release notes. The dialog can be neither cancelled
 * nor closed by an outside tap, so only its buttons end it. Update answers "ok", cancel answers
 * "close", and both dismiss. When isForce is true the cancel button is gone, leaving update as the
 * only way out.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.ralralor.warehouse.R
import kotlinx.android.synthetic.main.dialog_download.*

/**
 * Update prompt with the release notes. Update answers "ok", cancel answers "close"; isForce hides
 * cancel. Only the buttons close it.
 */
class DownLoadDialog(mContext: Context, var isForce: Boolean, var content: String, callBack: (String) -> Unit) :
    BaseDialog(mContext, R.style.AlertDialogStyle) {

    // Nullable var; when null, the buttons still dismiss.
    var callBack: ((String) -> Unit)? = callBack

    override fun bindLayout(): Int = R.layout.dialog_download

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        // Blocks the back key too; together with the line above, only tvSure and tvCancel can
        // close the dialog.
        setCancelable(false)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes

        tvContent.text = content
        // Lets long release notes scroll inside the text view.
        tvContent.movementMethod = ScrollingMovementMethod.getInstance()
        // GONE rather than INVISIBLE, so the cancel button also gives up its space.
        tvCancel.visibility = if (isForce) View.GONE else View.VISIBLE
    }

    override fun setListener() {
        click(tvSure, tvCancel)
    }

    override fun onWidgetsClick(v: View) {
        when (v.id) {
            R.id.tvSure -> {
                callBack?.invoke("ok")
                dismiss()
            }
            R.id.tvCancel -> {
                callBack?.invoke("close")
                dismiss()
            }
        }
    }
}
