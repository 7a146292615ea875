/*
 * Sends arriveDate and batchId on top of the base parameters; both default to empty strings, are
 * sent even when unset, and override same-named base keys.
 */
package com.ralralor.warehouse.http.store

import com.ralralor.warehouse.http.BaseRequest

class BatchOperRequest : BaseRequest() {
    var arriveDate = ""
    var batchId = ""

    override fun getParameters(): Map<Any, Any> {
        return super.getParameters()
            .entries
            .associate { it.key to it.value }
            .toMutableMap()
            .apply {
                put("arriveDate", arriveDate)
                put("batchId", batchId)
            }
            .toMap()
    }
}
