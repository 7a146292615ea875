/*
 * Builds the request that assigns a purchaser to a purchase order: the base parameters plus the
 * order id, purchaser id and purchaser name, each included even when empty.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.BaseRequest

/**
 * 指定采购人请求对象
 */
class PurchaseAssignRequest : BaseRequest() {
    /**
     * 采购单ID
     */
    var id:String = ""

    /**
     * 采购人员ID
     */
    var memberId:String = ""

    /**
     * 采购人员姓名
     */
    var memberName:String = ""

    override fun getParameters(): Map<Any, Any> {
        val map = super.getParameters().toMutableMap()
        map["id"] = id
        map["memberId"] = memberId
        map["memberName"] = memberName
        return map.toMap()
    }
}
