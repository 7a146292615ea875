/*
 * Feedback screen with a text field and a submit button. Submitting only checks whether the text
 * is blank and shows one of two toasts.
 */
package com.ralralor.warehouse

import android.view.View

import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.utils.Utils
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * @Description 意见反馈
 */
class FeedbackActivity : CfzBaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_feedback
    }

    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "意见反馈"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
    }

    override fun setListener() {
        super.setListener()
        // The back button is registered in initTitle and the submit button here, and both clicks
        // go to onWidgetsClick.
        click(btnSubmit)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.btnSubmit -> {//提交
                val content = edtFeedback.text.toString()
                // Trimming first means input of only spaces, such as "   ", counts as empty and
                // gets the prompt toast.
                if (content.trim() != "")
                    Utils.myToast("反馈成功!")
                else
                    Utils.myToast("请输入您要反馈的内容")
            }
            R.id.ivBack -> this.finish()
        }
    }
}
