/*
 * Requests a paged stock-difference query. getParameters adds pageNo and pageSize to a copy of the
 * base parameters.
 */
package com.ralralor.warehouse.http.warehouse

import com.ralralor.warehouse.http.BaseRequest

class GetStockDifferRequest : BaseRequest() {
    var pageNo: Int = 1
    var pageSize: Int = 10

    override fun getParameters(): Map<Any, Any> {
        return super.getParameters().toMutableMap().apply {
            put("pageNo", pageNo)
            put("pageSize", pageSize)
        }.toMap()
    }
}
