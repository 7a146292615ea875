/*
 * Sends a single ids string on top of the base parameters; per its comment, several ids are joined
 * by commas.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.BaseRequest

class AddStoreDeliveryRequest : BaseRequest() {
    //商品编号
//    ids：多个以逗号分隔

    var ids: String = ""
    override fun getParameters(): Map<Any, Any> {
        return (super.getParameters().toMutableMap()).apply {
            this.put("ids", ids)
        }.toMap()
    }

}
