/*
 * Downloads an apk with OkHttp while a non-cancellable horizontal progress dialog shows the bytes
 * received, and reads the installed app's version code and name. downApk shows the dialog and
 * enqueues a GET. In onResponse it streams the body into Storehouse.apk under the app's external
 * Pictures directory, overwriting any earlier file. An HTTP error status, an exception or a
 * network failure dismisses the dialog and posts a DownLoadBean to the callback on the main
 * dispatcher. That bean holds either status ok with the file, or status fail with null.
 */
package com.ralralor.warehouse.http

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class HttpDownApk {
    val client: OkHttpClient = OkHttpClient()

    val onUpDataVersionLinstener: OnUpDataVersionLinstener? = null


    fun downApk(url: String, mContext: Activity, callback: (DownLoadBean) -> Unit) {
        // The dialog is shown before the request is enqueued. It is dismissed either in the
        // finally block of onResponse or in onFailure, whichever OkHttp calls.
        var pb = ProgressDialog(mContext)
        pb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        pb.setMessage("正在下载....")
        pb.setCancelable(false)
        pb.show()
        val request = Request.Builder()
        request.url(url).get()
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                val buf = ByteArray(1024)
                var fos: FileOutputStream? = null
                val apkName = "Storehouse.apk"

                try {
                    // An error status such as 404 is a failed download, not the apk.
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    inputStream = response.body!!.byteStream()
                    // contentLength is -1 when the server sends no length, and this value becomes
                    // the dialog maximum below.
                    val total = response.body!!.contentLength()
                    Log.e("总进度", "---$total---")

                    // mkdir creates only the final directory, not any missing parents.
                    val file = File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.getAbsolutePath())
                    if (!file.exists()){
                        file.mkdir()
                    }
                    val apkFile = File(file, apkName)
                    Log.e("保存地址----",apkFile.getAbsolutePath())
                    var current = 0
                    pb.max = total.toInt()
                    if (inputStream != null) {
                        //不为空说明返回值可以下载的
                        Log.d("SettingPresenter", "onResponse: 不为空")

                        fos = FileOutputStream(apkFile)
                        var process = 0
                        // Each pass reads up to 1024 bytes, and read returns -1 at end of stream;
                        // a 2500-byte body may arrive as 1024, 1024 and 452, leaving current at
                        // 2500.
                        do {
                            process = inputStream.read(buf)
                            if (process == -1) {
                                break
                            }
                            fos.write(buf, 0, process)
                            current +=process
                            Log.e("下载中","---$current---")

                            pb.progress=current

                        } while (true)
                    }
                    // The file is flushed and closed before the callback is posted, so it is
                    // complete when the caller receives it. The close in finally then has no
                    // further effect.
                    fos!!.flush()

                    fos.close()
                    Log.e("下载","下载完成")
                    //处理进行更新等操作
                    GlobalScope.launch(Dispatchers.Main) {
                        var result = DownLoadBean()
                        result.status = "ok"
                        result.apkFile = apkFile
                        callback(result)
                    }

                } catch (e: Exception) {
                    // Every exception, including the HTTP status check above, ends here and
                    // reports fail.
                    Log.d("SettingPresenter", e.toString())
                    GlobalScope.launch(Dispatchers.Main) {
                        var result = DownLoadBean()
                        result.status = "fail"
                        result.apkFile = null
                        callback(result)
                    }
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close()
                        }
                    } catch (e: IOException) {
                        //关闭流的异常
                    }

                    try {
                        if (fos != null) {
                            fos.close()
                        }
                    } catch (e: IOException) {
                    }
                    // Runs whether the download succeeded or failed.
                    pb.dismiss()
                }

            }

            override fun onFailure(call: Call, e: IOException) {
                // Called for connection or I/O failures before any response, so no file is
                // written.
                println("————失败了$e")
                pb.dismiss()
                GlobalScope.launch(Dispatchers.Main) {
                    var result = DownLoadBean()
                    result.status = "fail"
                    result.apkFile = null
                    callback(result)
                }
            }
        })
    }


    /**
     * 获取移动设备本地版本号
     */
    fun getAppVersionCode(context: Context): Int {
        // Stays 0 if the package lookup throws.
        var versionCode = 0
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }

        return versionCode
    }

    /**
     * 获取移动设备本地版本名称
     */
    fun getAppVersionName(context: Context): String {
        var versionName: String? = null
        try {
            //获取软件版本名称，对应AndroidManifest.xml下android:versionName
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }
        // The caller gets an exception instead of null when the lookup failed or no versionName is
        // set.
        return versionName!!
    }

    //弹窗接口
    interface OnUpDataVersionLinstener {
        fun onUpVersion()
        fun onNoUpVersion()
    }

}
