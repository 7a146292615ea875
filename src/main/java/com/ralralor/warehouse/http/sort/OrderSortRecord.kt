/*
 * Holds one order for sorting as mutable properties with non-null defaults, so any field left
 * unset keeps an empty string, zero or one.
 */
package com.ralralor.warehouse.http.sort

import java.util.ArrayList

class OrderSortRecord{
    var purchaseTime: String = ""
    var arriveDate: String = ""
    var purchaseNum: String = ""
    var memberId: String = ""
    var memberName: String = ""
    var batchName: String = ""
    var sortingStatus: Int = 0
    var assignTime: String = ""
    var batchId: String = ""
    var goodsList: ArrayList<OrderSortRecordGoods>? = null
    var shopName: String = ""
    var id: String = ""
    var sortingAssignPerson: String = ""
    var sortingAssignOper: String=""
    var shopId: String = ""
    var type: Int = 1
    /**
     * This flag starts false and is not sent anywhere by the code here.
     */
    var orderChoice: Boolean=false
    var kindId:String=""
    var kind:String=""
    /**
     * This list is null by default, unlike the string fields, so callers must null-check it before
     * iterating.
     */
    var purchaseShopGoodsEntityList:ArrayList<OrderSortRecordGoods>?=null
}
