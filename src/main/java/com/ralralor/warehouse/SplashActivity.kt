/*
 * Shows the launch screen: it first lets the window draw behind a transparent status bar, then
 * asks the server for the latest edition and compares it with the installed version code. If the
 * server reports a newer edition with a non-empty url, a dialog offers the update, and accepting
 * it runs downloadApk, which hands the finished file to the installer. Otherwise, after one
 * second, it opens LoginActivity when token is empty and MainNewActivity when it is not. A failed
 * request or an unsuccessful response always leads to the login screen.
 */
package com.ralralor.warehouse

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.dialog.DownLoadDialog
import com.ralralor.warehouse.http.DownLoadBean
import com.ralralor.warehouse.http.HttpDownApk
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.common.EditionRequest
import com.ralralor.warehouse.http.common.EditionResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.token
import com.google.gson.Gson

// app 启动屏 SplashActivity
class SplashActivity : CfzBaseActivity() {

    /**
     * Stays 0 until version() reads the installed code, and the success callback compares against
     * that value.
     */
    var versionCode = 0 // 版本号


    override fun bindLayout(): Int {
        return R.layout.activity_splash
    }

    override fun initWidgets() {
        super.initWidgets()
        // The window flags are set before the request starts, so the splash layout is already full
        // screen while the app waits for the reply.
        fullScreen(this)

        version() // 检测版本更新

    }

    /**
     * On API 21 and above, content is laid out under the status bar and the bar is made
     * transparent. On API 19–20 only the translucent-status flag is added. Below 19 nothing
     * changes.
     */
    private fun fullScreen(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                var decorView = activity.getWindow().getDecorView()
                // 应用全屏标志
                val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                decorView.setSystemUiVisibility(option)
                var window = activity.getWindow()
                // 状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.setStatusBarColor(Color.TRANSPARENT)
            } else {
                var window = activity.getWindow()
                val attributes = window.attributes
                val flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                attributes.flags = attributes.flags or flagTranslucentStatus
                window.setAttributes(attributes)
            }
        }
    }

    private fun version() {
        // Read before the request is sent, so the comparison in the success callback uses the code
        // of the installed package.
        versionCode = HttpDownApk().getAppVersionCode(this@SplashActivity)
        val editionRequest = EditionRequest()
        editionRequest.type = 7
        //版本更新地址

        http() {
            // The same parameters go both into the query string and into body, while the request
            // itself is a GET.
            url = HttpUtil.appendUrl(ServiceUrl.editionUrl, editionRequest.getParameters())
            httpType = HttpType.GET
            body = editionRequest.getParameters()
            success {
                // The reply can arrive after the activity has finished. In that case it is
                // ignored, so no second screen is started.
                if (!isFinishing) {
                    Log.e("版本信息", it)
                    val editionResult = Gson().fromJson(it, EditionResult::class.java)
                    // success is compared as the text "true". Any other value sends the user to
                    // login whatever the token is.
                    if (editionResult.success == "true") {
                        Log.e("版本号", editionResult.result!!.edition + "------" + versionCode + "------")
                        // An empty url means no update to download: the app goes on as when up to date.
                        if (editionResult.result!!.url != "" && versionCode < editionResult.result!!.edition.toInt()) {
                            //下载最新apk
                            val downLoadDialog = DownLoadDialog(this@SplashActivity, false, editionResult.result!!.content,//更新内容信息
                                    fun(callBack: String) {
                                        // Only "ok" and "close" are handled. "ok" starts the
                                        // download, "close" ends the whole process, and any other
                                        // string does nothing.
                                        when (callBack) {
                                            "ok" -> {
                                                Log.e("ok", callBack)
                                                downloadApk(editionResult.result!!.url)
                                            }
                                            "close" -> {
                                                System.exit(0) // 取消就关闭掉这个app
                                            }
                                        }
                                    })
                            // Reached when, for example, the installed code is 5 and the edition
                            // is "6". With "5" or "4" the delayed navigation below runs instead.
                            downLoadDialog.show()
                        } else {
                            Log.e("当前版本信息", "已是最新版本")
                            // The 1000 ms delay keeps the splash visible. finish() afterwards
                            // removes it from the back stack.
                            Handler().postDelayed(Runnable {
                                if (token == "") {
                                    startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                                    this@SplashActivity.finish()
                                } else {
                                    startActivity(Intent(this@SplashActivity, MainNewActivity::class.java))
                                    this@SplashActivity.finish()
                                }

                            }, 1000)
                        }

                    } else {
                        this@SplashActivity.startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                        this@SplashActivity.finish()
                    }
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@SplashActivity, it)
                    // errorLogic has already gone to the login screen for some codes; for the others the app goes there too.
                    if (!isFinishing) {
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                        this@SplashActivity.finish()
                    }
                }
            }
        }

    }

    /**
     * On "ok", the downloaded apkFile is expected to be non-null and is passed to the installer.
     * On "fail", only a toast is shown and the splash stays open with no navigation.
     */
    fun downloadApk(apkUrl: String) {
        HttpDownApk().downApk(apkUrl, this@SplashActivity,
                fun(callBack: DownLoadBean) {
                    when (callBack.status) {
                        "ok" -> {
                            Utils.myToast("下载成功")
                            Utils.showInstallActivity(callBack.apkFile!!, this@SplashActivity)
                        }
                        "fail" -> {
                            Utils.myToast("下载失败,请稍后再试！")

                        }
                    }

                })

    }

}
