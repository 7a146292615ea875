/*
 * Request for assignment records filtered by arrival date, order status, batch and goods category.
 */
package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.BaseRequest

//查询备货和采购人员信息
class AssignListRequest :BaseRequest(){
    var arriveDate = ""     //到货时间
    var assignStatus = "2"  //下单状态
    var batchId = ""        //批次ID
    var goodsKindId = ""        //商品品类ID
    /**
     * goodsKindId is sent under the key categoryId, so the property name and the parameter name
     * differ.
     */
    override fun getParameters(): Map<Any, Any> =
        super.getParameters().toMutableMap().apply {
            put("arriveDate",arriveDate)
            put("assignStatus",assignStatus)
            put("batchId",batchId)
            put("categoryId",goodsKindId)
        }.toMap()
}
