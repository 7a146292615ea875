package com.ralralor.warehouse.http.delivery

/**
 * One delivery note, also returned by the detail query.
 */
class DeliveryListRecord {
    //id	int	主键id
    var id = ""

    //送货单编号
    var deliveryNo: String = ""

    //送货单状态
    var deliveryStatus: Int = 0

    //配送司机
    var deliveryPerson: String = ""

    //	开始配送时间
    var deliveryTime: String = ""

    //结束配送时间
    var deliveryEndTime: String = ""

    //操作人员
    var deliveryOper: String = ""

    //创建时间
    var createTime: String = ""

    //门店id
    var shopId: String = ""

    //门店名称
    var shopName: String = ""

    /**
     * Goods lines of this note; stays null until set.
     */
    var detailList: ArrayList<DeliveryListRecordGoods>? = null

}
