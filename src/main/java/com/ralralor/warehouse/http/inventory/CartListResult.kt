/*
 * Response with a nullable list of cart entries and a timestamp that starts at 0.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.DataResult

class CartListResult : DataResult() {
    // 对象集合
    var result: ArrayList<CartList>? = null
    var timestamp: Long = 0L
}
