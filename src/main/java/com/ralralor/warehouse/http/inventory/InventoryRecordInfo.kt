/*
 * Summary of one inventory record in a page; unlike InventoryDetail, its id is a String and it has
 * no shopId.
 */
package com.ralralor.warehouse.http.inventory

class InventoryRecordInfo {
    var id: String = ""
    var shopName: String = ""
    var inventoryUser: String = ""
    var inventoryNo: String = ""
    var inventoryCount: String = ""
    var remark: String = ""
    var inventoryTime: String = ""
    var detailList: ArrayList<InventoryRecordInfoGoods>? = null
}
