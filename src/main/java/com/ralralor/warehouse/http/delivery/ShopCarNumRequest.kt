/*
 * Cart count request with no parameters beyond those of BaseRequest.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.BaseRequest

class ShopCarNumRequest : BaseRequest() {
}
