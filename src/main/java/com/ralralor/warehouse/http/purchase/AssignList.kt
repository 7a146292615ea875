/*
 * A page of AssignListRecord entries plus total. records is null when absent.
 */
package com.ralralor.warehouse.http.purchase

class AssignList {
    var total: Int = 0
    var records: ArrayList<AssignListRecord>? = null
}
