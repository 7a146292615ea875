package com.ralralor.warehouse.http.delivery

import java.math.BigDecimal

/**
 * One goods line inside DeliveryListRecord.detailList.
 */
class DeliveryListRecordGoods {
    //id	int	id
    var id: String = ""

    //商品编号ID
    var goodsId: String = ""

    //商品名称
    var goodsName: String = ""

    //商品图片
    var goodsImg: String = ""

    //单位
    var unit: String = ""

    //	送货id
    var deliveryId: String = ""

    //送货数量
    var deliveryCount: BigDecimal = BigDecimal.ZERO

}
