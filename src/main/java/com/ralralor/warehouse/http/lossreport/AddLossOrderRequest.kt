/*
 * Request that merges cart ids and loss images, each one string, into the base parameters; same
 * keys override base ones.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.BaseRequest

class AddLossOrderRequest : BaseRequest() {
    var carIds: String = ""
    var lossImages: String = ""

    override fun getParameters(): Map<Any, Any> =
            super.getParameters().plus(
                    mutableMapOf<Any, Any>().apply {
                        put("carIds", carIds)
                        put("lossImages", lossImages)
                    })
}
