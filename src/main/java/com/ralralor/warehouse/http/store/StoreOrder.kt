/*
 * A page of ShopPurchaseListRecord entries plus total. records is null when absent.
 */
package com.ralralor.warehouse.http.store

class StoreOrder {
    var total: Int = 0
    var records: ArrayList<ShopPurchaseListRecord>? = null
}
