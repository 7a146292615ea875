/*
 * Holds one page of goods as paging counters plus two goods lists, each nullable and null by
 * default.
 */
package com.ralralor.warehouse.http.goods

class GoodsKindList {
    var current:Int = 0
    var pages:Int = 0
    var records:ArrayList<Goods>? = null
    var shopKindList:ArrayList<Goods>? = null
    var size:Int = 0
    var total:Int = 0
}
