/*
 * Response wrapping one GetStock in result, null until set.
 */
package com.ralralor.warehouse.http.warehouse

import com.ralralor.warehouse.http.DataResult

class GetStockResult : DataResult() {
    var result : GetStock? = null
}
