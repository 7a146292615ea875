/*
 * Request that sends only a carIds string, merged over the base parameters, where it overrides any
 * same key.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.BaseRequest

class DelShopCarRequest : BaseRequest() {
    var carIds: String = ""

    override fun getParameters(): Map<Any, Any> =
            super.getParameters().plus(
                    mutableMapOf<Any, Any>().apply {
                        put("carIds", carIds)
                    })
}
