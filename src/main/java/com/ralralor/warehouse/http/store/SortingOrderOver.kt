/*
 * Holds a sorting order's delivery record with two nullable goods lists, one grouped by kind and
 * one flat.
 */
package com.ralralor.warehouse.http.store

class SortingOrderOver {
    var sortingNo = ""
    var shopName = ""
    var purchaseTime = ""
    var arriveDate = ""
    var purchaseNum = ""
    var batchName = ""


    var deliverPerson = ""
    var deliverEndTime = ""
    var operName = ""
    var deliverOper = ""
    var deliverTime = ""
    var detailList : ArrayList<SortingKind> ? = null
    var detailEntityList: ArrayList<SortingGoods> ? = null
    /**
     * deliverStatus defaults to 0 and type defaults to 1.
     */
    var deliverStatus = 0
    var type :Int = 1
}
