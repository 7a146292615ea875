/*
 * Sends an id and difference lines under the goodsList key.
 */
package com.ralralor.warehouse.http.warehouse

import com.ralralor.warehouse.http.BaseRequest

class InStockDifferRequest : BaseRequest() {
    var id = ""
    var goodsList = ArrayList<InStockDifferBean>()
    override fun getParameters(): Map<Any, Any> {
        // Inherited keys come first, then id and goodsList overwrite duplicates.
        val m = super.getParameters().toMutableMap()
        m["id"] = id
        m["goodsList"] = goodsList
        return m.toMap()
    }
}
