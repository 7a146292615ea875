/*
 * Describes one goods line that keeps goodsNum, sortNum and realNum as BigDecimal values starting
 * at zero, while allGoodsNum is a plain string.
 */
package com.ralralor.warehouse.http.sort

import java.math.BigDecimal

class OrderSortRecordGoods{
    var goodsNum: BigDecimal = BigDecimal.ZERO
    var allGoodsNum: String = ""
    var sortNum: BigDecimal = BigDecimal.ZERO
    var id: String = ""
    var purchaseId: String = ""
    var image: String = ""
    var unit: String = ""
    var goodsId: String = ""
    var goodsKindId: String = ""
    var isGoodsMake: Boolean = false
    var realNum: BigDecimal = BigDecimal.ZERO
    var goodsName: String = ""
}
