package com.ralralor.warehouse.http.store

import com.ralralor.warehouse.http.DataResult

/**
 * Wraps a StoreOrder payload in result, which stays null until it is set.
 */
class StoreOrderResult : DataResult() {
    var result: StoreOrder? = null
}
