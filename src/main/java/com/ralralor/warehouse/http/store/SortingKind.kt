/*
 * Groups SortingGoods under one kind; goodsList stays null until it is assigned.
 */
package com.ralralor.warehouse.http.store

class SortingKind {
    var kindId = ""
    var kind = ""
    var goodsList: ArrayList<SortingGoods>? = null
    var isGoodsMake = false
}
