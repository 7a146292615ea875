/*
 * Response for a list request, holding a nullable result and a timestamp that defaults to 0.
 */
package com.ralralor.warehouse.http.returngoods

import com.ralralor.warehouse.http.DataResult

class ReturnListResult : DataResult() {
    var result: ReturnList? = null
    var timestamp: Long = 0
}
