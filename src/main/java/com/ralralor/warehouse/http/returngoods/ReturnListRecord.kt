/*
 * Data holder for one return order, covering its shop, check status and checker, creator, totals
 * and goods lines.
 */
package com.ralralor.warehouse.http.returngoods

import java.math.BigDecimal

class ReturnListRecord {
    var id: String = ""
    var isPostpal: Int = 0
    var shopId: String = ""
    var checkStatus: Int = 0
    var returnNo: String = ""
    var shopName: String = ""
    var checkPersonId: String = ""
    var checkPerson: String = ""
    var checkRemark: String = ""
    var checkTime: String = ""
    var postpalTime: String = ""
    var createId: String = ""
    var createName: String = ""
    var createTime: String = ""
    var sumKindCount: Int = 0
    /**
     * Totals are BigDecimal and default to zero, not null.
     */
    var sumMoney: BigDecimal = BigDecimal.ZERO
    var sumCount: BigDecimal = BigDecimal.ZERO
    /**
     * Null rather than empty when no goods list has been set.
     */
    var goodsList: ArrayList<ReturnListRecordGoods>? = null
}
