/*
 * Data holder for one goods line of a return order, with its count, money, previous stock and
 * return reason.
 */
package com.ralralor.warehouse.http.returngoods

import java.math.BigDecimal

class ReturnListRecordGoods {
    var id: String = ""
    var isPostpal: Int = 0
    var userId: String = ""
    var goodsId: String = ""
    var goodsName: String = ""
    var image: String = ""
    var unit: String = ""
    var shopId: String = ""
    var relationId: String = ""
    var returnReason: String = ""
    /**
     * BigDecimal amounts start at zero and are never null.
     */
    var goodsCount: BigDecimal = BigDecimal.ZERO
    var goodsMoney: BigDecimal = BigDecimal.ZERO
    var preStock: BigDecimal = BigDecimal.ZERO
}
