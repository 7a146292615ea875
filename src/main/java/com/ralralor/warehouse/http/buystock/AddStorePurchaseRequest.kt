/*
 * Builds the stock-preparation request by adding the ids string to the base request's parameters,
 * returned as a new map.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.BaseRequest

/**
 * 添加备货请求对象
 */
class AddStorePurchaseRequest :BaseRequest() {
    var ids = ""
    override fun getParameters(): Map<Any, Any> {
        val map = super.getParameters().toMutableMap()
        map["ids"] = ids
        return map.toMap()
    }
}
