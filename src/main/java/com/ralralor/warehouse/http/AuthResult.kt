/*
 * Turns the key/value map from a payment or authorization call into typed fields. The constructor
 * first copies resultStatus, result and memo. For a payment it then reads result as JSON from the
 * alipay_trade_app_pay_response object; otherwise it splits result on '&' and picks out the
 * alipay_open_id, auth_code and result_code pairs. A null map leaves every field null and orderid
 * empty.
 */
package com.ralralor.warehouse.http

import android.text.TextUtils
import org.json.JSONObject

/**
 * 授权
 */
class AuthResult(rawResult: Map<String, String>?, removeBrackets: Boolean, isPay: Boolean = false) {

    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set
    var alipayOpenId: String? = null
        private set
    var resultCode: String? = null
        private set
    var authCode: String? = null
        private set
    var orderid = ""        //设置一个变量来接收orderid并返回

    init {
        if (rawResult != null) {
        for (key in rawResult.keys) {
            when {
                TextUtils.equals(key, "resultStatus") -> resultStatus = rawResult[key]
                TextUtils.equals(key, "result") -> result = rawResult[key]
                TextUtils.equals(key, "memo") -> memo = rawResult[key]
            }
        }
        //支付
        if (isPay) {
            // result must be present and must be JSON holding this object with app_id, code and
            // out_trade_no, or this throws.
            val response = JSONObject(result!!).getJSONObject("alipay_trade_app_pay_response")
            alipayOpenId = response.getString("app_id")
            resultCode = response.getString("code")
            orderid = response.getString("out_trade_no")
        } else { //登录授权
            // For example, alipay_open_id="x"&auth_code="y" gives x and y when removeBrackets is
            // true; pairs with other prefixes are ignored.
            for (value in result!!.split("&")) {
                if (value.startsWith("alipay_open_id")) {
                    alipayOpenId = removeBrackets(getValue("alipay_open_id=", value), removeBrackets)
                    continue
                }
                if (value.startsWith("auth_code")) {
                    authCode = removeBrackets(getValue("auth_code=", value), removeBrackets)
                    continue
                }
                if (value.startsWith("result_code")) {
                    resultCode = removeBrackets(getValue("result_code=", value), removeBrackets)
                }
            }
        }
        }
    }

    private fun getValue(header: String, data: String): String {
        return data.substring(header.length, data.length)
    }

    /**
     * Strips at most one leading and one trailing double quote; empty input, or remove false,
     * returns the string unchanged.
     */
    private fun removeBrackets(str: String, remove: Boolean): String {
        var s = str
        if (!remove || TextUtils.isEmpty(s)) {
            return s
        }
        if (s.startsWith("\"")) {
            s = s.replaceFirst("\"".toRegex(), "")
        }
        if (s.endsWith("\"")) {
            s = s.substring(0, s.length - 1)
        }
        return s
    }
}
