/*
 * Builds a paged purchase-list query. pageNo and pageSize default to 1 and 10 and are always sent
 * along with assignStatus. startTime and endTime are added only when assignStatus equals "2", so
 * with the default "1" only those three keys join the base parameters.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.BaseRequest

/**
 * 采购请求对象
 */
class PurchaseListRequest : BaseRequest() {
    var pageNo = 1

    var pageSize = 10

    /**
     * 指定状态：
     *         ALL.（1）
     *         ASSIGN.（2）
     */
    var assignStatus = "1"

    var startTime = ""

    var endTime = ""

    override fun getParameters(): Map<Any, Any> {
        val map = super.getParameters().toMutableMap()
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        map["assignStatus"] = assignStatus
        // 时间范围仅在已指定状态下提交
        if (assignStatus == "2") {
            map["startTime"] = startTime
            map["endTime"] = endTime
        }
        return map.toMap()
    }
}
