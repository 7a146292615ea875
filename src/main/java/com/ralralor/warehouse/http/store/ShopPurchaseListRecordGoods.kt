/*
 * One goods line within an order, Serializable along with its parent record; every quantity and
 * price is a BigDecimal that starts at ZERO.
 */
package com.ralralor.warehouse.http.store

import java.io.Serializable
import java.math.BigDecimal

class ShopPurchaseListRecordGoods : Serializable {
    var id = ""
    var goodsId = ""
    var purchaseId = ""
    var goodsName = ""
    var image = ""
    var unit = ""
    var goodsNum: BigDecimal = BigDecimal.ZERO    //采购数（货品采购数）
    var sortNum: BigDecimal = BigDecimal.ZERO    // 分拣数（货品本次分拣数）
    var realNum: BigDecimal = BigDecimal.ZERO    //实配数（店铺分拣数（累计））
    var differNum: BigDecimal = BigDecimal.ZERO    //差值数
    var buyPrice: BigDecimal = BigDecimal.ZERO        //采购价
    var price: BigDecimal = BigDecimal.ZERO        // 单价
    var goodsKindId = ""
    var relationId = ""
    var createBy = ""
    var createTime = ""
    var updateBy = ""
    var updateTime = ""

    var deliveryCount: BigDecimal = BigDecimal.ZERO //预配送数

    /**
     * Kept as a String rather than BigDecimal, so it must be parsed before being compared with
     * realNum.
     */
    var editRealNum = "" // 修改后的实配数（分拣数）（累计）
    // 配送单详情中标记该货品是否是店铺订购
    var isShopOrder = true // 默认店铺订货
}
