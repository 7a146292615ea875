/*
 * Wraps one PurchaseInfo in a DataResult; result stays null until it is assigned.
 */
package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.DataResult

class PurchaseInfoResult : DataResult() {

    var result: PurchaseInfo? = null

}
