/*
 * Builds the paging query for loss and stocktake records by adding page, shop and status keys to
 * the map BaseRequest supplies.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.BaseRequest

class LossReportListRequest: BaseRequest() {
    var pageNo: Int = 1
    var pageSize: Int = 10
    var startTime: String = ""
    var endTime: String = ""
    //店铺id
    var shopId: String = ""
    /*
    状态 :0 待入库,2 待盘点列表,3 盘点损耗记录,4 损耗记录
     */
    var  checkStatus:Int = 4

    override  fun getParameters(): Map<Any, Any> {
        // Copying into a mutable map lets these keys sit on top of the base ones, and any base key
        // with the same name is overwritten.
        val map = super.getParameters().toMutableMap()
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        map["shopId"] = shopId
        map["checkStatus"] = checkStatus
        // 时间范围只在状态 3 时传
        if (checkStatus == 3){
            // With the default checkStatus of 4 these keys are never sent, so startTime and
            // endTime only take effect when the status is 3.
            map["startTime"] = startTime
            map["endTime"] = endTime
        }

        return map.toMap()
    }
}
