package com.ralralor.warehouse.http.store

import com.ralralor.warehouse.http.DataResult

/**
 * Wraps a SortingSort payload in result, which stays null until it is set.
 */
class SortingSortDetailResult : DataResult() {
    var result: SortingSort? = null
}
