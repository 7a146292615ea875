/*
 * Describes one goods item across shops. Totals are BigDecimal values, and each entry in the
 * per-shop list keeps its quantities as strings.
 */
package com.ralralor.warehouse.http.store

import java.math.BigDecimal

class SortingSort {
    var id = ""
    var goodsId = ""
    var goodsName = ""
    var image = ""
    var unit = ""
    var goodsNum: BigDecimal = BigDecimal.ZERO
    var makeNum: BigDecimal = BigDecimal.ZERO
    var purchNum: BigDecimal = BigDecimal.ZERO
    var goodsStock: BigDecimal = BigDecimal.ZERO
    var leftSortNum: BigDecimal = BigDecimal.ZERO
    var allGoodsNum = ""
    /**
     * This list starts empty and is never null, unlike the nullable lists in the order classes.
     */
    var purchaseInfoVoList: ArrayList<PurchaseInfoVoListBean> = ArrayList()
    class PurchaseInfoVoListBean {
        var type = 0
        var id = ""
        var shopId = ""
        var shopName = ""
        var makeNum = ""
        var goodsNum = ""
        var sortNum = ""            //拣货数量
        var numberCache = ""
    }
}
