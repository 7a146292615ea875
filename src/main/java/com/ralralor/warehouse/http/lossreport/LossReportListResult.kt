/*
 * Response carrying one page as a nullable LossReportList plus a Long timestamp that defaults to
 * 0.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.DataResult

class LossReportListResult: DataResult() {
    var result: LossReportList? = null
    var timestamp: Long = 0

}
