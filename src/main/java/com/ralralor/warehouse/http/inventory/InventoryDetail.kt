/*
 * Full record of one inventory count: header fields, a total kept as text, and a nullable list of
 * counted goods.
 */
package com.ralralor.warehouse.http.inventory

class InventoryDetail {
    var id: Int = 0
    var inventoryNo: String = ""
    var inventoryTime: String = ""
    var inventoryUser: String = ""
    var shopId: String = ""
    var shopName: String = ""
    var remark:String = ""
    var inventoryCount: String = ""
    var detailList: ArrayList<InventoryRecordInfoGoods>? = null
}
