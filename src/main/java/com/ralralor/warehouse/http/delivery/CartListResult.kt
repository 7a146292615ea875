/*
 * Cart list response holding the stores with their cart goods, plus a timestamp.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.DataResult

class CartListResult : DataResult() {
    var result: ArrayList<CarStore>? = null
    var timestamp: Long = 0
}
