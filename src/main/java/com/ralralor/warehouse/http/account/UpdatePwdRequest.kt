/*
 * Password change request that sends each of its four string fields under a key of the same name,
 * merged over the base parameters.
 */
package com.ralralor.warehouse.http.account

import com.ralralor.warehouse.http.BaseRequest

class UpdatePwdRequest : BaseRequest() {

    var username: String = ""
    var oldpassword: String = ""
    var password: String = ""
    var confirmpassword: String = ""


    /**
     * Returns a read-only copy, so later field changes need a new call to show up.
     */
    override fun getParameters(): Map<Any, Any> {
        val map = super.getParameters().toMutableMap()

        map["username"] = username
        map["oldpassword"] = oldpassword
        map["password"] = password
        map["confirmpassword"] = confirmpassword

        return map.toMap()
    }
}
