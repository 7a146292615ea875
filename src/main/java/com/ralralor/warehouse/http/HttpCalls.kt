/*
 * Sends HTTP requests through one shared OkHttpClient, configured by an Http builder block passed
 * to http(). http() chooses a sender by method, and each sender builds a request with the
 * X-Access-Token header from getToken() and enqueues it, so everything after enqueue runs on
 * OkHttp callback threads. Each outcome goes to httpFailure or httpResponse, which pass a
 * FailureBean to the Http's fail callback or the JSON text to its success callback, always on the
 * main dispatcher. Success is decided by the JSON success field, not by the HTTP status.
 */
package com.ralralor.warehouse.http

import android.util.Log
import com.ralralor.warehouse.utils.getToken
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One client serves every call, so connections and threads are shared across requests.
 */
val client = OkHttpClient()
val JSON : MediaType? = "application/json".toMediaType()
/**
 * Runs the block on a new Http, then routes by httpType. A POST with no body but a filePath goes
 * out as a multipart upload; any other POST is sent as JSON.
 */
fun http(create:Http.() ->Unit){
    var http = Http().apply(create)
    when(http.httpType){
        HttpType.POST -> {
            if(http.body == null && http.filePath != null ){
                httpUpdateFile(http)
            }else{
                httpPost(http)
            }
        }
        HttpType.GET -> httpGet(http)
        HttpType.PUT -> httpPut(http)
        HttpType.DELETE -> httpDelete(http)
    }
}

fun httpPut(http: Http, tag: String=""){
    val body : RequestBody
    // A non-null body is serialized with Gson. Otherwise paramsBody is sent as its toString()
    // text, because body is null in that branch.
    if (http.body != null){
        val gson = Gson().toJson(http.body)
        Log.e("Http", "url:  ${http.url} Param22: $gson" )
        body = gson.toRequestBody(JSON)
    }else{
        val json = http.body ?: http.paramsBody
        Log.e("Http", "url:  ${http.url} Param: $json" )
        body = json.toString().toRequestBody(JSON)
    }

    val request = Request.Builder()
            .url(http.url)
            .header("X-Access-Token", getToken())
            .put(body)
            .tag(tag)
            .build()
    // enqueue returns at once; the callbacks run later on an OkHttp thread and pass the outcome to
    // the shared handlers.
    client.newCall(request).enqueue(object : Callback{
        override fun onFailure(call: Call, e: IOException) {
            httpFailure(e, http)
        }
        override fun onResponse(call: Call, response: Response) {
            httpResponse(response, http)

        }

    })}
fun httpDelete(http: Http, tag: String=""){
    val body : RequestBody
    // Same body choice as httpPut: Gson for body, and paramsBody's toString() otherwise.
    if (http.body != null){
        val gson = Gson().toJson(http.body)
        Log.e("Http", "url:  ${http.url} Param22: $gson" )
        body = gson.toRequestBody(JSON)
    }else{
        val json = http.body ?: http.paramsBody
        Log.e("Http", "url:  ${http.url} Param: $json" )
        body = json.toString().toRequestBody(JSON)
    }

    val request = Request.Builder()
            .url(http.url)
            .header("X-Access-Token", getToken())
            .delete(body)
            .tag(tag)
            .build()
    client.newCall(request).enqueue(object : Callback{
        override fun onFailure(call: Call, e: IOException) {
            httpFailure(e, http)
        }
        override fun onResponse(call: Call, response: Response) {
            httpResponse(response, http)

        }

    })}

fun httpPost(http: Http , tag: String=""){
    val body : RequestBody
    // Same body choice as httpPut and httpDelete.
    if (http.body != null){
        val gson = Gson().toJson(http.body)
        Log.e("Http", "url:  ${http.url} Param22: $gson" )
        body = gson.toRequestBody(JSON)
    }else{
        val json = http.body ?: http.paramsBody
        Log.e("Http", "url:  ${http.url} Param: $json" )
        body = json.toString().toRequestBody(JSON)
    }

    val request = Request.Builder()
            .url(http.url)
            .header("X-Access-Token", getToken())
            .post(body)
            .tag(tag)
            .build()
    client.newCall(request).enqueue(object : Callback{
        override fun onFailure(call: Call, e: IOException) {
            httpFailure(e, http)
        }
        override fun onResponse(call: Call, response: Response) {
            httpResponse(response, http)

        }

    })}


/**
 * GET sends no body, so body and paramsBody are ignored; any query parameters must already be in
 * url.
 */
private fun httpGet(http: Http, tag: String=""){
    Log.e("Http", "get: ${http.url}")
    val request = Request.Builder()
            .url(http.url)
            .header("X-Access-Token", getToken())
            .tag(tag)
            .build()
    client.newCall(request).enqueue(object : Callback{
        override fun onFailure(call: Call, e: IOException) {
            httpFailure(e, http)
        }
        override fun onResponse(call: Call, response: Response) {
            httpResponse(response, http)

        }

    })
}
/**
 * Uploads every existing file named in filePath as one multipart form. Each part uses
 * http.fileName as its field name and the file's own name as its filename. Unlike the other
 * senders, it sets no tag.
 */
