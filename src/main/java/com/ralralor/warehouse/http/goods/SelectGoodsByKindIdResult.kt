/*
 * Response for a kind lookup; result holds a page of goods and defaults to null.
 */
package com.ralralor.warehouse.http.goods

import com.ralralor.warehouse.http.DataResult

class SelectGoodsByKindIdResult : DataResult() {
    val result: GoodsKindList? = null
}
