// Part of the stand-in for the app's backend: the entities it holds, named as the app's beans name their fields.
package com.ralralor.warehouse.stub

import java.math.BigDecimal

class User {
    var id = ""
    /** The login phone. */
    var username = ""
    var password = ""
    var realname = ""
}

/** A purchaser, sorter or deliverer (one list serves all three). */
class Person {
    var id = ""
    var memberId = ""
    var memberName = ""
}

class Store {
    var id = ""
    var shopName = ""
}

/** Goods kind; also the purchase category (`category` = [kind]). */
class GoodsKind {
    var id = ""
    var kind = ""
}

class Goods {
    var id = ""
    var relationId = 0
    var name = ""
    var image = ""
    var unit = ""
    var kindId = ""
    var price: BigDecimal = BigDecimal.ZERO
    var buyPrice: BigDecimal = BigDecimal.ZERO
    var goodsStock = 0
}

class Reason {
    var id = ""
    var lossReason = ""
}

class Edition {
    var type = 7
    var edition = "1"
    var editionName = ""
    var content = ""
    /** Name of the APK under /files/; the edition answer makes it absolute, and sends "" (no update to download) for "". */
    var url = ""
}

class Message {
    var id = ""
    var msgTitle = ""
    var msgContent = ""
    var createName = ""
    var createTime = ""
}

/** A batch of store purchase orders; [status] "1" = not yet processed (batchOper). */
class Batch {
    var batchId = ""
    var batchName = ""
    var arriveDate = ""
    /** 0 both, 1 store sorting, 2 category sorting. */
    var sortingType = 0
    var status = "1"
}

/** A store's purchase order in a batch, with its sorting (§2.6) and delivery (§2.7) state. */
class StoreOrder {
    var id = ""
    var purchaseNum = ""
    var batchId = ""
    var batchName = ""
    var arriveDate = ""
    var shopId = ""
    var shopName = ""
    /** Who ordered at the store. */
    var memberName = ""
    var purchaseTime = ""
    /** 2 = 制作/预约 order. */
    var type = 1
    var sortingAssignPerson = ""
    var sortingAssignOper = ""
    var assignTime = ""
    /** 0 to sort, 1 sorted. */
    var sortingStatus = 0
    var sortingNo = ""
    var sortingUserName = ""
    var sortingTime = ""
    /** 0 not assigned to a deliverer, 1 assigned. */
    var deliveryStatus = 0
    var deliveryPerson = ""
    var deliveryTime = ""
    var deliverOper = ""
    var purchaseShopGoodsEntityList: MutableList<StoreOrderLine> = mutableListOf()
}

class StoreOrderLine {
    var id = ""
    var goodsId = ""
    var goodsName = ""
    var image = ""
    var unit = ""
    var goodsKindId = ""
    var goodsNum: BigDecimal = BigDecimal.ZERO
    /** Null until sorted. */
    var sortNum: BigDecimal? = null
    /** The sorter's saved draft entry. */
    var numberCache = ""
}

/**
 * One goods of a processed batch summed over its store orders: the purchase assignment line (§2.4,
 * AssignListRecordGoods.id) and the category-sorting goods (§2.6, OrderSortRecordGoods.id) share its id.
 */
class BatchGoods {
    var id = ""
    var batchId = ""
    var goodsId = ""
    var goodsName = ""
    var image = ""
    var unit = ""
    var goodsKindId = ""
    /** Ordered by type-1 orders. */
    var goodsNum: BigDecimal = BigDecimal.ZERO
    /** Ordered by type-2 (预约) orders. */
    var makeNum: BigDecimal = BigDecimal.ZERO
    var allGoodsNum: BigDecimal = BigDecimal.ZERO
    /** 1 to assign, 2 assigned to a purchaser. */
    var assignStatus = 1
    var purchStatus = 0
    var memberId = ""
    var memberName = ""
    var assignTime = ""
    var operName = ""
    var sortingAssignPerson = ""
    var sortingAssignTime = ""
    /** 0 to sort, 1 sorted. */
    var sortingStatus = 0
}

/** A warehouse purchase order ("shop_order") made by purchase assignment, awaiting in-stock (§2.5). */
class WarehouseOrder {
    var id = ""
    var orderType = "shop_order"
    var warehouseNum = ""
    var batchId = ""
    var batchName = ""
    var memberId = ""
    var memberName = ""
    var purchaseTime = ""
    /** 0 待入库, 1 done. */
    var storageStatus = 0
    var instockTime = ""
    var instockName = ""
    var isDiffer = 0
    var goodsList: MutableList<WarehouseOrderLine> = mutableListOf()
}

class WarehouseOrderLine {
    var id = ""
    var goodsId = ""
    var goodsName = ""
    var image = ""
    var unit = ""
    var purchNum: BigDecimal = BigDecimal.ZERO
    var realNum: BigDecimal = BigDecimal.ZERO
    var differNum: BigDecimal = BigDecimal.ZERO
}

