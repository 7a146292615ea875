/*
 * Builds request parameters from the base request's map plus the id and the purchase count, both
 * sent as strings.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.BaseRequest

class UpdateShopCarRequest : BaseRequest() {
    var id = ""
    var purchaseCount = ""

    override fun getParameters(): Map<Any, Any> {
        var parameters = super.getParameters().toMutableMap()
        parameters.put("id", id)
        parameters.put("purchaseCount", purchaseCount)

        return parameters.toMap()
    }
}
