package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.DataResult

/**
 * 指定采购人返回对象
 */
class PurchaseAssignResult : DataResult() {
}
