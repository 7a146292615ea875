/*
 * Purchase list response; result holds a nullable PurchaseList and is null by default.
 */
package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.DataResult

/**
 * 采购返回对象
 */
class PurchaseListResult : DataResult() {
    var result: PurchaseList? = null
}
