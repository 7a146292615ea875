/*
 * Response for goods kinds; result defaults to null, so callers must check it.
 */
package com.ralralor.warehouse.http.goods

import com.ralralor.warehouse.http.DataResult

class GoodsKindsResult : DataResult() {
    val result: ArrayList<GoodsKind>? = null
}
