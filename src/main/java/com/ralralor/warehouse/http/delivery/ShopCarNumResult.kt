/*
 * Cart count response whose integer result defaults to zero.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.DataResult

class ShopCarNumResult : DataResult() {
    //购物车的数量
    var result: Int = 0
}
