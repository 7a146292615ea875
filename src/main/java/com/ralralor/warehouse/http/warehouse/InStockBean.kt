/*
 * Pairs a GetStockRecord with a flag, false by default.
 */
package com.ralralor.warehouse.http.warehouse

class InStockBean{
    var getStockRecord : GetStockRecord? = null

    var isInStockOk = false
}
