/*
 * Response type adding a nullable LossReportListRecord as its result.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.DataResult

class LossReportDetailResult : DataResult() {
    var result: LossReportListRecord? = null
}
