/*
 * Asks for the counted quantity of one goods in a stock count. initWidgets shows the image, name
 * and stock, puts num into the field with the cursor at its end, and requests focus so the
 * keyboard comes up. OK rejects empty input with a toast and keeps the dialog open. Otherwise it
 * stores the number in cartList.inventoryCount and answers that same object. Cancel answers null
 * and leaves cartList untouched.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
import android.view.inputmethod.InputMethodManager
import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.inventory.CartList
import com.ralralor.warehouse.utils.MoneyInputFilter
import com.ralralor.warehouse.utils.Utils
import kotlinx.android.synthetic.main.dialog_inventory.*

/**
 * Takes the counted quantity of one goods, prefilled with num. OK writes it into
 * cartList.inventoryCount and answers cartList, cancel answers null.
 */
class InventoryDialog(
    var mContext: Context,
    var cartList: CartList,
    var num: String = "",
    callBack: (CartList?) -> Unit
) : BaseDialog(mContext, R.style.AlertDialogStyle) {

    var callBack: ((CartList?) -> Unit)? = callBack

    // Used only to hide the keyboard before each dismiss.
    val inputMethodManager: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    override fun bindLayout(): Int = R.layout.dialog_inventory

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        window?.clearFlags(FLAG_NOT_FOCUSABLE or FLAG_ALT_FOCUSABLE_IM)
        // With the focus request below, this opens the keyboard as soon as the dialog appears.
        window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes

        // Glide refuses a destroyed activity, so the image load is skipped when
        // Utils.activityIsDestroy says so.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + cartList.goodsImg).placeholder(R.mipmap.icon_default_img).into(ivGoods)
        }
        tvGoodsName.text = cartList.goodsName
        // Stock without trailing zeros plus unit, e.g. 12.0 and "kg" give "12kg".
        tvGoodsStock.text = "库存：" + cartList.stock.stripTrailingZeros().toPlainString() + cartList.unit

        // Set before the prefill, so num also passes through the filter (decimalLength 1, maxValue
        // 999999.0).
        val moneyInputFilter = MoneyInputFilter()
        moneyInputFilter.decimalLength = 1
        moneyInputFilter.maxValue = 999999.0
        edtNum.filters = arrayOf<InputFilter>(moneyInputFilter)
        edtNum.setText(num)
        // Cursor at the end so typing extends the prefilled amount, e.g. "3" becomes "35".
        edtNum.setSelection(edtNum.text.length)
        edtNum.requestFocus()
    }

    override fun setListener() {
        click(tvSure, tvCancel)
    }

    override fun onWidgetsClick(v: View) {
        when (v.id) {
            R.id.tvSure -> {
                val strNum = edtNum.text.toString()
                // An empty field shows a toast and returns without dismissing, so the user can
                // retry.
                if (strNum.isEmpty()) {
                    Utils.myToast("请输入盘点数量")
                    return
                }
                // Written into the caller's own object before the callback, so the caller sees the
                // new count on that object too.
                cartList.inventoryCount = strNum.toBigDecimal()
                inputMethodManager?.hideSoftInputFromWindow(edtNum.windowToken, 0)
                callBack?.invoke(cartList)
                dismiss()
            }
            R.id.tvCancel -> {
                inputMethodManager?.hideSoftInputFromWindow(edtNum.windowToken, 0)
                callBack?.invoke(null)
                dismiss()
            }
        }
    }
}
