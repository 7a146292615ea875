package com.ralralor.warehouse.http.inventory

import java.math.BigDecimal

/**
 * One goods line of an inventory record; its quantity fields default to zero, never null.
 */
class InventoryRecordInfoGoods {
    var id: String = ""// 详情ID
    var goodsId: String = ""// 库存id
    var goodsName: String = ""// 商品名字
    var goodsImg: String = ""// 商品图片
    var unit: String = ""// 商品单位
    var stock: BigDecimal = BigDecimal.ZERO// 库存数量
    var inventoryCount: BigDecimal = BigDecimal.ZERO// 盘点数量
    var diffCount: BigDecimal = BigDecimal.ZERO// 差异
    var isProfit: Int = 0// 盘点状态
    var relationId: String = ""// 关联ID
}
