/*
 * Groups one store's cart goods under its id and name; goodsChoice defaults to true.
 */
package com.ralralor.warehouse.http.delivery

class CarStore {
    //	门店id
    var shop_id: String = ""

    //门店名称
    var shop_name: String = ""

    //购物车的物品
    var cartList: ArrayList<CarGoods>? = null

    var goodsChoice: Boolean = true

}
