/*
 * Response wrapping one inventory detail, or null when no detail is present.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.DataResult

class InventoryDetailResult : DataResult() {
    var result: InventoryDetail? = null
}
