/*
 * Adds an integer type, which is 7 unless changed, to the base request's parameters before they
 * are sent.
 */
package com.ralralor.warehouse.http.common

import com.ralralor.warehouse.http.BaseRequest

class EditionRequest : BaseRequest() {
    var type = 7
    override fun getParameters(): Map<Any, Any> {
        var parameters = super.getParameters().toMutableMap()
        parameters.put("type", type)
        return parameters.toMap()
    }
}
