/*
 * Response for adding to the cart, carrying an integer result.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.DataResult

class AddShopCarResult : DataResult() {
    var result:Int=0
}
