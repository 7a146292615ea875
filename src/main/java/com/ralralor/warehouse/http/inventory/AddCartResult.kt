/*
 * Response for adding to the cart; result holds the status code and starts at 0.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.DataResult

class AddCartResult : DataResult() {
    var result: Int = 0 // 状态码：-2为添加超过商品库存数，-3为添加商品重复
}
