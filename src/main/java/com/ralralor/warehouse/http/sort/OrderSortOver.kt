/*
 * A page of OrderSortOverRecord entries plus total. records is null when absent.
 */
package com.ralralor.warehouse.http.sort

class OrderSortOver {
    var total: Int = 0
    var records: ArrayList<OrderSortOverRecord>? = null
}
