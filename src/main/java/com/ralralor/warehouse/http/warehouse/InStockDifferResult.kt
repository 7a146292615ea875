/*
 * Response type adding nothing to DataResult, so only inherited fields apply.
 */
package com.ralralor.warehouse.http.warehouse

import com.ralralor.warehouse.http.DataResult

class InStockDifferResult : DataResult() {

}
