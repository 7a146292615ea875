/*
 * Holds one goods line of a stocktake or loss record, with its count, prices, stock before the
 * count and loss reason. Every field starts at a non-null default (empty string, 0 or
 * BigDecimal.ZERO), so unset values read as empty rather than null. No field is computed from
 * another here: money, unitPrice and goodsCount are each set on their own.
 */
package com.ralralor.warehouse.http.lossreport

import java.math.BigDecimal

class LossReportListRecordGoods {
    /**
     * 步骤1 盘点和损耗中的商品id
     */
    var id:Int = 0
    /**
     * 商品id
     */
    var goodsId: String = ""
    /**
     * 商品名称
     */
    var goodsName: String = ""
    /**
     * 盘点数量或损耗数量
     */
    var goodsCount: BigDecimal = BigDecimal.ZERO
    /**
     * 商品图片
     */
    var image: String = ""
    /**
     * 商品单位
     */
    var unit: String = ""
    /**
     * 店铺id
     */
    var shopId: String = ""
    /**
     * 记录id
     */
    var relationId: String = ""
    /**
     * 商品最新进价
     */
    var buyPrice: BigDecimal = BigDecimal.ZERO
    /**
     * 损耗原因id
     */
    var lossReasonId: String = ""
    /**
     * 损耗原因名称
     */
    var lossReason: String = ""
    /**
     * 商品类型
     */
    var goodsKind: String = ""

    /**
     * Kept apart from goodsKind, and neither is filled from the other here.
     */
    var goodsKindId:String = ""
    /**
     * 商品编号
     */
    var goodsCode: String = ""
    /**
     *  商品单价（或最新进价）
     */
    var unitPrice: BigDecimal = BigDecimal.ZERO
    /**
     * 商品总价（损耗总价）
     */
    var money: BigDecimal = BigDecimal.ZERO

    /**
     * 盘点前库存
     */
   var preStock:BigDecimal = BigDecimal.ZERO


}
