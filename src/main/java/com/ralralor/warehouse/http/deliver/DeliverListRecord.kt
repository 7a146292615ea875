/*
 * Holds one delivery order record with purchase, sorting and delivery details, money totals as
 * BigDecimal, and its goods list.
 */
package com.ralralor.warehouse.http.deliver

import com.ralralor.warehouse.http.store.ShopPurchaseListRecordGoods
import java.math.BigDecimal

class DeliverListRecord {
    var id = ""
    var purchaseNum = ""
    var sortingNo = ""
    var memberId = ""
    var memberName = ""
    var purchaseTime = ""
    /**
     * BigDecimal keeps money amounts exact; both totals start at zero.
     */
    var totalMoney: BigDecimal = BigDecimal.ZERO
    var realMoney: BigDecimal = BigDecimal.ZERO
    var shopId = ""
    var purchStatus = 1
    var storageStatus: Int = 1
    var sortingStatus: Int = 1
    var deliverPerson = ""
    var deliveryPerson = ""
    var deliverPersonId = ""
    var deliverTime = ""
    var deliveryTime = ""
    var remark = ""
    var delFlag: Int = 1
    var warehouseId = ""
    var batchId = ""
    var batchName = ""
    var createBy = ""
    var createTime = ""
    var updateBy = ""
    var updateTime = ""

    var deliveryStatus: Int = 0
    /**
     * This list is null until goods are assigned, so readers must check it before iterating.
     */
    var goodsList: ArrayList<ShopPurchaseListRecordGoods>? = null
    var shopName = ""
    /**
     * isCheck and isToDetail both start false on each new record.
     */
    var isCheck = false

    var status: Int = 0
    var isToDetail: Boolean = false
    var orderType = ""
    var type = 1
}
