/*
 * Adds to DataResult a list of ShopCarList as result, plus a timestamp.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.DataResult

class ShopCarListResult : DataResult() {
    var result: ArrayList<ShopCarList>? = null
    var timestamp: Long = 0L
}
