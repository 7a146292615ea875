/*
 * Detail response with one GetStockRecord in result, null until set.
 */
package com.ralralor.warehouse.http.warehouse

import com.ralralor.warehouse.http.DataResult

class StockDetailResult : DataResult() {
    var result : GetStockRecord? = null
}
