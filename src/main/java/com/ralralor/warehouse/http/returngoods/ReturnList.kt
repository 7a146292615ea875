/*
 * A page of ReturnListRecord entries plus total. records is null when absent.
 */
package com.ralralor.warehouse.http.returngoods

class ReturnList {
    var total: Int = 0
    var records: ArrayList<ReturnListRecord>? = null
}
