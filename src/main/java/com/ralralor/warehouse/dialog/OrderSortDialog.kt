/*
 * Asks the user to confirm finishing a sort by showing how many rows have a sort count out of the
 * total, then passes the answer to callBack and closes. The window setup matches the other
 * dialogs: centered, full width and focusable.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.ralralor.warehouse.R
import kotlinx.android.synthetic.main.dialog_order_sort.*

/**
 * Confirms submitting a sort with sortNum of totalNum rows filled in: goods for type 1, stores for
 * type 2. Answers "ok" or "no".
 */
class OrderSortDialog(
    mContext: Context,
    var sortNum: Int,
    var totalNum: Int,
    var type: Int = 1,
    callBack: (String) -> Unit
) : BaseDialog(mContext, R.style.AlertDialogStyle) {

    var callBack: ((String) -> Unit)? = callBack

    override fun bindLayout(): Int = R.layout.dialog_order_sort

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes

        // Only type 2 counts stores. Every other value, including the default 1, counts goods.
        val what = if (type == 2) "家门店" else "种商品"
        // For totalNum 5, sortNum 3 and type 2, the text reads "共5家门店，已填写3家门店的分拣数，确定分拣完成吗？". The
        // text is built once here from the values at that time.
        tvContent.text = "共${totalNum}${what}，已填写${sortNum}${what}的分拣数，确定分拣完成吗？"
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
                callBack?.invoke("no")
                dismiss()
            }
        }
    }
}
