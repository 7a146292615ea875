/*
 * Purchase detail response; result stays null until it is set with a PurchaseListRecord.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.DataResult

/**
 * 采购详情返回对象
 */
class PurchaseDetailResult : DataResult() {
    var result: PurchaseListRecord? = null
}
