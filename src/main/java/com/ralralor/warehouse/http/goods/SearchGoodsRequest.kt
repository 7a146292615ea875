/*
 * Searches goods by name, one page at a time. getParameters adds goodsName, pageNo and pageSize to
 * a copy of the base parameters.
 */
package com.ralralor.warehouse.http.goods

import com.ralralor.warehouse.http.BaseRequest

class SearchGoodsRequest : BaseRequest() {
    var goodsName: String = ""
    var pageNo: Int = 1
    var pageSize: Int = 10

    override fun getParameters(): Map<Any, Any> {
        return super.getParameters().toMutableMap().apply {
            put("goodsName", goodsName)
            put("pageNo", pageNo)
            put("pageSize", pageSize)
        }.toMap()
    }
}
