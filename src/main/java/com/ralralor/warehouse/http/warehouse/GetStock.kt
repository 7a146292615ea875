/*
 * A page of GetStockRecord entries plus total. records is null when absent.
 */
package com.ralralor.warehouse.http.warehouse

class GetStock {
    var total: Int = 0
    var records: ArrayList<GetStockRecord>? = null
}
