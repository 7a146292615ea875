/*
 * Deletes cart entries by merging one ids string, comma-separated per its comment, into a copy of
 * the base parameters.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.BaseRequest

class DeleteShoppingCartRequest : BaseRequest() {
    //商品编号
//    ids：多个以逗号分隔

    var ids: String = ""
    override fun getParameters(): Map<Any, Any> {
        return (super.getParameters().toMutableMap()).apply {
            this.put("ids", ids)
        }.toMap()
    }

}
