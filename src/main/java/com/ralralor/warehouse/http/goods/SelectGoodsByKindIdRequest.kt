/*
 * Requests goods of one kind, selected by id and paged. The three fields are added to a copy of
 * the base parameters.
 */
package com.ralralor.warehouse.http.goods

import com.ralralor.warehouse.http.BaseRequest

class SelectGoodsByKindIdRequest : BaseRequest() {
    var id: String = ""
    var pageNo: Int = 1
    var pageSize: Int = 10

    override fun getParameters(): Map<Any, Any> {
        return super.getParameters().toMutableMap().apply {
            put("id", id)
            put("pageNo", pageNo)
            put("pageSize", pageSize)
        }.toMap()
    }
}
