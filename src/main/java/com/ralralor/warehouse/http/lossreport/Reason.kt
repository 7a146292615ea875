/*
 * One loss reason with a selection flag, where delflag starts at 1 and reasonIsChecked starts at
 * false.
 */
package com.ralralor.warehouse.http.lossreport

class Reason {
    /**
     * id
     */
    var id:String = ""

    var lossReason:String = ""

    var reasonIsChecked:Boolean = false

    var delflag:Int = 1
}
