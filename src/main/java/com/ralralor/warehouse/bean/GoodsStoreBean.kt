/*
 * Pairs a store name with a goods count, starting empty and zero.
 */
package com.ralralor.warehouse.bean

class GoodsStoreBean {
    var storeName = ""
    var goodsNum = 0
}
