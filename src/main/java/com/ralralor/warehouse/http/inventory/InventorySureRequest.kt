/*
 * Request that merges an ids string and a remark into the base parameters; empty defaults are
 * still sent.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.BaseRequest

class InventorySureRequest : BaseRequest() {
    var ids: String = ""
    var remark: String = ""

    override fun getParameters(): Map<Any, Any> =
            super.getParameters().plus(
                    mutableMapOf<Any, Any>().apply {
                        put("ids", ids)
                        put("remark", remark)
                    })
}