private fun httpUpdateFile(http: Http){
    val path = http.filePath!!
    val contentType : MediaType? = "multipart/form-data".toMediaTypeOrNull()
    val requestBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
    //多文件上传
    Log.e("上传图片路径", path)
    // Paths are joined with '&', and empty pieces from leading, trailing or doubled separators are
    // dropped, so "/a/1.jpg&&/a/2.jpg&" yields two paths.
    val filePaths = path.split("&").filter{
        it.isNotEmpty()
    }

    filePaths.forEach {
        val file = File(it)
        Log.e("上传图片路径", it)
        // Paths that do not exist are skipped. If none exist, build() throws, because a multipart
        // body needs at least one part, and fail gets the message.
        if(file.exists()){
            val body = file.asRequestBody(contentType)
            // getFileName keeps the text after the last '/', so "/a/1.jpg" gives the part the
            // filename "1.jpg".
            requestBuilder.addFormDataPart(http.fileName , it.getFileName(), body)

        }
    }
    val formBody = try {
        requestBuilder
            .build()
    } catch (e: IllegalStateException) {
        // Reported with error code 0 on the main dispatcher, like every other callback; return
        // stops the request from being sent.
        GlobalScope.launch(Dispatchers.Main) { http.fail!!.invoke(initFailureBean(0, "图片不存在")) }
        return
    }

    val request = Request.Builder()
            .url(http.url)
            .post(formBody)
            .header("X-Access-Token", getToken())
            .build()

    client.newCall(request).enqueue(object : Callback{

        override fun onFailure(call: Call, e: IOException) {
            httpFailure(e, http)
        }

        override fun onResponse(call: Call, response: Response) {
            httpResponse(response, http)

        }
    })
}


/**
 * 请求失败回调
 */
private fun httpFailure(e: IOException, http: Http) {
    // Maps the exception text to a message. A DNS failure and connection or timeout failures get
    // fixed texts, any other exception keeps its own message, and a null message gets the default
    // text.
    var errorMsg = e.message ?: "网络连接失败，请查看网络或局域网"
    if(errorMsg.contains("No address associated with hostname")) errorMsg = "网络未连接"
    if(errorMsg.contains("failed to connect to")|| errorMsg.contains("timeout")|| errorMsg.contains("Failed to connect to")) errorMsg = "网络连接失败，请查看网络或局域网"
    GlobalScope.launch(Dispatchers.Main) {
        // Code -1 marks a transport failure; HttpUtil.errorLogic answers it by opening
        // LoginActivity.
        http.fail!!.invoke(initFailureBean(-1,errorMsg))
    }
}

/**
 * @param errorCode   错误码,errorCode等于-1位我们对okHttp返回的Failure做了统一特殊处理！
 * @param msgs 回调消息
 */
private fun initFailureBean(errorCode: Int, msgs: String): FailureBean {
    Log.e("fail", "fail: errorCode=$errorCode  errorMsg=${msgs}")
    val bean = FailureBean()
    bean.errorCode = errorCode
    bean.msg = msgs
    return bean
}
/**
 * 统一返回处理
 */
private fun httpResponse(response: Response, http: Http) {
    // The body is read to a string here, on the callback thread, before switching to main. A null
    // body becomes an empty string, which then fails the JSON check below.
    val date = response.body?.string() ?: ""
    val element = try {
        //下面这句是为了验证是否是Json字符串 方便统一处理错误提示，非Json字符串统一提示 网络异常
        //判断 只要能够转化成JSON即为合法数据
        JSONObject(date)
        date

    } catch (e: Exception) {
        " {\"code\":\"44444444\",\"message\":\"网络连接异常，请稍后再试\",\"success\":\"false\"}"
    }
    Log.e("返回数据", element)
    GlobalScope.launch(Dispatchers.Main) {
        val result = Gson().fromJson<DataResult>(element, DataResult::class.java)

        // Only the exact string "false" counts as failure; a missing or different success value
        // goes to the success callback.
        if(result.success == "false"){
            // The code arrives as a string and turns into the error code. "44444444" becomes
            // 44444444; a non-numeric code becomes 0, which only shows the message.
            http.fail!!.invoke(initFailureBean(result.code.toIntOrNull() ?: 0,result.message))
        }else{
            // success receives the whole JSON text rather than the parsed DataResult.
            http.success!!.invoke(element)
        }
    }
}

/**
 * 从文件路径获取文件名
 * @return 路径下文件
 * @throws IllegalArgumentException 文件路径传入错误时异常
 */
fun String.getFileName(): String {
    // "/sdcard/a.jpg" gives "a.jpg"; a path without '/' throws, and a path ending in '/' gives an
    // empty name.
    if (this.lastIndexOf("/") < 0) throw IllegalArgumentException("不是文件")
    return this.substring(this.lastIndexOf("/") + 1, this.length)
}
