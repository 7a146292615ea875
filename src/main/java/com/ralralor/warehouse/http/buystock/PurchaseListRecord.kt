package com.ralralor.warehouse.http.buystock

/**
 * 采购清单实体类
 */
class PurchaseListRecord  {
    /**
     * 采购ID
     */
    var id: String = ""
    /**
     * 采购订单号
     */
    var purchaseNo: String = ""

    /**
     * 指定状态 1-待指定 2-指定
     */
    var assignStatus: Int = 0


    /**
     * 指定人Id
     */
    var purchasePersonId: String = ""

    /**
     * 指定人
     */
    var purchasePerson: String = ""

    /**
     * 采购时间
     */
    var purchaseTime: String = ""

    /**
     * 指定时间
     */
    var assignTime: String = ""

    /**
     * 创建人
     */
    var createOper: String = ""

    /**
     * 备货时间
     */
    var storageTime: String = ""

    /**
     * 备货人员Id
     */
    var storagePersonId: String = ""

    /**
     * 创建人Id
     */
    var createId: String = ""


    /**
     * 创建时间
     */
    var createTime: String = ""


    /**
     * 采购状态 0-待采购 1-采购中 2-已采购
     */
    var purchaseStatus: Int = 0

    /**
     * 是否有差异
     */
    var isDiffer: Int = 2

    /**
     * 商品状态 2-待备货 5-已备货
     */
    var storageStatus: Int = 0

    /**
     * 备货人
     */
    var storagePerson: String = ""


    /**
     * 采购商品列表
     */
    var detailList: ArrayList<PurchaseListRecordGoods>? = null
}
