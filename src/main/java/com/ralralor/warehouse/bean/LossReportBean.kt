/*
 * Loss report line: goods identity and unit, BigDecimal stock, price and quantity starting at
 * zero, plus reason id, reason text and relation id.
 */
package com.ralralor.warehouse.bean

import java.math.BigDecimal

class LossReportBean {
    var goodsId = ""
    var goodsImage = ""
    var goodsName      = ""
    var goodsUnit      = ""
    var goodsStock: BigDecimal  = BigDecimal.ZERO
    var goodsPrice: BigDecimal   = BigDecimal.ZERO
    var goodsNum: BigDecimal   = BigDecimal.ZERO
    var reasonId        = ""
    var reasonInfo   = ""
    var relationId  = ""
}
