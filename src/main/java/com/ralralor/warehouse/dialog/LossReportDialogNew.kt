/*
 * Collects a loss report for one goods: an amount and one reason chosen from a grid of reasons.
 * initWidgets chooses the prefilled amount and reason, each preferring the values passed in over
 * those on goodsBean. It shows a running loss amount, the price times the typed amount, on every
 * change. OK checks for a positive amount and a reason with a non-empty id. Only then does it
 * write goodsNum, reasonId and reasonInfo into goodsBean and answer it. Cancel answers null,
 * leaving goodsBean as it was, although the ticks on the reason objects have been changed.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.ReasonNewAdapter
import com.ralralor.warehouse.bean.LossReportBean
import com.ralralor.warehouse.http.lossreport.Reason
import com.ralralor.warehouse.utils.MoneyInputFilter
import com.ralralor.warehouse.utils.Utils
import kotlinx.android.synthetic.main.dialog_loss_report_new.*
import java.math.BigDecimal

/**
 * Loss entry for one goods: quantity (prefilled with goodsNum, else goodsBean.goodsNum) and one
 * reason from reasons (preselected from reason, else goodsBean.reasonId). OK writes goodsNum,
 * reasonId and reasonInfo into goodsBean and answers it, cancel answers null. isOrderChange marks
 * the edit of a line already in the cart.
 */
class LossReportDialogNew : BaseDialog {

    /**
     * Context for Glide, the toasts' caller and the reason grid; assigned by both constructors.
     */
    var mContext: Context
    var goodsBean: LossReportBean
    /**
     * Owned by the caller and mutated here through reasonIsChecked.
     */
    var reasons = ArrayList<Reason>()
    /**
     * The chosen reason, or null before a choice. The reasonId loop in initWidgets may replace it
     * with the matching object from reasons.
     */
    var reason: Reason? = null
    /**
     * Prefilled amount as text; "" means fall back to goodsBean.goodsNum.
     */
    var goodsNum = ""
    /**
     * Only changes the title.
     */
    var isOrderChange = false
    var callBack: ((LossReportBean?) -> Unit)? = null

    /**
     * Assigned in initWidgets. The selection lambda reads it only on a tap, which comes after the
     * assignment.
     */
    lateinit var reasonAdapter: ReasonNewAdapter

    val inputMethodManager: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * No preset reason or amount, so the prefill comes from goodsBean alone.
     */
    constructor(mContext: Context, goodsBean: LossReportBean, reasons: ArrayList<Reason>, callBack: (LossReportBean?) -> Unit) :
            super(mContext, R.style.AlertDialogStyle) {
        this.mContext = mContext
        this.goodsBean = goodsBean
        this.reasons = reasons
        this.callBack = callBack
    }

    /**
     * Takes a preset reason and amount that win over goodsBean's values; isOrderChange defaults to
     * false.
     */
    constructor(
        mContext: Context, goodsBean: LossReportBean, reasons: ArrayList<Reason>, reason: Reason?, goodsNum: String,
        isOrderChange: Boolean = false, callBack: (LossReportBean?) -> Unit
    ) : super(mContext, R.style.AlertDialogStyle) {
        this.mContext = mContext
        this.goodsBean = goodsBean
        this.reasons = reasons
        this.reason = reason
        this.goodsNum = goodsNum
        this.isOrderChange = isOrderChange
        this.callBack = callBack
    }

    override fun bindLayout(): Int = R.layout.dialog_loss_report_new

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        window?.clearFlags(FLAG_NOT_FOCUSABLE or FLAG_ALT_FOCUSABLE_IM)
        window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes

        // isOrderChange only switches between the edit and the new-report title.
        tvTitle.text = if (isOrderChange) "修改报损" else "报损"
        // Glide refuses a destroyed activity, so the load is skipped when Utils.activityIsDestroy
        // reports it.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + goodsBean.goodsImage).placeholder(R.mipmap.icon_default_img).into(ivGoods)
        }
        tvGoodsName.text = goodsBean.goodsName
        tvGoodsStock.text = "库存：" + goodsBean.goodsStock.stripTrailingZeros().toPlainString() + goodsBean.goodsUnit
        tvGoodsPrice.text = "单价：" + goodsBean.goodsPrice.stripTrailingZeros().toPlainString() + "元"

        // The reasons list belongs to the caller and keeps its ticks between dialogs, so the
        // choice is set afresh here.
        val reasonId = reason?.id ?: goodsBean.reasonId
        // Example: reasons with ids "1", "3" and "5", reason id "3" and goodsBean.reasonId "5"
        // give a tick on "3" only, and reason becomes the list's own object. An empty reasonId
        // clears every tick. If no id matches, reason keeps the value that was passed in.
        for (r in reasons) {
            r.reasonIsChecked = reasonId != "" && r.id == reasonId
            if (r.reasonIsChecked) reason = r
        }
        rvReason.layoutManager = GridLayoutManager(mContext, 3)
        // After reasonAdapter.setNoChecked(true), the tapped reason is ticked and remembered. The
        // full refresh redraws every tick.
        reasonAdapter = ReasonNewAdapter(mContext, reasons) {
            reasonAdapter.setNoChecked(true)
            it.reasonIsChecked = true
            reason = it
            reasonAdapter.notifyDataSetChanged()
        }
        rvReason.adapter = reasonAdapter

        val moneyInputFilter = MoneyInputFilter()
        moneyInputFilter.decimalLength = 1
        moneyInputFilter.maxValue = 999999.0
        edtNum.filters = arrayOf<InputFilter>(moneyInputFilter)
        // Attached before the prefill, so the loss amount follows every change, including the
        // setText below.
        edtNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showLossMoney()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Precedence: a passed goodsNum first, then a positive goodsBean.goodsNum with its
        // trailing zeros stripped (2.50 gives "2.5"). If goodsBean.goodsNum is zero or negative,
        // the field starts empty.
        val num = if (goodsNum != "") goodsNum
        else if (goodsBean.goodsNum.signum() > 0) goodsBean.goodsNum.stripTrailingZeros().toPlainString()
        else ""
        edtNum.setText(num)
        edtNum.setSelection(edtNum.text.length)
        edtNum.requestFocus()
        showLossMoney()
    }

    private fun showLossMoney() {
        // Empty or unparseable text counts as 0, e.g. "3" times a price of 1.20 gives 3.60, shown
        // as "3.6".
        val num = edtNum.text.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
        tvLossMoney.text = "报损金额：" + num.multiply(goodsBean.goodsPrice).stripTrailingZeros().toPlainString() + "元"
    }

    override fun setListener() {
        click(tvSure, tvCancel)
    }

    override fun onWidgetsClick(v: View) {
        when (v.id) {
            R.id.tvSure -> {
                // Empty, unparseable, zero and negative amounts all fail here; the toast shows and
                // the dialog stays open.
                val num = edtNum.text.toString().toBigDecimalOrNull()
                if (num == null || num.signum() <= 0) {
                    Utils.myToast("请输入报损数量")
                    return
                }
                val chosen = reason
                // A reason with an empty id counts as no choice.
                if (chosen == null || chosen.id == "") {
                    Utils.myToast("请选择报损原因")
                    return
                }
                // Written only after both checks pass, so a rejected attempt leaves goodsBean as
                // it was.
                goodsBean.goodsNum = num
                goodsBean.reasonId = chosen.id
                goodsBean.reasonInfo = chosen.lossReason
                inputMethodManager?.hideSoftInputFromWindow(edtNum.windowToken, 0)
                callBack?.invoke(goodsBean)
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
