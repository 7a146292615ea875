/*
 * Confirms a delivery by listing storeDeliveryBeans through DeliveryOrderDialogAdapter in a
 * vertical list. initWidgets sizes the window to full width, and the two buttons answer callBack
 * with "ok" or "no" before dismissing. An outside tap does nothing. Cancelable is left as set, so
 * the back key can still close it without any answer.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.DeliveryOrderDialogAdapter
import com.ralralor.warehouse.bean.StoreDeliveryBean
import kotlinx.android.synthetic.main.dialog_delivery_order.*

/**
 * Lists the stores about to be delivered to, each with its number of goods. Answers "ok" or "no".
 */
class DeliveryOrderDialog(
    var mContext: Context,
    var storeDeliveryBeans: ArrayList<StoreDeliveryBean>,
    callBack: (String) -> Unit
) : BaseDialog(mContext, R.style.AlertDialogStyle) {

    // Nullable var; when null, both buttons just dismiss.
    var callBack: ((String) -> Unit)? = callBack

    override fun bindLayout(): Int = R.layout.dialog_delivery_order

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes

        // The list shares storeDeliveryBeans with the caller; the dialog only displays it.
        rvStore.layoutManager = LinearLayoutManager(mContext)
        rvStore.adapter = DeliveryOrderDialogAdapter(mContext, storeDeliveryBeans)
    }

    override fun setListener() {
        click(tvSure, tvCancel)
    }

    // Each button answers exactly once and then dismisses, so the caller gets at most one string
    // per show.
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
