/*
 * Builds the parameters for a save request from the base parameters plus id and a list of entries
 * whose elements may be null.
 */
package com.ralralor.warehouse.http.sort

import com.ralralor.warehouse.http.BaseRequest

import java.util.ArrayList

class SortCacheRequest : BaseRequest(){
    var id:String = ""
    var lists:List<PurchaseShopGoodsEntity?> = arrayListOf()
    override fun getParameters(): Map<Any, Any> {
        // 手动将父类的参数取出来，加上自己的参数，再返回
        return mutableMapOf<Any,Any>()
            .apply { putAll(super.getParameters()) }
            .apply {
                put("id", id)
                put("lists", lists)
            }
            .toMap()
    }
}
