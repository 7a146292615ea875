/*
 * Builds the parameters for a request that records a check outcome on a return order by adding its
 * three fields to the base parameters.
 */
package com.ralralor.warehouse.http.returngoods

import com.ralralor.warehouse.http.BaseRequest

class CheckReturnOrderRequest : BaseRequest() {
    var orderId: String = ""
    var checkStatus: Int = 0
    var checkRemark: String = ""

    override fun getParameters(): Map<Any, Any> {
        // The base map is copied before these keys are added, so a base key with the same name is
        // overwritten here.
        return super.getParameters().toMutableMap().apply {
            put("orderId", orderId)
            put("checkStatus", checkStatus)
            put("checkRemark", checkRemark)
        }.toMap()
    }
}
