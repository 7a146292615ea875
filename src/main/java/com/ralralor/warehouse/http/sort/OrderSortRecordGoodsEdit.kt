/*
 * Serializable goods line that keeps the entered sort count as the raw string editSortNum.
 */
package com.ralralor.warehouse.http.sort

import java.io.Serializable
import java.math.BigDecimal

class OrderSortRecordGoodsEdit : Serializable {
    var id: String = ""
    var image: String = ""
    var unit: String = ""
    var goodsName: String = ""
    var goodsNum: BigDecimal = BigDecimal.ZERO
    var editSortNum: String = ""
}
