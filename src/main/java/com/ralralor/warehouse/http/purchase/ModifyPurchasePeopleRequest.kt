package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.BaseRequest

class ModifyPurchasePeopleRequest : BaseRequest(){
    var id = ""             //备货单ID
    var memberId = ""       //采购人ID
    var memberName = ""     //采购人
    override val parameters: Map<Any, Any>
        get() = super.parameters.toMutableMap().apply {
            put("id",id)
            put("memberId",memberId)
            put("memberName",memberName)
        }.toMap()

}
