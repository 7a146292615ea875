/*
 * Adds goodsId, deliveryCount and shopList to a mutable copy of the base parameters, so any
 * same-named base key is overwritten.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.BaseRequest
import java.math.BigDecimal

class AddShopCarRequest : BaseRequest() {
    //商品编号

    var goodsId: String = ""

    //送货数量
    var deliveryCount: BigDecimal = BigDecimal.ZERO

    //门店列表，用于选择多个门店，json
    var shopList: ArrayList<Store>?=null
    override fun getParameters(): Map<Any, Any> {
        return (super.getParameters().toMutableMap()).apply {
            this.put("goodsId", goodsId)
            this.put("deliveryCount", deliveryCount)
            // shopList must be set before this call, since a null list throws here.
            this.put("shopList", shopList!!)
        }.toMap()
    }

}
