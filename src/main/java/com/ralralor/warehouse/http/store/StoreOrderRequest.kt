/*
 * Requests one page of store orders for a batchId and arriveDate. getParameters adds all four
 * fields to a copy of the base parameters, empty strings included.
 */
package com.ralralor.warehouse.http.store

import com.ralralor.warehouse.http.BaseRequest

class StoreOrderRequest : BaseRequest() {
    var pageNo: Int = 1
    var pageSize: Int = 10
    var batchId: String = ""
    var arriveDate: String = ""

    override fun getParameters(): Map<Any, Any> {
        return super.getParameters().toMutableMap().apply {
            put("pageNo", pageNo)
            put("pageSize", pageSize)
            put("batchId", batchId)
            put("arriveDate", arriveDate)
        }.toMap()
    }
}
