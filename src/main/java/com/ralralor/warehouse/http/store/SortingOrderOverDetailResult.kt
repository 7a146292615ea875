package com.ralralor.warehouse.http.store

import com.ralralor.warehouse.http.DataResult

/**
 * Wraps a SortingOrderOver payload in result, which stays null until it is set.
 */
class SortingOrderOverDetailResult : DataResult() {
    var result: SortingOrderOver? = null
}
