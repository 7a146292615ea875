/*
 * Phone login request that sends the phone as "username", the password and a type code, all merged
 * over the base parameters.
 */
package com.ralralor.warehouse.http.account

import com.ralralor.warehouse.http.BaseRequest

class PhoneLoginRequest : BaseRequest() {

    var phone: String = ""

    var pwd: String = ""

    var type: Int = 3


    /**
     * Later keys replace any base entries with the same name.
     */
    override fun getParameters(): Map<Any, Any> {
        val map = super.getParameters().toMutableMap()

        map["username"] = phone
        map["password"] = pwd
        map["type"] = type


        return map.toMap()
    }

}
