/*
 * Holds one sorting record as mutable properties that default to empty strings, zero or one.
 */
package com.ralralor.warehouse.http.sort

import java.util.ArrayList

class OrderSortOverRecord{
    var arriveDate:String = ""
    var sortingNo:String = ""
    var memberName:String = ""
    var id:String = ""
    var type:Int = 1
    var shopName:String = ""
    var memberId:String = ""
    var purchaseNum:String = ""
    var shopId:String = ""
    var batchId:String = ""
    var batchName:String = ""
    var sortingUserName:String = ""
    var sortingStatus:Int = 0
    var purchaseTime:String = ""
    /**
     * Both goods lists default to null, so readers must handle a missing list as well as an empty
     * one.
     */
    var goodsList:ArrayList<OrderSortRecordGoods>? = null
    var detailEntityList: ArrayList<OrderSortRecordGoods>? = null
}
