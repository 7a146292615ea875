package com.ralralor.warehouse.http.lossreport

import java.math.BigDecimal

class LossReportListRecord {
    var id: String = ""
    var lossNo: String = ""// 报损单号
    var shopId: String = ""
    var lossShop: String = ""// 报损店铺
    var lossMoney: BigDecimal = BigDecimal.ZERO// 报损金额
    /**
     * lossRate is text, not a number, so it keeps whatever form it arrives in.
     */
    var lossRate: String = ""// 报损率
    var lossPerson: String = ""// 报损人
    var lossTime: String = ""// 报损时间
    var checkPersonId: String = ""
    var checkPerson: String = ""// 审核人
    var checkRemark: String = ""// 审核备注
    var checkTime: String = ""// 审核时间
    var postpalTime: String = ""// 下级报损时间
    var checkStatus: Int = 0// 审核状态
    var isPostpal: Int = 0//是否能上报
    var lossImages: String = ""// 损报截图
    var orderType: Int = 0// 订单类型
    /**
     * Unlike the other fields, detailList defaults to null, so check it before iterating.
     */
    var detailList: ArrayList<LossReportListRecordGoods>? = null// 列表
}
