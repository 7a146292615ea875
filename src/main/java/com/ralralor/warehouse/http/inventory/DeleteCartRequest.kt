/*
 * Request that removes cart entries, sending the ids string exactly as set.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.BaseRequest

class DeleteCartRequest : BaseRequest() {
    var ids: String = ""

    /**
     * Adds ids on top of the base parameters, replacing any base entry with that key.
     */
    override fun getParameters(): Map<Any, Any> {
        val params = super.getParameters().toMutableMap()
        params["ids"] = ids
        return params.toMap()
    }
}
