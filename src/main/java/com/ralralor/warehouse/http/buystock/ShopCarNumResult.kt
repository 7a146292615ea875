/*
 * Response to the cart goods count request; result is an integer that defaults to 0.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.DataResult

/**
 * 购物车商品数量返回对象
 */
class ShopCarNumResult : DataResult() {
    var result:Int = 0
}
