/*
 * A page of DeliverListRecord entries plus total. records is null when absent.
 */
package com.ralralor.warehouse.http.deliver

class DeliverList {
    var total: Int = 0
    var records: ArrayList<DeliverListRecord>? = null
}
