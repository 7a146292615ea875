/*
 * One edited loss line: integer id, decimal count and reason id.
 */
package com.ralralor.warehouse.http.lossreport

import java.math.BigDecimal

class LossGoods {
    var id: Int = 0
    var goodsCount: BigDecimal = BigDecimal.ZERO
    var lossReasonId: String = ""
}
