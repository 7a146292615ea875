/*
 * Response to adding goods to the cart; result is an integer that defaults to 0.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.DataResult

/**
 * 添加采购车返回对象
 */
class AddShopCarResult : DataResult() {
    var result:Int = 0
}
