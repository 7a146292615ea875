package com.ralralor.warehouse.http.delivery

import java.math.BigDecimal

class CarGoods {
    //id	int	购物车id
    var id: String = ""

    //用户ID
    var userId: String = ""

    //商品编号ID
    var goodsId: String = ""

    //商品名称
    var goodsName: String = ""

    //送货数量
    var deliveryCount: BigDecimal = BigDecimal.ZERO

    //商品图片
    var goodsImg: String = ""

    //单位
    var unit: String = ""

    //门店id
    var shopId: String = ""

    //门店名称
    var shopName: String = ""
    var createTime: String = ""

    /**
     * Starts true, so each cart item begins selected.
     */
    var goodsChoice: Boolean = true

}
