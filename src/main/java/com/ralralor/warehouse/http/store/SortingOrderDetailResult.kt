package com.ralralor.warehouse.http.store

import com.ralralor.warehouse.http.DataResult

/**
 * Wraps a SortingOrder payload in result, which stays null until it is set.
 */
class SortingOrderDetailResult : DataResult() {
    var result: SortingOrder? = null
}
