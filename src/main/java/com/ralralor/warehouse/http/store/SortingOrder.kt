/*
 * Carries a sorting order's header fields and three goods lists: picked goods, pending goods, and
 * goods grouped by kind.
 */
package com.ralralor.warehouse.http.store

class SortingOrder {
    var id = ""
    var purchaseNum = ""
    var memberName = ""
    var purchaseTime = ""
    var batchId = ""
    var batchName = ""
    var arriveDate = ""     //到货时间
    var shopName = ""
    var sortingAssignPerson = ""    //配货负责人
    var sortingAssignOper = ""      //配货经办人
    /**
     * All three lists start as null, so callers must check them before iterating.
     */
    var alreadyGoodList: ArrayList<SortingGoods>? = null     //已经拣货的
    var pendingGoodList: ArrayList<SortingGoods>? = null     //待拣货的
    var kindGoodList: ArrayList<SortingKind>? = null         //按kind分类好的
    var type: Int = 1
}
