/*
 * Response type with no fields beyond those DataResult defines.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.DataResult

class DelShopCarResult : DataResult() {
}
