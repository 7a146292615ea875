/*
 * Carries shop, paging and time-range fields and merges them into the base request's parameter
 * map.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.BaseRequest

class InventoryRecordRequest : BaseRequest() {
    var shopId: String = ""
    var pageNo: Int = 1
    var pageSize: Int = 10
    var startTime: String = ""
    var endTime: String = ""

    /**
     * On a key clash with the base map, these values win, because plus keeps right-hand entries.
     */
    override fun getParameters(): Map<Any, Any> =
            super.getParameters().plus(
                    mutableMapOf<Any, Any>().apply {
                        put("shopId", shopId)
                        put("pageNo", pageNo)
                        put("pageSize", pageSize)
                        put("startTime", startTime)
                        put("endTime", endTime)
                    })
}
