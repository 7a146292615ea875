package com.ralralor.warehouse.http.buystock

import java.math.BigDecimal

/**
 * 采购清单商品实体类
 */
class PurchaseListRecordGoods  {
    /**
     * 唯一标识
     */
    var id: Int = 0

    /**
     * 采购状态 0-待采购 1-采购中 2-已采购
     */
    var purchaseStatus: Int = 0

    /**
     * 采购id
     */
    var purchaseId: String = ""


    /**
     * 商品ID
     */
    var goodsId: String = ""


    /**
     * 商品名称
     */
    var goodsName: String = ""

    /**
     * 商品图片
     */
    var goodsImg: String = ""

    /**
     * 单位
     */
    var unit: String = ""


    /**
     * 采购数量
     */
    var purchaseCount: BigDecimal = BigDecimal.ZERO

    /**
     * 预算购买数量
     */
    var buyNum: BigDecimal = BigDecimal.ZERO


    /**
     * 实际购买数量
     */
    var realNum: BigDecimal = BigDecimal.ZERO


    /**
     * 差异数量
     */
    var differNum: BigDecimal = BigDecimal.ZERO

    /**
     * 预算进货价
     */
    var buyPrice: BigDecimal = BigDecimal.ZERO

    /**
     * 总采购价
     */
    var sumPrice: BigDecimal = BigDecimal.ZERO

    /**
     * 总进货价
     */
    var sumViewPrice: BigDecimal = BigDecimal.ZERO

    /**
     * 是否有差异 0-合格 1不合格 2待采购
     */
    var isDiffer: Int = 2

    /**
     * 供应商
     */
    var providerName: String = ""

    /**
     * 凭证
     */
    var voucherImage: String = ""

    /**
     * 修改时间
     */
    var updateTime: String = ""

    /**
     * 修改人
     */
    var updateName: String = ""


}
