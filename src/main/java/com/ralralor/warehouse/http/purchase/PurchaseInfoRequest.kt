/*
 * Adds a purchase id to the base request's parameters when they are built.
 */
package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.BaseRequest

class PurchaseInfoRequest : BaseRequest() {

    var id = ""//id

    override fun getParameters(): Map<Any, Any> {
        val params = super.getParameters().toMutableMap()
        // Overwrites any "id" entry the base parameters already carry.
        params["id"] = id
        return params.toMap()
    }
}
