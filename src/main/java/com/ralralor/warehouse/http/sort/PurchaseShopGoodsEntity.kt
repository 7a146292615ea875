/*
 * Sort submission entry that holds each quantity as a plain string.
 */
package com.ralralor.warehouse.http.sort

class PurchaseShopGoodsEntity{
    var sortNum:String = ""
    var goodsNum:String = ""
    var makeNum:String = ""
    var id:String = ""
    var value:String = ""
    var type:Int = 0
}
