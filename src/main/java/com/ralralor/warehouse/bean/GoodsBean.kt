/*
 * Goods row with a selection flag, BigDecimal price and total starting at zero, a unit defaulting
 * to 斤, and integer sort, purchase and warehouse counts.
 */
package com.ralralor.warehouse.bean

import java.math.BigDecimal

class GoodsBean {
    var goodsChoice : Boolean = false
    var goodsId     : String = ""
    var goodsName   : String = ""
    var goodsImg    : String = ""
    var goodsPrice  : BigDecimal = BigDecimal.ZERO
    var goodsUnit   : String = "斤"
    var goodsFrom   : String = ""
    var goodsTotal  : BigDecimal = BigDecimal.ZERO
    var goodsSortNum    : Int = 0
    var goodsPurchaseNum     : Int = 0
    var goodsWarehouseNum    : Int = 0
}
