/*
 * Response type adding a nullable InventoryRecord payload and a timestamp.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.DataResult

class InventoryRecordResult : DataResult() {
    var result: InventoryRecord? = null
    var timestamp: Long = 0// 时间戳
}
