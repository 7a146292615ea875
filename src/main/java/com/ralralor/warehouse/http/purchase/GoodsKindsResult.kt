/*
 * Response wrapper for the category list; result can be set only inside this class.
 */
package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.DataResult

import java.util.ArrayList

//商品分类列表
class GoodsKindsResult :DataResult(){
    var result : ArrayList<GoodsKind>? = null
        private set
}
