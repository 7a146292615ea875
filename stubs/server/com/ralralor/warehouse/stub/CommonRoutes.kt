// Part of the stand-in for the app's backend: common lookups and image upload (api.md §2.2).
package com.ralralor.warehouse.stub

fun Router.commonRoutes(state: State) {
    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/selectPersonList") { state.persons }

    get("/jyy-boot/purcategory/purchaseGoodsCategory/categorylist") {
        state.kinds.map { mapOf("id" to it.id, "category" to it.kind) }
    }

    get("/jyy-boot/shopGoods/goodsRelation/selectGoodsKindList") { state.kinds }

    // By kind (`id`) or by name (`goodsName`, "" = all).
    get("/jyy-boot/shopGoods/shopGoodsEntity/goodsList") { call ->
        val kindId = call.param("id").orEmpty()
        val name = call.param("goodsName").orEmpty()
        call.page(state.goods.filter { (kindId.isEmpty() || it.kindId == kindId) && it.name.contains(name) })
    }

    get("/jyy-boot/shopGoods/goodsRelation/selectShopAllList") { state.stores }

    get("/jyy-boot/shopGoods/goodsRelation/selectShopList") {
        listOf(Store().apply { shopName = "全部" }) + state.stores
    }

    get("/jyy-boot/lossReport/queryReasonList") { state.reasons }

    post("/jyy-boot/sys/common/uploadImages") { call ->
        if (call.files.isEmpty()) throw ApiError(500, "未收到图片")
        val names = call.files.map { file ->
            val extension = file.filename.substringAfterLast('.', "").filter { it.isLetterOrDigit() }
            val name = state.newId().toString() + if (extension.isEmpty()) "" else ".$extension"
            state.files[name] = file.bytes
            name
        }
        mapOf("imageName" to names.joinToString(","))
    }
}
