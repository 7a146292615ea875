/*
 * One page of inventory records, with paging counters and a nullable list of records.
 */
package com.ralralor.warehouse.http.inventory

class InventoryRecord {
    var total: Int = 0
    var size: Int = 0
    var current: Int = 0
    var pages: Int = 0
    var records: ArrayList<InventoryRecordInfo>? = null
}
