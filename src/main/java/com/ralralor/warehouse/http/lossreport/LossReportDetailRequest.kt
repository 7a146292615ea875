/*
 * Request that adds a single orderId string to the base parameters, overriding any same key there.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.BaseRequest

class LossReportDetailRequest : BaseRequest() {
    var orderId = ""

    override fun getParameters(): Map<Any, Any> =
            super.getParameters().plus(
                    mutableMapOf<Any, Any>().apply {
                        put("orderId", orderId)
                    })
}
