/*
 * Sends exactly the base request's parameters; the override copies the map and adds nothing to it.
 */
package com.ralralor.warehouse.http.common

import com.ralralor.warehouse.http.BaseRequest

class StoreListRequest : BaseRequest() {
    override fun getParameters(): Map<Any, Any> {

        var parameters = super.getParameters().toMutableMap()

        return parameters.toMap()
    }
}
