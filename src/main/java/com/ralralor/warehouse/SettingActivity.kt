/*
 * Shows the settings screen and handles what its buttons do: the app's version name and the user's
 * real name are displayed, and clicks go to password change, feedback, an agreement web page, a
 * version check or logout. Logout calls the logout endpoint. Whether that call succeeds or fails,
 * it clears the token, opens the login screen and finishes the activities tracked by ActivityMgr.
 * The version check compares the server's edition with the versionCode stored in initWidgets. It
 * can then offer a dialog that downloads and installs a new package or ends the process.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpDownApk
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.account.LogoutRequest
import com.ralralor.warehouse.http.account.LogoutResult
import com.ralralor.warehouse.http.common.EditionRequest
import com.ralralor.warehouse.http.common.EditionResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.dialog.DownLoadDialog
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.getRealName
import com.ralralor.warehouse.utils.setToken
import com.google.gson.Gson
import kotlin.system.exitProcess
import pers.victor.ext.ActivityMgr

class SettingActivity : CfzBaseActivity() {
    override fun bindLayout(): Int=R.layout.activity_setting

    private  fun initTitle() {
        click(findViewById<ImageView>(R.id.ivBack))
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = "设置"
    }
    /**
     * Set from the installed package in initWidgets and read only by version(). If it were still
     * 0, any positive server edition would count as newer.
     */
    var versionCode:Int=0
    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        versionCode=HttpDownApk().getAppVersionCode(this)
        findViewById<TextView>(R.id.tvVision).text= HttpDownApk().getAppVersionName(this)
        findViewById<TextView>(R.id.tvRealName).text= getRealName()
    }
    /**
     * Each view passed to click is routed to onWidgetsClick by id. ivBack is registered separately
     * in initTitle.
     */
    override fun setListener() {
        super.setListener()
        click(findViewById<TextView>(R.id.tvModifyPwd))
        click(findViewById<LinearLayout>(R.id.llVersion))
        click(findViewById<LinearLayout>(R.id.llXieyi))
        click(findViewById<LinearLayout>(R.id.llFankui))
        click(findViewById<Button>(R.id.btnQuit))


    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when(v.id){
            R.id.ivBack->finish()
            R.id.tvModifyPwd->startActivity(Intent(this,ModifyLoginPwdActivity::class.java))
            R.id.llFankui->startActivity(Intent(this,FeedbackActivity::class.java))
            R.id.llVersion->version()
            R.id.llXieyi->{
                val intent=Intent(this,WebViewActivity::class.java)
                intent.putExtra("title","示例用户协议及隐私政策")
                intent.putExtra("webUrl", "https://api.example/company/contentInfo.do?action=10002")
                startActivity(intent)
            }
            R.id.btnQuit ->quitLogin()
        }
    }
    /**
     * Both callbacks clear the token and return to login, so the local session ends even when the
     * server call fails.
     */
    private fun quitLogin() {
        val request = LogoutRequest()
        http {
            url = ServiceUrl.logoutUrl
            httpType = HttpType.GET
            body = request.parameters
            success {
                // The callback runs after the request returns, so work is skipped if the activity
                // is already finishing by then.
                if (!isFinishing) {
                    val result = Gson().fromJson(it, LogoutResult::class.java)
                    Utils.myToast(result.message)
                    setToken("")
                    startActivity(Intent(this@SettingActivity, LoginActivity::class.java))
                    ActivityMgr.finishAll()
                    Log.e("退出", it)

                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@SettingActivity, it)
                    setToken("")
                    startActivity(Intent(this@SettingActivity, LoginActivity::class.java))
                    ActivityMgr.finishAll()
                }
            }

        }
    }
    private fun version(){
        val request= EditionRequest()
        // The edition request is sent with type 7 in its parameters.
        request.type=7
        http {
            url= HttpUtil.appendUrl(ServiceUrl.editionUrl,request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (!isFinishing) {
                    Log.e("版本信息", it)
                    val result = Gson().fromJson(it, EditionResult::class.java)
                    // An update is considered only when a result is present and its url is not
                    // empty. Otherwise nothing is shown.
                    if (result.result != null && result.result!!.url != "") {
                        val version = result.result!!
                        //版本号
                        val edition=version.edition
                        Log.e("版本号",edition+"------"+versionCode+"------")
                        // The edition must be a numeric string, because toInt throws otherwise.
                        // For example, installed 12 with server "13" opens the dialog, while
                        // server "12" shows the up-to-date toast.
                        if(versionCode<edition.toInt()){
                            //更新升级对话框
                             DownLoadDialog(this@SettingActivity, false, version.content) {
                               // "ok" starts the download of version.url, "close" terminates the
                               // whole process, and any other value does nothing.
                               when(it){
                                 "ok" -> {
                                     Log.e("ok", it)
                                     downloadApk(version.url)
                                 }
                                 "close" -> {
                                     exitProcess(0)
                                 }
                             }
                        }.show()
                        }else{
                            Utils.myToast("已是最新版本")
                        }

                    }
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@SettingActivity, it)
                }
            }

        }

    }
    /**
     * The callback's status decides the outcome. On "ok", apkFile is asserted non-null and passed
     * to the install screen. On "fail", only a toast appears, and other statuses are ignored.
     */
    fun downloadApk(url: String){
        HttpDownApk().downApk(url,this){
           when(it.status){
              "ok"->{
                  Utils.myToast("下载成功")
                  Utils.showInstallActivity(it.apkFile!!,this)
              }
             "fail"->{
                   Utils.myToast("下载失败,请稍后再试！")
             }
          }
        }
   }


}
