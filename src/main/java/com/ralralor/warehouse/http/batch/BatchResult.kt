/*
 * Batch list response whose result stays null until a list is set.
 */
package com.ralralor.warehouse.http.batch

import com.ralralor.warehouse.http.DataResult

class BatchResult : DataResult() {
    var result: ArrayList<Batch>? = null
}
