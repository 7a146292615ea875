/*
 * Screen for changing the login password, with three fields: old password, new password and
 * confirmation. Each field has an eye icon that switches it between masked and plain text, tracked
 * by its own flag. Tapping the reset button hides the keyboard, validates the three fields in a
 * fixed order and only then sends a PUT request. On success it shows the server's message, assigns
 * an empty string to loginPwd, opens LoginActivity and calls ActivityMgr.finishAll().
 */
package com.ralralor.warehouse

import android.content.Intent
import android.text.Selection
import android.text.Spannable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.ralralor.warehouse.R
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.account.UpdatePwdRequest
import com.ralralor.warehouse.http.account.UpdatePwdResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.loginName
import com.ralralor.warehouse.utils.loginPwd
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_modify_login_pwd.*
import pers.victor.ext.ActivityMgr

class ModifyLoginPwdActivity : CfzBaseActivity() {

    override fun bindLayout() = R.layout.activity_modify_login_pwd

    private fun initTitle() {
        click(ivBack)
        tvTitle.text = "修改登录密码"
    }


    override fun initWidgets() {
        super.initWidgets()
        initTitle()

        // Each watcher is built with the same field it is attached to, so the three fields are set
        // up independently.
        edtPwd.addTextChangedListener(Utils.textWatcher(edtPwd))
        edtNewPwd.addTextChangedListener(Utils.textWatcher(edtNewPwd))
        edtPwdAgain.addTextChangedListener(Utils.textWatcher(edtPwdAgain))
    }

    override fun setListener() {
        super.setListener()
        click(btnReSet)

        // When isHidden is true, a tap shows plain text and sets the flag to false; the next tap
        // masks the text again and sets it back to true.
        ivPwd.setOnClickListener {
            if (isHidden) {
                ivPwd.setImageResource(R.mipmap.icon_eye_open)
                edtPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                ivPwd.setImageResource(R.mipmap.icon_eye_close)
                edtPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            isHidden = !isHidden
            // After the display mode changes, the cursor is put after the last character so typing
            // continues at the end.
            edtPwd.postInvalidate()
            val charSequence = edtPwd.text
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }

        }

        ivNewPwd.setOnClickListener {
            if (isNewPwdHidden) {
                ivNewPwd.setImageResource(R.mipmap.icon_eye_open)
                edtNewPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                ivNewPwd.setImageResource(R.mipmap.icon_eye_close)
                edtNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            isNewPwdHidden = !isNewPwdHidden
            edtNewPwd.postInvalidate()
            val charSequence = edtNewPwd.text
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }

        }

        // Works the same way as the two toggles above, using the confirmation field and its own
        // flag.
        ivPwdAgain.setOnClickListener {

            if (isPwdAgainHidden) {
                ivPwdAgain.setImageResource(R.mipmap.icon_eye_open)
                edtPwdAgain.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                ivPwdAgain.setImageResource(R.mipmap.icon_eye_close)
                edtPwdAgain.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            isPwdAgainHidden = !isPwdAgainHidden
            edtPwdAgain.postInvalidate()
            val charSequence = edtPwdAgain.text
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }
        }
    }


    /**
     * One flag per field, so each eye icon toggles only its own field. True means the next tap
     * will reveal that field's text.
     */
    private var isHidden = true
    private var isNewPwdHidden = true
    private var isPwdAgainHidden = true

    /**
     * Clicks from ivBack and btnReSet come here because both were registered with click(). Both
     * branches hide the soft keyboard before leaving the screen or validating.
     */
    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                Utils.hideSoftKeyboard(this)
                finish()
            }

            //确认修改
            R.id.btnReSet -> {
                Utils.hideSoftKeyboard(this)
                modifyLoginPwd()
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns. An empty field gets
     * its own message before the length checks. Lengths 6 to 20 inclusive pass, so 5 characters
     * fails, 20 passes and 21 fails.
     */
    private fun modifyLoginPwd() {
        if (edtPwd.text.toString() == "") {
            Utils.myToast("旧密码不能为空")
            return
        }

        if (edtPwd.text.toString().length < 6) {
            Utils.myToast("旧密码不能少于6位")
            return
        }
        if (edtPwd.text.toString().length > 20) {
            Utils.myToast("旧密码不能大于20位")
            return
        }
        if (edtNewPwd.text.toString() == "") {
            Utils.myToast("密码不能为空")
            return
        }


        if (edtNewPwd.text.toString().length < 6) {
            Utils.myToast("密码不能少于6位")
            return
        }
        if (edtNewPwd.text.toString().length > 20) {
            Utils.myToast("密码不能大于20位")
            return
        }
        if (edtPwdAgain.text.toString() == "") {
            Utils.myToast("确认密码不能为空")
            return
        }

        if (edtPwdAgain.text.toString().length < 6) {
            Utils.myToast("确认密码不能少于6位")
            return
        }
        if (edtPwdAgain.text.toString().length > 20) {
            Utils.myToast("确认密码不能大于20位")
            return
        }


        // The new password and confirmation are compared only after both have passed the empty and
        // length checks, so a mismatch message is shown only for two well-formed entries.
        if (edtPwdAgain.text.toString() != edtNewPwd.text.toString()) {
            Utils.myToast("两次密码不一致!")
            return
        }

        updatePwd()
    }

    private fun updatePwd() {
        // The loading dialog stays up until one of the callbacks below dismisses it.
        showLoadingDialog(false, "加载中...")

        val params = UpdatePwdRequest()
        params.username = loginName
        params.oldpassword = edtPwd.text.toString()
        params.password = edtNewPwd.text.toString()
        params.confirmpassword = edtPwdAgain.text.toString()

        // Sends the request fields built above as the body of a PUT to updatePasswordUrl.
        http {
            url = ServiceUrl.updatePasswordUrl
            httpType = HttpType.PUT
            body = params.parameters

            success {
                // Both callbacks do nothing if the activity is already finishing, so the dialog
                // and toasts are not touched on a closing screen.
                if (!isFinishing) {
                    dismissLoadingDialog()

                    // The response text is parsed into UpdatePwdResult only for its message. The
                    // code then goes straight to the login screen without checking any other
                    // field.
                    val mData = Gson().fromJson(it, UpdatePwdResult::class.java)
                    Utils.myToast(mData.message)
                    loginPwd=""
                    startActivity(Intent(this@ModifyLoginPwdActivity, LoginActivity::class.java))
                    ActivityMgr.finishAll()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()

                    // Failures are passed to HttpUtil.errorLogic along with this activity.
                    HttpUtil.errorLogic(this@ModifyLoginPwdActivity, it)
                }
            }
        }
    }



}
