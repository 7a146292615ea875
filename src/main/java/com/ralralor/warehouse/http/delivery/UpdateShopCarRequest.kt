/*
 * Changes a cart entry's quantity by merging its id and the new count into the base parameters.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.BaseRequest

class UpdateShopCarRequest : BaseRequest() {

    //购物车id
    var id: String = ""

    //变更后的数量
    var deliveryCount: String = ""
    override fun getParameters(): Map<Any, Any> {
        return (super.getParameters().toMutableMap()).apply {
            this.put("id", id)
            // Sent as a String, unlike AddShopCarRequest's BigDecimal count.
            this.put("deliveryCount", deliveryCount)
        }.toMap()
    }

}
