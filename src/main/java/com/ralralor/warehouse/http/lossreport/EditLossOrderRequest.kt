/*
 * Sends an order id, its edited detail lines and images merged over the base parameters.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.BaseRequest

class EditLossOrderRequest : BaseRequest() {
    var id: String = ""// 报损单ID
    var detailList: ArrayList<LossGoods> = ArrayList()
    var lossImages = ""// 损报截图

    override fun getParameters(): Map<Any, Any> =
            super.getParameters().plus(
                    mutableMapOf<Any, Any>().apply {
                        put("id", id)
                        // Put as the list itself, unlike the other string values in this map.
                        put("detailList", detailList)
                        put("lossImages", lossImages)
                    })
}
