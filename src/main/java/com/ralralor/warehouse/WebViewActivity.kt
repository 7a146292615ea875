/*
 * Shows a web page inside the app: the launching intent supplies a header title and a URL, which
 * the WebView loads while the widgets are set up. The only click handled is the back icon, which
 * hides the soft keyboard and then closes the screen.
 */
package com.ralralor.warehouse

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.utils.Utils

/**
 *         链接
 *
 */
class WebViewActivity : CfzBaseActivity() {

    private var title: String = ""
    private var webUrl = ""

    /**
     * @Description 初始化标题
     */
    private fun initTitle() {
        click(findViewById<ImageView>(R.id.ivBack))
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title
    }

    /**
     * @Description 初始化组件
     */
    override fun initWidgets() {
        super.initWidgets()
        // Both extras are read before initTitle runs, because initTitle copies the title field
        // into the header; a missing extra becomes the text "null".
        title = intent.getStringExtra("title").toString()
        webUrl = intent.getStringExtra("webUrl").toString()
        initTitle()
        // The page loads as soon as the widgets are initialized, with no further checks on webUrl.
        findViewById<WebView>(R.id.wvView).loadUrl(webUrl)
    }

    /**
     * @Description 设置监听器
     */
    override fun setListener() {
        super.setListener()
    }

    /**
     * @Description 点击事件
     */
    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                Utils.hideSoftKeyboard(this)
                finish()
            }
        }
    }

    /**
     * @Description 获取数据
     */
    override fun initData() {
        super.initData()
    }

    /**
     * @Description 返回布局
     */
    override fun bindLayout(): Int {
        return R.layout.activity_webview
    }
}
