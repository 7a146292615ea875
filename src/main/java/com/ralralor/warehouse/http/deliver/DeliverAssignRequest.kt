/*
 * Builds parameters that assign a member, given by id and name, to a list of orders.
 */
package com.ralralor.warehouse.http.deliver

import com.ralralor.warehouse.http.BaseRequest

class DeliverAssignRequest : BaseRequest() {
    var memberId = ""
    var memberName = ""
    var assignVoList: ArrayList<AssignVoList>? = null

    override fun getParameters(): Map<Any, Any> {

        var parameters = super.getParameters().toMutableMap()
        parameters.put("memberId", memberId)
        parameters.put("memberName", memberName)
        // Throws NullPointerException if assignVoList was never set, so callers must assign a list
        // first.
        parameters.put("assignVoList", assignVoList!!)

        return parameters.toMap()
    }
}
