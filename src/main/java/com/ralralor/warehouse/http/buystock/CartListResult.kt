/*
 * Cart list response: a nullable list of cart goods plus a timestamp.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.DataResult

/**
 * 采购车返回对象
 */
class CartListResult : DataResult() {
    var result:ArrayList<CarGoods>? = null
    var timestamp: Long = 0L
}
