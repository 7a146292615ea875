/*
 * One goods line within an assignment record, with order and purchase status codes and quantities.
 */
package com.ralralor.warehouse.http.purchase

import java.math.BigDecimal

class AssignListRecordGoods{
    var assignStatus = 0    //下单状态
    var purchStatus = 0    //采购状态
    var id = ""
    var goodsId = ""
    var goodsName = ""
    var image = ""
    var unit  = ""
    /**
     * Quantities start at BigDecimal zero, so fractional amounts keep exact values.
     */
    var goodsNum :BigDecimal = BigDecimal.ZERO
    var makeNum :BigDecimal = BigDecimal.ZERO
    var allGoodsNum :BigDecimal = BigDecimal.ZERO
}
