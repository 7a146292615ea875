/*
 * Builds the cart-deletion request: the base parameters plus the ids string, which is included
 * even when empty.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.BaseRequest

/**
 * 删除采购车请求对象
 */
class DeleteShoppingCartRequest :BaseRequest() {
    var ids: String = ""
    override fun getParameters(): Map<Any, Any> {
        val map = super.getParameters().toMutableMap()
        map["ids"] = ids
        return map.toMap()
    }
}
