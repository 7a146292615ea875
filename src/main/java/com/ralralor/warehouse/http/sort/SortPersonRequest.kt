/*
 * Builds request parameters from the base set plus ids, memberId and memberName; put overrides any
 * base entry with the same key, and empty strings are still sent.
 */
package com.ralralor.warehouse.http.sort

import com.ralralor.warehouse.http.BaseRequest

class SortPersonRequest : BaseRequest() {
    var ids = ""
    var memberId = ""
    var memberName = ""

    override fun getParameters(): Map<Any, Any> {
        return super.getParameters()
            .entries
            .associate { it.key to it.value }
            .toMutableMap()
            .apply {
                put("ids", ids)
                put("memberId", memberId)
                put("memberName", memberName)
            }
            .toMap()
    }
}
