/*
 * Wraps a single nullable record, which stays null until a response fills it.
 */
package com.ralralor.warehouse.http.store

import com.ralralor.warehouse.http.DataResult

class ShopPurchaseDetailResult : DataResult() {
    var result: ShopPurchaseListRecord? = null
}
