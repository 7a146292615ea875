package com.ralralor.warehouse.http.goods

import java.math.BigDecimal

/**
 * Prices are BigDecimal, not floating point, so no rounding drift. A missing price defaults to
 * ZERO, never null.
 */
class Goods {
    var id:String = "" //商品id(功能商品限定取单个才要这个数据) 
    var relationId:Int = 0  // 店铺商品id 
    var name: String = "" // 商品名 
    var image: String = "" // 商品图片 
    var price: BigDecimal = BigDecimal.ZERO // 商品价格 
    var preprice: BigDecimal = BigDecimal.ZERO // 商品价格 
    var mprice: BigDecimal = BigDecimal.ZERO // 商品会员价 
    var unit: String = ""// 单位 
    var kindId: String = "" // 分类 id 
    var categoryId: String = "" // 分类 id 
    var categoryName: String = "" // 分类名称 
    var shopStatus: Int = 1 // 上下架状态 (1 上架，2下架，3售罄) 
    var shopId: String = "" // 门店 id 
    var goodsStock: Int = 0 // 官方库存 
    var shopStock: Int = 0 // 门店库存
    var shopDelflag: String = "" // 是否添加到门店货架(0：不在货架上，1：在货架上) 
    var buyPrice: BigDecimal = BigDecimal.ZERO// 最后一次进货价
    /**
     * The three history counts are strings, so parse them before doing arithmetic.
     */
    var purchaseNum: String = ""// 进货历史数量
    var inventoryNum: String = ""// 盘点历史数量
    var lossNum: String = ""// 流损历史数量
}
