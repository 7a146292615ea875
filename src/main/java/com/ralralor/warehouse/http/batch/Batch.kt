/*
 * Serializable batch record: status, assignStatus and sortingStatus start as "1", and the other
 * strings start empty.
 */
package com.ralralor.warehouse.http.batch

import java.io.Serializable

class Batch : Serializable {

    var sortingType: Int = 0
    var batchId: String = ""
    var batchName: String = ""
    var arriveDate: String = ""
    var arrive_hour: String = ""
    var status: String = "1"
    var assignStatus: String = "1"
    var sortingStatus: String="1"

}
