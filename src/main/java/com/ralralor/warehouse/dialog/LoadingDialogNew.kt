package com.ralralor.warehouse.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.ralralor.warehouse.R
import kotlinx.android.synthetic.main.dialog_loading.*

/**
 * A spinner with a message. Whether it can be cancelled is left to the caller.
 */
class LoadingDialogNew(context: Context) : BaseDialog(context, R.style.AlertDialogStyle) {

    override fun bindLayout(): Int = R.layout.dialog_loading

    override fun initWidgets() {
        window?.setGravity(Gravity.CENTER)
    }

    override fun setListener() {}

    override fun onWidgetsClick(v: View) {}

    override fun show() {
        show("加载中...")
    }

    // The views exist only once the first super.show() has run onCreate.
    fun show(msg: String) {
        super.show()
        tvMsg.text = msg
    }
}
