/*
 * A page of LossReportListRecord entries plus total. records is null when absent.
 */
package com.ralralor.warehouse.http.lossreport

class LossReportList {
    var total: Int = 0
    var records: ArrayList<LossReportListRecord>? = null
}
