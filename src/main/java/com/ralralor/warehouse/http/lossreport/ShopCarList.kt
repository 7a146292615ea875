/*
 * Describes one cart entry for a loss report, giving the goods, its loss quantity in amount, the
 * latest buy price, the chosen reason and the stock on hand. Every field has a non-null default,
 * and goodsChoice starts true, so a new entry counts as selected until it is cleared.
 */
package com.ralralor.warehouse.http.lossreport

import java.math.BigDecimal

class ShopCarList {
    /**
     * 购物车主键id
     */
    var id:String = ""
    /**
     * 用户id
     */
    var userId:String = ""
    /**
     * 商品id
     */
    var goodsId:String=""
    /**
     * 商品名称
     */
    var goodsName:String=""
    /**
     * 损耗数量
     */
    var amount:BigDecimal=BigDecimal.ZERO
    var image:String=""
    /**
     * 商品单位
     */
    var unit:String=""
    var shopId:String=""
    var relationId:String=""
    /**
     * 商品最新进价
     */
    var buyPrice:BigDecimal=BigDecimal.ZERO
    /**
     * 损耗原因
     */
    var lossReasonId:String=""
    /**
     * 损耗原因名称
     */
    var lossReason:String=""
    /**
     * 库存
     */
    var preStock:BigDecimal = BigDecimal.ZERO

    /**
     * 当前选中状态
     */
    var goodsChoice:Boolean = true
}
