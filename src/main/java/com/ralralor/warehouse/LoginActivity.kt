/*
 * Login screen that checks a phone number and password locally, posts them to the phone-login
 * endpoint and, on success, writes token, realName, userName, loginName and loginPwd before
 * opening MainNewActivity. initWidgets fills the fields from the saved login name and password,
 * setListener wires the back, login and eye buttons, and onWidgetsClick routes taps to login. The
 * saved password, and so the remember box's starting state, is written only after a successful
 * response. The agreement checkbox text is a span whose bracketed part opens WebViewActivity, and
 * that box must be ticked before any request is sent.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.graphics.Color
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.account.PhoneLoginRequest
import com.ralralor.warehouse.http.account.PhoneLoginResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.loginName
import com.ralralor.warehouse.utils.loginPwd
import com.ralralor.warehouse.utils.realName
import com.ralralor.warehouse.utils.token
import com.ralralor.warehouse.utils.userName
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

class LoginActivity : CfzBaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_login

    override fun initWidgets() {
        super.initWidgets()

        // The span built by setSpan only reacts to taps because LinkMovementMethod is set; the
        // transparent highlight stops the tapped text from getting a colored background.
        findViewById<CheckBox>(R.id.tvAgreement).text = setSpan()
        findViewById<CheckBox>(R.id.tvAgreement).highlightColor = Color.TRANSPARENT
        findViewById<CheckBox>(R.id.tvAgreement).movementMethod =  LinkMovementMethod.getInstance()

        findViewById<EditText>(R.id.edtPhone).setText(loginName)
        findViewById<EditText>(R.id.edtPwd).setText(loginPwd)
        // The remember box starts checked only when a non-empty password was saved by an earlier
        // successful login.
        findViewById<CheckBox>(R.id.boxPwd).isChecked = loginPwd != ""

        findViewById<EditText>(R.id.edtPhone).addTextChangedListener(Utils.textWatcher(findViewById<EditText>(R.id.edtPhone)))
        findViewById<EditText>(R.id.edtPwd).addTextChangedListener(Utils.textWatcher(findViewById<EditText>(R.id.edtPwd)))

    }

    override fun setListener() {
        super.setListener()
        click(findViewById(R.id.ivBack), findViewById(R.id.btnLogin))

        findViewById<ImageView>(R.id.ivPwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isHidden true means the field is currently masked, so this branch reveals the
                // text and shows the open-eye icon; the flag is flipped afterwards to match the
                // new state.
                if (isHidden) {
                    findViewById<ImageView>(R.id.ivPwd).setImageResource(R.mipmap.icon_eye_open)
                    findViewById<EditText>(R.id.edtPwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<ImageView>(R.id.ivPwd).setImageResource(R.mipmap.icon_eye_close)
                    findViewById<EditText>(R.id.edtPwd).transformationMethod = PasswordTransformationMethod.getInstance()
                }

                isHidden = !isHidden

                findViewById<EditText>(R.id.edtPwd).postInvalidate()
                //切换后将EditText光标置于末尾
                val charSequence = findViewById<EditText>(R.id.edtPwd).text
                if (charSequence is Spannable) {
                    Selection.setSelection(charSequence, charSequence.length)
                }

            }
        })
    }


    /**
     * 处理点击事件
     */
    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.btnLogin -> {
                Utils.hideSoftKeyboard(this)
                login()
            }
        }
    }

    /**
     * Starts true, matching a password field that masks its input by default; the eye click
     * handler reads and flips it.
     */
    var isHidden = true

    /**
     * Checks run in order and stop at the first failure with a toast, e.g. a 5-character password
     * passes both empty checks and stops at the minimum-length check; a 6 to 20 character password
     * with the agreement ticked reaches the request.
     */
    private fun login() {
        if (findViewById<EditText>(R.id.edtPhone).text.toString() == "")
            return Utils.myToast("账号不能为空")

        if (findViewById<EditText>(R.id.edtPwd).text.toString() == "")
            return Utils.myToast("密码不能为空")

        if (findViewById<EditText>(R.id.edtPwd).text.toString().length < 6)
            return Utils.myToast("密码不能少于6位")

        if (findViewById<EditText>(R.id.edtPwd).text.toString().length > 20)
            return Utils.myToast("密码不能大于20位")

        if (!findViewById<CheckBox>(R.id.tvAgreement).isChecked)
            return Utils.myToast("请阅读并同意星云仓用户协议及隐私政策")

        // The dialog is dismissed in both the success and fail callbacks, but only while the
        // activity is not finishing.
        showLoadingDialog(true, "加载中...")

        val request = PhoneLoginRequest()
        request.phone = findViewById<EditText>(R.id.edtPhone).text.toString()
        request.pwd = findViewById<EditText>(R.id.edtPwd).text.toString()
        request.type = 3

        http {
            url = ServiceUrl.phoneLoginUrl
            httpType = HttpType.POST
            body = request.getParameters()

            success {
                // The callback can arrive after the screen has been closed, so UI work and saved
                // state are skipped in that case.
                if (!isFinishing) {
                    dismissLoadingDialog()
                    val result = Gson().fromJson<PhoneLoginResult>(it, PhoneLoginResult::class.java)

                    Utils.myToast(result.message)

                    token = result.result!!.token
                    realName = result.result!!.userInfo!!.realname
                    userName = result.result!!.userInfo!!.id

                    loginName = findViewById<EditText>(R.id.edtPhone).text.toString()

                    // Saving an empty string when unchecked makes the remember box start unchecked
                    // next time, through the check in initWidgets.
                    if (findViewById<CheckBox>(R.id.boxPwd).isChecked)
                        loginPwd = findViewById<EditText>(R.id.edtPwd).text.toString()
                    else
                        loginPwd = ""

                    // Registers the user id as the push alias, with 1 as the sequence number
                    // passed to JPush.
                    JPushInterface.setAlias(this@LoginActivity, 1, result.result!!.userInfo!!.id)

                    Utils.hideSoftKeyboard(this@LoginActivity)

                    // Tells subscribed screens to refresh the shown user name before this screen
                    // is replaced.
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_USER_NAME, true))

                    startActivity(Intent(this@LoginActivity, MainNewActivity::class.java))
                    finish()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@LoginActivity, it)
                }
            }
        }
    }

    /**
     * 拦截返回键，两秒内连按两次当做是退出应用操作
     */
    var exitTime: Long = 0
    /**
     * Every key event returns true, so this activity reports all keys as handled; only back has
     * behavior here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                // exitTime starts at 0, so the first back press always shows the prompt. Example:
                // a press at 10000 ms stores 10000; a press at 11500 ms gives 1500, not over 2000,
                // and finishes the activity, while one at 12500 ms would prompt again.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Utils.myToast("再按一次退出程序")

                    exitTime = System.currentTimeMillis()
                } else {
                    finish()
                }
            }
            return true
        }
        return true
    }

    /**
     * Builds the agreement text with its bracketed title colored and tappable; a tap is forwarded
     * to the first listener in the list, which opens WebViewActivity with title and webUrl extras.
     */
    private fun setSpan(): SpannableString {

        val listener = ArrayList<View.OnClickListener>()
        listener.add(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@LoginActivity, WebViewActivity::class.java)
                intent.putExtra("title", "星云仓用户协议及隐私政策")
                intent.putExtra("webUrl", "https://api2.warehouse.example/company/contentInfo.do?action=10002")
                startActivity(intent)
            }
        })

        val str = " 登录即代表同意" + "《星云仓用户协议及隐私政策》"

        val span = SpannableString(str)

        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Leaves the color span as the only visual mark on the link, with no underline.
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                listener[0].onClick(widget)
            }
        }

        // Indices 8 to 22 cover the bracketed title: a leading space and seven characters come
        // first, and the whole string is 22 characters long, so the exclusive end is the string
        // end. Both spans use the same range so exactly the tappable text is colored.
        span.setSpan(clickableSpan, 8, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_main)), 8, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return span
    }

}
