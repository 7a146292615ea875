/*
 * Builds the paged return-list query, always sending paging and checkStatus and adding startTime
 * and endTime only when checkStatus is 3.
 */
package com.ralralor.warehouse.http.returngoods

import com.ralralor.warehouse.http.BaseRequest

class ReturnListRequest : BaseRequest() {
    /**
     * By default the query asks for the first page of ten records.
     */
    var pageNo: Int = 1
    var pageSize: Int = 10
    var startTime: String = ""
    var endTime: String = ""
    /**
     * With the default of 4, the time range is left out unless the caller sets 3.
     */
    var checkStatus: Int = 4

    override fun getParameters(): Map<Any, Any> {
        return super.getParameters().toMutableMap().apply {
            put("pageNo", pageNo)
            put("pageSize", pageSize)
            put("checkStatus", checkStatus)
            // the time range is only sent for status 3
            if (checkStatus == 3) {
                // With status 3, empty start and end strings are still sent.
                put("startTime", startTime)
                put("endTime", endTime)
            }
        }.toMap()
    }
}
