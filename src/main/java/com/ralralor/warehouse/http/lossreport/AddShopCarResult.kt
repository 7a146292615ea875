/*
 * Response type adding one integer result field that defaults to zero.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.DataResult

class AddShopCarResult: DataResult() {
    var result: Int = 0
}
