/*
 * Builds the detail request's parameters by adding one id to the base parameters.
 */
package com.ralralor.warehouse.http.returngoods

import com.ralralor.warehouse.http.BaseRequest

class ReturnDetailRequest : BaseRequest() {
    var id: String = ""

    override fun getParameters(): Map<Any, Any> {
        return super.getParameters().toMutableMap().apply {
            // An empty id is still sent.
            put("id", id)
        }.toMap()
    }
}
