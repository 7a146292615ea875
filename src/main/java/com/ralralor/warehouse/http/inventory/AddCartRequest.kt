/*
 * Request that adds one shop goods item to the cart with a counted quantity, sent as two
 * parameters.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.BaseRequest
import java.math.BigDecimal

class AddCartRequest : BaseRequest() {
    var shopGoodsId = ""
    var inventoryCount: BigDecimal = BigDecimal.ZERO

    /**
     * Copies the base parameters into a mutable map and adds both fields, replacing any base entry
     * with the same key, then returns a read-only copy.
     */
    override fun getParameters(): Map<Any, Any> {
        val params = super.getParameters().toMutableMap()
        params["shopGoodsId"] = shopGoodsId
        params["inventoryCount"] = inventoryCount
        return params.toMap()
    }
}
