/*
 * Sends goods id, amount and loss reason id, all strings, merged over the base request parameters.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.BaseRequest

class AddShopCarRequest : BaseRequest() {
    var goodsId: String = ""
    /**
     * Kept as a string, so nothing here checks it is numeric.
     */
    var amount: String = ""
    var lossReasonId: String = ""

    override fun getParameters(): Map<Any, Any> =
            super.getParameters().plus(
                    mutableMapOf<Any, Any>().apply {
                        put("goodsId", goodsId)
                        put("amount", amount)
                        put("lossReasonId", lossReasonId)
                    })
}
