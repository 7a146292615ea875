/*
 * Adds one detail id and its count to the base request parameters.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.BaseRequest

class UpdateCartRequest: BaseRequest() {
    var id = ""// 盘点详细ID
    /**
     * A string, so callers must format the number themselves.
     */
    var inventoryCount = ""// 盘点数量

    override fun getParameters(): Map<Any, Any> =
            super.getParameters().plus(
                    mutableMapOf<Any, Any>().apply {
                        put("id", id)
                        put("inventoryCount", inventoryCount)
                    })
}
