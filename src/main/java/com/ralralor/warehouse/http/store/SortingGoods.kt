/*
 * Holds one goods line of a sorting record; quantities are non-null BigDecimal fields, while the
 * edited pick amount and the cache are kept as strings.
 */
package com.ralralor.warehouse.http.store

import java.math.BigDecimal

class SortingGoods {
    var id = ""
    var purchaseId = ""
    var goodsId = ""
    var goodsName = ""
    var image = ""
    var unit = ""
    /**
     * Numeric fields start at BigDecimal.ZERO, so arithmetic on them needs no null checks.
     */
    var goodsNum: BigDecimal = BigDecimal.ZERO
    var sortNum: BigDecimal = BigDecimal.ZERO
    var realNum: BigDecimal = BigDecimal.ZERO
    var editSortNum = ""                                                     //编辑输入的拣货数量
    var goodsStock: BigDecimal = BigDecimal.ZERO
    var leftSortNum: BigDecimal = BigDecimal.ZERO
    var numberCache = ""
    var isGoodsMake = false
}
