/*
 * A page of GetStockRecord entries, the same type GetStock uses, plus total. records is null when
 * absent.
 */
package com.ralralor.warehouse.http.warehouse

class GetStockDiffer {
    var total: Int = 0
    var records: ArrayList<GetStockRecord>? = null
}
