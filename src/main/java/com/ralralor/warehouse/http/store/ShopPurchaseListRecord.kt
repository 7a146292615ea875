/*
 * Holds one shop purchase or delivery order together with its goods list; it is Serializable, so a
 * whole order, goods included, can travel through Java serialization.
 */
package com.ralralor.warehouse.http.store

import java.io.Serializable
import java.math.BigDecimal

class ShopPurchaseListRecord : Serializable {
    var id = ""
    var purchaseNum = ""
    var memberId = ""
    var memberName = ""
    var purchaseTime = ""
    var shopId = ""//店铺id
    var purchStatus = 1 //采购状态(0已取消 1)
    var storageStatus = 1 //出库状态(0已出库 1)
    var deliverPerson = ""
    var deliverTime = ""
    var remark = ""
    var delFlag = 1
    var warehouseId = ""
    var batchId = ""// 批次id
    var batchName = ""// 批次名称
    var createBy = ""
    var createTime = ""
    var updateBy = ""
    var updateTime = ""
    /**
     * Amounts are BigDecimal starting at ZERO, so sums avoid floating-point rounding and are never
     * null.
     */
    var totalMoney: BigDecimal = BigDecimal.ZERO
    var realMoney: BigDecimal = BigDecimal.ZERO
    var arriveDate = ""//到货日期
    var status = 0//配送状态 0 未配送 1已配送
    var deliverStatus = 0//配送状态 0 未配送 1已配送

    var shopName = "" // 店铺名称
    var type = 1 // 0：采购单 1：配送单
    /**
     * Stays null until filled, so callers must null-check before iterating.
     */
    var purchaseShopGoodsEntityList: ArrayList<ShopPurchaseListRecordGoods>? = null
    var isCheck = false // 是否勾选
}
