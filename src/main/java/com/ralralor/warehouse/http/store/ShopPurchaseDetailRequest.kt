/*
 * Adds id and type to the base parameters; type goes into the map as an Int, not a string, and
 * defaults to 0.
 */
package com.ralralor.warehouse.http.store

import com.ralralor.warehouse.http.BaseRequest

class ShopPurchaseDetailRequest : BaseRequest() {
    var type = 0
    var id = ""

    override fun getParameters(): Map<Any, Any> {
        return super.getParameters()
            .entries
            .associate { it.key to it.value }
            .toMutableMap()
            .apply {
                put("id", id)
                put("type", type)
            }
            .toMap()
    }
}
