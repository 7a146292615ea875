/*
 * A page of DeliveryListRecord entries plus total. records is null when absent.
 */
package com.ralralor.warehouse.http.delivery

class DeliveryList {
    var total: Int = 0
    var records: ArrayList<DeliveryListRecord>? = null
}
