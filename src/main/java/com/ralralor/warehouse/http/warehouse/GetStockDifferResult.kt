/*
 * Response holding one GetStockDiffer in result, null until set.
 */
package com.ralralor.warehouse.http.warehouse

import com.ralralor.warehouse.http.DataResult

class GetStockDifferResult : DataResult() {
    var result : GetStockDiffer? = null
}
