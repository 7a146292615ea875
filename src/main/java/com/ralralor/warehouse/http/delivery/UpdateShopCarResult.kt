/*
 * Response to a cart quantity change, with no fields beyond DataResult.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.DataResult

class UpdateShopCarResult : DataResult() {
}
