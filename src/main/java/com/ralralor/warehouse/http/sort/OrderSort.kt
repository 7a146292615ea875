/*
 * A page of OrderSortRecord entries plus total. records is null when absent.
 */
package com.ralralor.warehouse.http.sort

class OrderSort {
    var total: Int = 0
    var records: ArrayList<OrderSortRecord>? = null
}
