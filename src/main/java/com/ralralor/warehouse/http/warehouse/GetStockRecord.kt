/*
 * Mutable stock record with header fields, BigDecimal totals and an optional list of
 * GetStockRecordGoods lines.
 */
package com.ralralor.warehouse.http.warehouse

import java.math.BigDecimal

class GetStockRecord {
    var isDiffer = 0
    var id = ""
    var warehouseNum = ""
    var purchaseTime = ""
    var createTime = ""
    var instockTime = ""
    var instockName = ""
    var memberId = ""
    var memberName = ""
    var batchId = ""
    var batchName = ""
    var status = ""
    var purchStatus = ""
    /**
     * Null by default, unlike the other fields, so readers must check it before iterating.
     */
    var goodsList : ArrayList<GetStockRecordGoods>? = null
    var remark = ""
    var storageStatus = 1
    var realMoney = BigDecimal.ZERO
    var totalMoney = BigDecimal.ZERO
    var orderType = "shop_order"
}
