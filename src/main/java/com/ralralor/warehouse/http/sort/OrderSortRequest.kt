/*
 * Builds the query for a paged list by copying the base parameters and then adding filters and
 * paging, with pageNo starting at 1 and pageSize at 10.
 */
package com.ralralor.warehouse.http.sort

import com.ralralor.warehouse.http.BaseRequest

class OrderSortRequest : BaseRequest() {
    var arriveDate: String = ""
    var shopId: String = ""
    var batchId: String = ""
    var sortingStatus: String = ""

    var pageNo: Int = 1
    var pageSize: Int = 10
    var goodsKindId: String = ""

    override fun getParameters(): Map<Any, Any> {
        // 手动将父类的参数取出来，加上自己的参数，再返回
        return mutableMapOf<Any, Any>()
            .apply { putAll(super.getParameters()) }
            .apply {
                put("batchId", batchId)
                put("arriveDate", arriveDate)
                put("pageNo", pageNo)
                put("pageSize", pageSize)
                put("goodsKindId", goodsKindId)
                put("sortingStatus", sortingStatus)
                // shopId is sent only when it is not empty, while the other filters are always
                // sent, even as empty strings.
                if (shopId != "")

                    put("shopId", shopId)
            }
            .toMap()
    }
}
