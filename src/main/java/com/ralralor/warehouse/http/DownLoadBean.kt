/*
 * Outcome of an apk download, handed to the downApk callback.
 */
package com.ralralor.warehouse.http

import java.io.File

class DownLoadBean {

    var status: String = ""     //下载的状态，fail失败，ok成功
    var apkFile: File? = null   //apk文件的路径，失败则为null
}
