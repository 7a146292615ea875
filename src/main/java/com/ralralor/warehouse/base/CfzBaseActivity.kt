/*
 * Base activity for the app's screens. It keeps the MyApp instance and tints the status bar with
 * the color from getStatusBarColor when widgets are initialised. It picks dark or light status-bar
 * icons from that color's luminance and offers a login check on the shared token.
 */
package com.ralralor.warehouse.base

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.ralralor.warehouse.MyApp
import com.ralralor.warehouse.R
import com.ralralor.warehouse.utils.token

abstract class CfzBaseActivity : BaseActivity() {

    var myApp: MyApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the field is already set during whatever the base
        // class does there.
        myApp = this.application as MyApp
        super.onCreate(savedInstanceState)
    }

    override fun initWidgets() {
        setStatusBar(getStatusBarColor())
    }

    //改变状态栏背景颜色
    fun changeStatusBarColor(color: Int) {
        setStatusBar(color)
    }

    //设置状态栏
    protected open fun setStatusBar(color: Int) {
        //6.0及以上设置状态栏颜色，浅色背景时使用深色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Bar-background drawing must be on and translucency cleared, otherwise the
            // statusBarColor set below is not shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = color
            // For example, white has luminance 1.0 and gets dark icons, while black has 0.0 and
            // keeps light icons; below API 23 nothing here runs.
            if (isLightColor(color)) {
                // Assigning replaces every other system UI flag on the decor view rather than
                // adding to it.
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility = 0
            }
        }
    }

    private fun isLightColor(color: Int): Boolean {
        return ColorUtils.calculateLuminance(color) >= 0.5
    }

    /**
     * Subclasses override this to change the color applied in initWidgets; the white default
     * yields dark icons.
     */
    open fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.white)
    }

    override fun initData() {
        super.initData()
    }

    override fun loadData() {
        super.loadData()
    }

    //是否已登录
    fun isLogin(): Boolean{
        // Both an empty token and the literal "login" count as logged out.
        return token!="" && token!="login"
    }

    override fun bindLayout(): Int {
        return 0
    }

    override fun onWidgetsClick(v: View) {
    }

    override fun setListener() {
    }
}
