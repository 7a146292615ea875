/*
 * Holds two request helpers. errorLogic reacts to a FailureBean from the http layer, and appendUrl
 * builds a GET query string. errorLogic always shows the message as a toast, then sends the user
 * to LoginActivity for a few codes.
 */
package com.ralralor.warehouse.http

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import java.net.URLEncoder
import com.ralralor.warehouse.LoginActivity
import com.ralralor.warehouse.utils.setToken
import com.ralralor.warehouse.utils.Utils
import pers.victor.ext.ActivityMgr

object HttpUtil {

    @SuppressLint("ShowToast")
    fun errorLogic(mContext: Context, failureBean: FailureBean) {
        Utils.myToast(failureBean.msg)
        when(failureBean.errorCode){
            44444444 ->{
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                ActivityMgr.finishExcept(LoginActivity::class)
            }
            -1 -> {
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                ActivityMgr.finishExcept(LoginActivity::class)
            }

            501 ->{
                setToken("")
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                ActivityMgr.finishExcept(LoginActivity::class)}
            }
        }

    /**
     * Returns url unchanged for an empty map. Otherwise the first kept pair gets a '?' prefix and
     * each later pair gets '&'.
     */
    fun appendUrl(url: String, params: Map<*, *>): String {
        if (params.isEmpty()) {
            return url
        }
        var firstParam = true
        val sb = StringBuilder(url)
        for (key in params.keys) {
            // Pairs with a null key or value are skipped. Values are appended as their toString(),
            // URL-encoded, so {a=1, b=null, c=x&y} gives url?a=1&c=x%26y.
            if (key == null || params[key] == null) {
                continue
            }
            if (firstParam) {
                firstParam = false
                sb.append("?")
            } else {
                sb.append("&")
            }
            // URLEncoder writes spaces as '+', which this replace turns into %20. Keys are
            // appended without encoding.
            sb.append(key).append("=").append(URLEncoder.encode(params[key].toString(), "UTF-8").replace("+", "%20"))
        }
        return sb.toString()
    }
}
