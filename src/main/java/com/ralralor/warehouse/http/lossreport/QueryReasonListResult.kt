/*
 * Response holding the loss-reason list, which stays null unless a result is set.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.DataResult

class QueryReasonListResult: DataResult() {
    var result: MutableList<Reason>? = null

}
