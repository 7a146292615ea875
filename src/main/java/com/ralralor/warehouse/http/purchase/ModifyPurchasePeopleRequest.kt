/*
 * Request that changes the purchaser of a single stock order, identified by id.
 */
package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.BaseRequest

class ModifyPurchasePeopleRequest : BaseRequest(){
    var id = ""             //备货单ID
    var memberId = ""       //采购人ID
    var memberName = ""     //采购人
    /**
     * Base parameters are copied first, so these three keys replace any base entries with the same
     * names.
     */
    override fun getParameters(): Map<Any, Any> =
        super.getParameters().toMutableMap().apply {
            put("id",id)
            put("memberId",memberId)
            put("memberName",memberName)
        }.toMap()

}
