/*
 * Serializable goods edit holder that keeps quantities as strings, not numbers.
 */
package com.ralralor.warehouse.http.warehouse

import java.io.Serializable

class GoodsEditBean : Serializable {
    var goodsId = ""
    var goodsName = ""
    var goodsImg = ""
    var goodsUnit = ""
    var goodsNum = ""
    var goodsRealNum = ""
}
