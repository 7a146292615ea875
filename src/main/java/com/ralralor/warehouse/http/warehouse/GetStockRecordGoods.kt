/*
 * One goods line of a GetStockRecord, quantities as BigDecimal.
 */
package com.ralralor.warehouse.http.warehouse

import java.math.BigDecimal

class GetStockRecordGoods {

    var id = ""
    var goodsId = ""
    var goodsName = ""
    var image = ""
    var unit = ""
    /**
     * All four quantities start at zero.
     */
    var goodsNum = BigDecimal(0)
    var purchNum = BigDecimal(0)
    var realNum = BigDecimal(0)
    var differNum = BigDecimal(0)
}
