/*
 * Builds the parameters for a final submission from the base parameters plus id and two entry
 * lists, one of which allows null elements.
 */
package com.ralralor.warehouse.http.sort

import com.ralralor.warehouse.http.BaseRequest

import java.util.ArrayList

class SortOkRequest : BaseRequest(){
    var id:String = ""
    var purchaseShopGoodsEntityList:List<PurchaseShopGoodsEntity?> = arrayListOf()
    var purchaseInfoVoList:ArrayList<PurchaseShopGoodsEntity> = arrayListOf()

    // 手动将父类的参数取出来，加上自己的参数，再返回
    override fun getParameters(): Map<Any, Any> {
        return mutableMapOf<Any,Any>()
            .apply { putAll(super.getParameters()) }
            .apply {
                // These puts come after putAll, so a base key with the same name would be
                // replaced.
                put("id", id)
                put("purchaseShopGoodsEntityList", purchaseShopGoodsEntityList)
                put("purchaseInfoVoList", purchaseInfoVoList)
            }
            .toMap()
    }
}
