/*
 * A page of purchase records plus total. records is null when absent.
 */
package com.ralralor.warehouse.http.buystock

class PurchaseList {
    var total: Int = 0
    var records: ArrayList<PurchaseListRecord>? = null
}
