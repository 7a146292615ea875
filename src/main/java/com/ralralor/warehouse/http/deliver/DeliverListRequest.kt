/*
 * Adds a delivery status filter and paging values to the base request's parameters.
 */
package com.ralralor.warehouse.http.deliver

import com.ralralor.warehouse.http.BaseRequest

class DeliverListRequest : BaseRequest() {
    var deliverStatus = 0
    /**
     * All three values default to 0 and are sent without any check.
     */
    var pageNo = 0
    var pageSize = 0

    override fun getParameters(): Map<Any, Any> {
        var parameters = super.getParameters().toMutableMap()

        parameters.put("deliverStatus", deliverStatus)
        parameters.put("pageNo", pageNo)
        parameters.put("pageSize", pageSize)

        return parameters.toMap()
    }
}
