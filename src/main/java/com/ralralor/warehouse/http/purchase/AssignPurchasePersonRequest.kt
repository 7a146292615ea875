/*
 * Request that assigns one purchaser to several stock orders at once.
 */
package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.BaseRequest

//分配采购人员
class AssignPurchasePersonRequest : BaseRequest(){
    var memberId = ""   //采购人ID
    var memberName = "" //采购人
    /**
     * All the stock order IDs travel together in this one string.
     */
    var ids = ""        //备货单IDs
    override fun getParameters(): Map<Any, Any> =
        super.getParameters().toMutableMap().apply {
            put("memberId",memberId)
            put("memberName",memberName)
            put("ids",ids)
        }.toMap()
}
