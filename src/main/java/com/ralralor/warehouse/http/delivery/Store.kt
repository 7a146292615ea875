/*
 * A store's id and name, sent as entries of AddShopCarRequest's shopList.
 */
package com.ralralor.warehouse.http.delivery

class Store {

    var id: String = ""

    var shopName: String = ""

}
