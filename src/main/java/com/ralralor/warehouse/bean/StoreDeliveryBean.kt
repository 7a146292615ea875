/*
 * Pairs a store name with an integer count, starting empty and zero.
 */
package com.ralralor.warehouse.bean

class StoreDeliveryBean {
    var storeName : String = ""
    var storeNum  : Int    = 0
}