/** A stock purchase order (§2.9); once assigned it also awaits in-stock (§2.5 lists it with its own orderType). */
class StockPurchase {
    var id = ""
    var purchaseNo = ""
    /** 1 to assign, 2 assigned. */
    var assignStatus = 1
    var purchasePersonId = ""
    var purchasePerson = ""
    var assignTime = ""
    var createOper = ""
    var createTime = ""
    var storageStatus = 0
    var storageTime = ""
    var storagePerson = ""
    var isDiffer = 0
    var detailList: MutableList<StockPurchaseLine> = mutableListOf()
}

class StockPurchaseLine {
    var id = 0
    var purchaseStatus = 0
    var goodsId = ""
    var goodsName = ""
    var goodsImg = ""
    var unit = ""
    var purchaseCount: BigDecimal = BigDecimal.ZERO
    var buyNum: BigDecimal = BigDecimal.ZERO
    var realNum: BigDecimal = BigDecimal.ZERO
    var differNum: BigDecimal = BigDecimal.ZERO
}

/** A store delivery order made from the delivery cart (§2.8). */
class DeliveryOrder {
    var id = ""
    var deliveryNo = ""
    var shopId = ""
    var shopName = ""
    var createTime = ""
    var deliveryOper = ""
    /** 0 待分配. */
    var deliveryStatus = 0
    var deliveryPerson = ""
    var deliveryTime = ""
    var deliveryEndTime = ""
    var detailList: MutableList<DeliveryLine> = mutableListOf()
}

class DeliveryLine {
    var id = ""
    var goodsId = ""
    var goodsName = ""
    var goodsImg = ""
    var unit = ""
    var deliveryCount: BigDecimal = BigDecimal.ZERO
}

class DeliveryCartLine {
    var id = ""
    var userId = ""
    var goodsId = ""
    var goodsName = ""
    var goodsImg = ""
    var unit = ""
    var shopId = ""
    var shopName = ""
    var deliveryCount: BigDecimal = BigDecimal.ZERO
    var createTime = ""
}

class BuyStockCartLine {
    var id = ""
    var userId = ""
    var goodsId = ""
    var goodsName = ""
    var goodsImg = ""
    var unit = ""
    var purchaseCount: BigDecimal = BigDecimal.ZERO
    var createTime = ""
}

class LossCartLine {
    var id = ""
    var userId = ""
    var goodsId = ""
    var goodsName = ""
    var image = ""
    var unit = ""
    var relationId = ""
    var buyPrice: BigDecimal = BigDecimal.ZERO
    var preStock: BigDecimal = BigDecimal.ZERO
    var amount: BigDecimal = BigDecimal.ZERO
    var lossReasonId = ""
    var lossReason = ""
}

class InventoryCartLine {
    var id = ""
    var userId = ""
    var goodsId = ""
    var goodsName = ""
    var goodsImg = ""
    var unit = ""
    var stock: BigDecimal = BigDecimal.ZERO
    var inventoryCount: BigDecimal = BigDecimal.ZERO
    var createTime = ""
}

class LossReport {
    var id = ""
    var lossNo = ""
    var lossPerson = ""
    var lossTime = ""
    var lossMoney: BigDecimal = BigDecimal.ZERO
    /** Comma-joined names under /files/. */
    var lossImages = ""
    /** 0 待审核, 1 通过, 2 不通过. */
    var checkStatus = 0
    var checkPerson = ""
    var checkRemark = ""
    var checkTime = ""
    var detailList: MutableList<LossLine> = mutableListOf()
}

class LossLine {
    var id = 0
    var goodsId = ""
    var goodsName = ""
    var image = ""
    var unit = ""
    var relationId = ""
    var buyPrice: BigDecimal = BigDecimal.ZERO
    var unitPrice: BigDecimal = BigDecimal.ZERO
    var goodsCount: BigDecimal = BigDecimal.ZERO
    var money: BigDecimal = BigDecimal.ZERO
    var lossReasonId = ""
    var lossReason = ""
    var preStock: BigDecimal = BigDecimal.ZERO
}

/** A stocktake record (§2.13). */
class Stocktake {
    var id = 0
    var inventoryNo = ""
    var inventoryUser = ""
    var inventoryTime = ""
    var remark = ""
    var detailList: MutableList<StocktakeLine> = mutableListOf()
}

class StocktakeLine {
    var id = ""
    var goodsId = ""
    var goodsName = ""
    var goodsImg = ""
    var unit = ""
    var stock: BigDecimal = BigDecimal.ZERO
    var inventoryCount: BigDecimal = BigDecimal.ZERO
    var diffCount: BigDecimal = BigDecimal.ZERO
    var isProfit = 0
}

class ReturnOrder {
    var id = ""
    var returnNo = ""
    var shopId = ""
    var shopName = ""
    var createName = ""
    var createTime = ""
    var sumMoney: BigDecimal = BigDecimal.ZERO
    /** 0 待审核, 1 通过, 2 不通过. */
    var checkStatus = 0
    var checkPerson = ""
    var checkRemark = ""
    var checkTime = ""
    var goodsList: MutableList<ReturnLine> = mutableListOf()
}

class ReturnLine {
    var id = ""
    var goodsId = ""
    var goodsName = ""
    var image = ""
    var unit = ""
    var returnReason = ""
    var goodsCount: BigDecimal = BigDecimal.ZERO
    var goodsMoney: BigDecimal = BigDecimal.ZERO
}
