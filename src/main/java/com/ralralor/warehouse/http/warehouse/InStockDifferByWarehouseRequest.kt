/*
 * Request sending an id and difference lines under detailList.
 */
package com.ralralor.warehouse.http.warehouse

import com.ralralor.warehouse.http.BaseRequest

class InStockDifferByWarehouseRequest : BaseRequest() {
    var id = ""
    var goodsList = ArrayList<InStockDifferBean>()
    override fun getParameters(): Map<Any, Any> {
        // Copies inherited parameters, and these keys override any matching inherited keys.
        val m = super.getParameters().toMutableMap()
        m["id"] = id
        m["detailList"] = goodsList
        return m.toMap()
    }
}
