/*
 * Asks for consent to the user agreement on first launch. The prompt text contains the agreement
 * title, which is drawn in the main red colour and opens WebViewActivity when tapped. The dialog
 * can be neither cancelled nor closed by an outside tap, so it ends only through its buttons.
 * Agree answers "ok", disagree answers "no", and both dismiss.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.ralralor.warehouse.R
import com.ralralor.warehouse.WebViewActivity
import kotlinx.android.synthetic.main.dialog_member_xieyi.*

/**
 * First-launch consent to the user agreement. Agree answers "ok", disagree answers "no"; the
 * agreement title opens the agreement page.
 */
class MemberXieyiDialog(var mContext: Context, callBack: (String) -> Unit) :
    BaseDialog(mContext, R.style.AlertDialogStyle) {

    // Nullable var; when null, the buttons only dismiss.
    var callBack: ((String) -> Unit)? = callBack

    override fun bindLayout(): Int = R.layout.dialog_member_xieyi

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        // The back key cannot close it either, so the caller always gets an answer before the
        // dialog goes away.
        setCancelable(false)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes

        val title = "《星云仓用户协议及隐私政策》"
        val str = "欢迎使用！请您仔细阅读$title，点击“同意”即表示您已阅读并同意全部条款。"
        // Index of the title inside str. Both spans cover exactly start until start plus the
        // title's length.
        val start = str.indexOf(title)
        val span = SpannableString(str)
        span.setSpan(object : ClickableSpan() {
            // Keeps the span's colour from the paint but drops the default underline of clickable
            // text.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }

            // Opens the agreement page in WebViewActivity with title and webUrl extras. The dialog
            // is not dismissed and is still there on return.
            override fun onClick(widget: View) {
                val intent = Intent(mContext, WebViewActivity::class.java)
                intent.putExtra("title", "星云仓用户协议及隐私政策")
                intent.putExtra("webUrl", "https://api2.warehouse.example/company/contentInfo.do?action=10002")
                mContext.startActivity(intent)
            }
        }, start, start + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red_main)), start, start + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvContent.text = span
        // Stops the tapped title from flashing a highlight background.
        tvContent.highlightColor = Color.TRANSPARENT
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun setListener() {
        click(tvSure, tvCancel)
    }

    // Each button answers once and dismisses, so every show yields a single "ok" or "no".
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
