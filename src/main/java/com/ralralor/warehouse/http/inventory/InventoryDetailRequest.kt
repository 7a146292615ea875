/*
 * Request for one inventory record's detail, chosen by an id held as a string.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.BaseRequest

class InventoryDetailRequest : BaseRequest() {
    var id: String = ""

    /**
     * Adds id on top of the base parameters and returns a read-only copy.
     */
    override fun getParameters(): Map<Any, Any> {
        val params = super.getParameters().toMutableMap()
        params["id"] = id
        return params.toMap()
    }
}
