/*
 * Result envelope whose payload stays null until something assigns it.
 */
package com.ralralor.warehouse.http.sort

import com.ralralor.warehouse.http.DataResult

class OrderSortResult : DataResult() {
    var result: OrderSort? = null
}
