/*
 * Asks for one delivery note's detail by putting its id into a copy of the base parameters.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.BaseRequest

class QueryDeliveryDetailRequest : BaseRequest() {
    //送货单ID
    var id: String = ""


    override fun getParameters(): Map<Any, Any> {
        return (super.getParameters().toMutableMap()).apply {
            this.put("id", id)
        }.toMap()
    }

}
