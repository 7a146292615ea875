/*
 * Response type with no fields beyond those inherited from DataResult.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.DataResult

class InventorySureResult : DataResult() {
}
