/*
 * Requests one page of delivery records between startTime and endTime. getParameters copies the
 * base parameters and adds these four keys, replacing any with the same name.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.BaseRequest

class QueryDeliveryListRequest : BaseRequest() {
    var pageNo: Int = 1
    var pageSize: Int = 10
    var startTime: String = ""
    var endTime: String = ""

    override fun getParameters(): Map<Any, Any> {
        return super.getParameters().toMutableMap().apply {
            put("pageNo", pageNo)
            put("pageSize", pageSize)
            put("startTime", startTime)
            put("endTime", endTime)
        }.toMap()
    }
}
