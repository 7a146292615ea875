/*
 * Requests one purchase's details by adding its id to the base request's parameters, returned as a
 * new map.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.BaseRequest

/**
 * 采购详情请求对象
 */
class PurchaseDetailRequest : BaseRequest() {
    var id:String = ""

    override fun getParameters(): Map<Any, Any> {
        val map = super.getParameters().toMutableMap()
        map["id"] = id
        return map.toMap()
    }
}
