package com.ralralor.warehouse.http.purchase

import java.io.Serializable
import java.math.BigDecimal

/**
 * Every list and the goods record start null, so readers must null-check each.
 */
class PurchaseInfo {
    var purchaseInfoList: ArrayList<PurchaseShopGoods>? = null

    var purchaseGoodsProviderList: ArrayList<PurchaseGoodsProvider>? = null

    //采购信息
    var purchaseWarehouseGoodsEB: PurchaseWarehouseGoodsEB? = null

    var purchaseShopGoodsList: ArrayList<PurchaseShopGoods>? = null

    /**
     *采购信息
     */
    constructor() {}

    /**
     * Defaults are empty strings and BigDecimal.ZERO, so no field starts null.
     */
    class PurchaseShopGoods {
        var id: String = ""//String    List id
        var goodsId: String = ""//String  商品id
        var goodsName: String = ""//String  商品名称
        var image: String = ""//String  图片
        var unit: String = ""//String    单位
        var goodsNum: BigDecimal = BigDecimal.ZERO//BigDecimal    需求数量
        var makeNum: BigDecimal = BigDecimal.ZERO//BigDecimal    生产占用数量
        var sortNum: BigDecimal = BigDecimal.ZERO//BigDecimal    整件数
        var realNum: BigDecimal = BigDecimal.ZERO//BigDecimal    实到数量
        var differNum: BigDecimal = BigDecimal.ZERO//BigDecimal    差异数量
        var buyPrice: BigDecimal = BigDecimal.ZERO//BigDecimal    采购价格-大分类
        var price: BigDecimal = BigDecimal.ZERO//BigDecimal    价格
        /**
         * Stored, not computed here: buyPrice 2.5 with a quantity of 4 gives 10.0.
         */
        var sumViewPrice: BigDecimal = BigDecimal.ZERO//BigDecimal    采购金额=采购价格*采购数量
        /**
         * Kind codes are strings, so compare with "1" to "4", not integers.
         */
        var goodsKindId: String = ""//String    商品分类 1净菜 2普菜 3精品 4周转品
        var relationId: String = ""  //采购列表id
        var shopName: String = ""  //门店名
    }

    class PurchaseWarehouseGoodsEB {
        var purchStatus: Int = 0
        var id: String = ""//String    List id
        var goodsId: String = ""//String  商品id
        var goodsName: String = ""//String  商品名称
        var image: String = ""//String  图片
        var unit: String = ""//String    单位
        var goodsNum: BigDecimal = BigDecimal.ZERO//BigDecimal    需求数量
        var makeNum: BigDecimal = BigDecimal.ZERO//BigDecimal    生产占用数量
        var allGoodsNum: BigDecimal = BigDecimal.ZERO//BigDecimal  生产总数量
        var purchNum: BigDecimal = BigDecimal.ZERO//BigDecimal    采购数量
        var realNum: BigDecimal = BigDecimal.ZERO//BigDecimal    实到数量
        var differNum: BigDecimal = BigDecimal.ZERO//BigDecimal    差异数量
        var buyPrice: BigDecimal = BigDecimal.ZERO//BigDecimal    采购价格-大分类
        var sumPrice: BigDecimal = BigDecimal.ZERO//BigDecimal   采购详情的采购总价
        var sumViewPrice: BigDecimal = BigDecimal.ZERO//BigDecimal    采购金额=采购价格*采购数量
        var goodsKindId: String = ""//String    商品分类 1净菜 2普菜 3精品 4周转品
        var batchId: String = ""//String  批次id
        var batchName: String = ""//String  批次名字
        var arriveDate: String = ""//String  到货时间
        var assignStatus: Int = 1// Integer 商品状态 1正常 2已派单
        /**
         * Defaults to empty, which matches neither "0" nor "1".
         */
        var isDiffer: String = ""// String 审核差异 0无差异 1有差异
        var warehouseId: String = ""// String 仓库id
        /**
         * Defaults to "0", so the item reads as not editable unless set.
         */
        var isUpdate: String = "0"//  0不能修改 1可以修改
    }

    /**
     * Only this nested class implements Serializable; the outer class does not.
     */
    class PurchaseGoodsProvider : Serializable {
        var id: String = ""//采购详情id
        var purchwareGoodsId: String = ""//采购仓库商品详情id
        var providerName: String = ""//供应商名字
        var goodsNum: BigDecimal = BigDecimal.ZERO//采购数量
        var buyPrice: BigDecimal = BigDecimal.ZERO//采购单价
        var sumPrice: BigDecimal = BigDecimal.ZERO//采购总价
        /**
         * An empty value split on commas yields one empty entry, so drop blanks.
         */
        var voucherImage: String = ""//价格凭证图片  多张图片 逗号隔开
        var remark: String = ""//备注
        var buyTime: String = ""//采购时间
    }
}
