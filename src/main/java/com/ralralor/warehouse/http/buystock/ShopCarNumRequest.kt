package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.BaseRequest

/***
 *    获取购物车商品数量
 */
class ShopCarNumRequest : BaseRequest() {
}
