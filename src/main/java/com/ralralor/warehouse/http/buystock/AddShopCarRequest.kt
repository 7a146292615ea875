/*
 * Builds the request for adding goods to the purchase cart: the base request's parameters plus
 * goodsId and purchaseCount, returned as a new map.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.BaseRequest
import java.math.BigDecimal

/**
 * 添加采购车请求对象
 */
class AddShopCarRequest :BaseRequest() {
    /**
     * 采购项
     */
    var goodsId = ""

    /**
     * 采购数量
     */
    var purchaseCount: BigDecimal = BigDecimal.ZERO

    override fun getParameters(): Map<Any, Any> {
        val map = super.getParameters().toMutableMap()
        map["goodsId"] = goodsId
        map["purchaseCount"] = purchaseCount
        return map.toMap()
    }

}
