package com.ralralor.warehouse.http.buystock

import java.math.BigDecimal

class CarGoods {

    var id: String = "" //购物车id

    var userId:String = "" //用户id

    var goodsId: String = "" //商品ID

    var goodsName: String = "" //商品名称

    var purchaseCount: BigDecimal = BigDecimal.ZERO //数量

    var goodsImg: String = "" //商品图片

    var unit:String = "" //商品单位

    var createTime: String = "" //创建时间

    /**
     * Defaults to true, so every item starts out selected.
     */
    var goodsChoice: Boolean = true //商品是否选中，默认选中


}
