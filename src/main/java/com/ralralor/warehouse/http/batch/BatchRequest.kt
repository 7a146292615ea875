/*
 * Batch query request that adds start and end times, as strings, to the base parameters.
 */
package com.ralralor.warehouse.http.batch

import com.ralralor.warehouse.http.BaseRequest

class BatchRequest : BaseRequest() {
    var startTime: String = ""
    var endTime: String = ""

    /**
     * Both keys are always put, so empty defaults are sent too.
     */
    override fun getParameters(): Map<Any, Any> {
        val map = super.getParameters().toMutableMap()

        map["startTime"] = startTime
        map["endTime"] = endTime

        return map.toMap()
    }
}
