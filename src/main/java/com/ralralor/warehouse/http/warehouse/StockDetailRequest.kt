/*
 * Detail request adding the record id to inherited parameters.
 */
package com.ralralor.warehouse.http.warehouse

import com.ralralor.warehouse.http.BaseRequest

/**
 *  单据详情 Request
 */
class StockDetailRequest : BaseRequest() {

    var id = ""

    override fun getParameters(): Map<Any, Any> {
        // Copy, add id, return read-only.
        val m = super.getParameters().toMutableMap()
        m["id"] = id
        return m.toMap()
    }
}
