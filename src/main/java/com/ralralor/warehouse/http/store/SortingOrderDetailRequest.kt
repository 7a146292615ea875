/*
 * Puts the order id into a mutable copy of the base request parameters and returns the result as a
 * read-only map.
 */
package com.ralralor.warehouse.http.store

import com.ralralor.warehouse.http.BaseRequest

class SortingOrderDetailRequest : BaseRequest() {
    var id = ""
    override fun getParameters(): Map<Any, Any> {
        val map = super.getParameters().toMutableMap()
        map["id"] = id
        return map.toMap()
    }
}
