package com.ralralor.warehouse.http.inventory

import java.math.BigDecimal

class CartList {
    var id: String = "" // 购物车商品id 
    var userId: String = "" // 用户id 
    var goodsId: String = "" // 商品id 
    var goodsName: String = "" // 商品名称 
    var stock: BigDecimal = BigDecimal.ZERO // 商品库存 
    var goodsImg: String = "" // 商品图片路径 
    var unit: String = "" // 单位 
    var inventoryCount: BigDecimal = BigDecimal.ZERO// 盘点数量
    var createTime: String = "" // 加入购物车日期 

    /**
     * This defaults to selected, so items start checked unless it is set otherwise.
     */
    var goodsChoice = true // 是否选中
}
