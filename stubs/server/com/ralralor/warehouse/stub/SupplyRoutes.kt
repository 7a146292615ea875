// Part of the stand-in for the app's backend: deliverer assignment, delivery cart and orders, stock purchase (api.md §2.7-§2.9).
package com.ralralor.warehouse.stub

import com.google.gson.JsonArray
import java.math.BigDecimal

/** A row of deliverListUnion: a sorted store order ("shop_order") or a delivery order. */
private class DeliverRow(
    val id: String,
    val orderType: String,
    val type: Int,
    val sortingNo: String,
    val shopName: String,
    val purchaseTime: String,
    val purchaseNum: String,
    val deliveryStatus: Int,
    val deliveryPerson: String,
    val deliveryTime: String,
    val goodsList: List<Any>
)

private const val DELIVERY_ORDER = "store_delivery"

fun Router.supplyRoutes(state: State) {
    val shopOrders = { state.storeOrders.filter { it.sortingStatus == 1 } }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/deliverListUnion") { call ->
        val assigned = call.param("deliverStatus") == "1"
        val rows = shopOrders().map {
            DeliverRow(it.id, "shop_order", it.type, it.sortingNo, it.shopName, it.purchaseTime, it.purchaseNum,
                it.deliveryStatus, it.deliveryPerson, it.deliveryTime, it.purchaseShopGoodsEntityList)
        } + state.deliveryOrders.map { order ->
            DeliverRow(order.id, DELIVERY_ORDER, 1, "", order.shopName, order.createTime, order.deliveryNo,
                order.deliveryStatus, order.deliveryPerson, order.deliveryTime,
                order.detailList.map {
                    mapOf("id" to it.id, "goodsId" to it.goodsId, "goodsName" to it.goodsName, "image" to it.goodsImg,
                        "unit" to it.unit, "deliveryCount" to it.deliveryCount)
                })
        }
        call.page(rows.filter { (it.deliveryStatus != 0) == assigned }.sortedByDescending { it.purchaseTime })
    }

    post("/jyy-boot/warepurchase/purchaseWarehouseEntity/deliverAssign") { call ->
        val memberName = call.param("memberName").orEmpty()
        if (memberName.isEmpty()) throw ApiError(500, "请选择配送人员")
        val items = call.body.get("assignVoList")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        if (items.size() == 0) throw ApiError(500, "请选择需要分配的订单")
        val orders = items.map { it.asJsonObject }.map { item ->
            val id = item.get("id")?.asString
            if (item.get("orderType")?.asString == "shop_order") shopOrders().firstOrNull { it.id == id }
            else state.deliveryOrders.firstOrNull { it.id == id }
        }
        if (orders.any { ((it as? StoreOrder)?.deliveryStatus ?: (it as? DeliveryOrder)?.deliveryStatus) != 0 }) {
            throw ApiError(502, "订单已分配或已变更，请刷新")
        }
        val now = state.now()
        for (order in orders) {
            if (order is StoreOrder) {
                order.deliveryStatus = 1
                order.deliveryPerson = memberName
                order.deliveryTime = now
                order.deliverOper = call.user.realname
            } else if (order is DeliveryOrder) {
                order.deliveryStatus = 1
                order.deliveryPerson = memberName
                order.deliveryTime = now
            }
        }
        call.message = "分配成功"
        null
    }

    post("/jyy-boot/storeDelivery/addShoppingCart") { call ->
        val goods = state.goodsById(call.param("goodsId").orEmpty())
        val count = call.count("deliveryCount")
        val shops = call.body.get("shopList")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        if (shops.size() == 0) throw ApiError(500, "请选择门店")
        for (shop in shops.map { state.storeById(it.asJsonObject.get("id")?.asString.orEmpty()) }) {
            val line = state.deliveryCart.firstOrNull { it.userId == call.user.id && it.goodsId == goods.id && it.shopId == shop.id }
            if (line != null) line.deliveryCount += count
            else state.deliveryCart += DeliveryCartLine().apply {
                id = state.newId().toString()
                userId = call.user.id
                goodsId = goods.id
                goodsName = goods.name
                goodsImg = goods.image
                unit = goods.unit
                shopId = shop.id
                shopName = shop.shopName
                deliveryCount = count
                createTime = state.now()
            }
        }
        call.message = "已加入配货单"
        state.deliveryCart.count { it.userId == call.user.id }
    }

    get("/jyy-boot/storeDelivery/shopCarNum") { call -> state.deliveryCart.count { it.userId == call.user.id } }

    get("/jyy-boot/storeDelivery/queryShoppingCartList") { call ->
        state.deliveryCart.filter { it.userId == call.user.id }.groupBy { it.shopId }.values.map {
            mapOf("shop_id" to it.first().shopId, "shop_name" to it.first().shopName, "cartList" to it)
        }
    }

    post("/jyy-boot/storeDelivery/updateShoppingCart") { call ->
        val count = call.count("deliveryCount")
        val line = state.deliveryCart.firstOrNull { it.userId == call.user.id && it.id == call.param("id") }
            ?: throw ApiError(502, "配货单已变更，请刷新")
        line.deliveryCount = count
        call.message = "修改成功"
        null
    }

    delete("/jyy-boot/storeDelivery/deleteShoppingCart") { call ->
        val ids = call.ids()
        if (!state.deliveryCart.removeAll { it.userId == call.user.id && it.id in ids }) throw ApiError(502, "商品已不在配货单中")
        call.message = "删除成功"
        null
    }

    post("/jyy-boot/storeDelivery/addStoreDelivery") { call ->
        val lines = call.cartLines(state.deliveryCart.filter { it.userId == call.user.id }) { it.id }
        for (shopLines in lines.groupBy { it.shopId }.values) {
            state.deliveryOrders += DeliveryOrder().apply {
                id = state.newId().toString()
                deliveryNo = state.newNo("PH")
                shopId = shopLines.first().shopId
                shopName = shopLines.first().shopName
                createTime = state.now()
                deliveryOper = call.user.realname
                detailList = shopLines.map { line ->
                    DeliveryLine().apply {
                        id = state.newId().toString()
                        goodsId = line.goodsId
                        goodsName = line.goodsName
                        goodsImg = line.goodsImg
                        unit = line.unit
                        deliveryCount = line.deliveryCount
                    }
                }.toMutableList()
            }
        }
        state.deliveryCart.removeAll(lines)
        call.message = "配货成功"
        null
    }

    get("/jyy-boot/storeDelivery/queryDeliveryList") { call ->
        call.page(state.deliveryOrders.filter { call.inDateRange(it.createTime) }.sortedByDescending { it.createTime })
    }

    get("/jyy-boot/storeDelivery/queryDeliveryDetail") { call ->
        state.deliveryOrders.firstOrNull { it.id == call.param("id") } ?: throw ApiError(500, "配货单不存在")
    }

    post("/jyy-boot/store/storePurchase/addShoppingCart") { call ->
        val goods = state.goodsById(call.param("goodsId").orEmpty())
        val count = call.count("purchaseCount")
        val line = state.buyStockCart.firstOrNull { it.userId == call.user.id && it.goodsId == goods.id }
        if (line != null) line.purchaseCount += count
        else state.buyStockCart += BuyStockCartLine().apply {
            id = state.newId().toString()
            userId = call.user.id
            goodsId = goods.id
            goodsName = goods.name
            goodsImg = goods.image
            unit = goods.unit
            purchaseCount = count
            createTime = state.now()
        }
        call.message = "已加入进货单"
        state.buyStockCart.count { it.userId == call.user.id }
    }

    get("/jyy-boot/store/storePurchase/shopCarNum") { call -> state.buyStockCart.count { it.userId == call.user.id } }

    get("/jyy-boot/store/storePurchase/queryShoppingCartList") { call -> state.buyStockCart.filter { it.userId == call.user.id } }

    put("/jyy-boot/store/storePurchase/updateShoppingCart") { call ->
        val count = call.count("purchaseCount")
        val line = state.buyStockCart.firstOrNull { it.userId == call.user.id && it.id == call.param("id") }
            ?: throw ApiError(502, "进货单已变更，请刷新")
        line.purchaseCount = count
        call.message = "修改成功"
        null
    }

    delete("/jyy-boot/store/storePurchase/deleteShoppingCart") { call ->
        val ids = call.ids()
        if (!state.buyStockCart.removeAll { it.userId == call.user.id && it.id in ids }) throw ApiError(502, "商品已不在进货单中")
        call.message = "删除成功"
        null
    }

    post("/jyy-boot/store/storePurchase/addStorePurchase") { call ->
        val lines = call.cartLines(state.buyStockCart.filter { it.userId == call.user.id }) { it.id }
        state.stockPurchases += StockPurchase().apply {
            id = state.newId().toString()
            purchaseNo = state.newNo("JH")
            createOper = call.user.realname
            createTime = state.now()
            detailList = lines.map { line ->
                StockPurchaseLine().apply {
                    id = state.newId()
                    goodsId = line.goodsId
                    goodsName = line.goodsName
                    goodsImg = line.goodsImg
                    unit = line.unit
                    purchaseCount = line.purchaseCount
                }
            }.toMutableList()
        }
        state.buyStockCart.removeAll(lines)
        call.message = "进货单提交成功"
        null
    }

    get("/jyy-boot/store/storePurchase/queryPurchaseList") { call ->
        val status = call.param("assignStatus")?.toIntOrNull() ?: 1
        call.page(state.stockPurchases.filter { it.assignStatus == status && call.inDateRange(it.createTime) }
            .sortedByDescending { it.createTime })
    }

    get("/jyy-boot/store/storePurchase/queryPurchaseDetail") { call -> state.stockPurchase(call.param("id")) }

    post("/jyy-boot/store/storePurchase/purchaseAssign") { call ->
        val order = state.stockPurchase(call.param("id"))
        val memberName = call.param("memberName").orEmpty()
        if (memberName.isEmpty()) throw ApiError(500, "请选择采购人员")
        if (order.assignStatus != 1) throw ApiError(502, "该进货单已分配，请刷新")
        order.assignStatus = 2
        order.purchasePersonId = call.param("memberId").orEmpty()
        order.purchasePerson = memberName
        order.assignTime = state.now()
        order.detailList.forEach { it.buyNum = it.purchaseCount }
        call.message = "分配成功"
        null
    }

    post("/jyy-boot/store/storePurchase/inStockOk") { call ->
        val order = state.awaitingStock(call.param("id"))
        order.detailList.forEach { it.realNum = it.buyNum }
        state.putInStock(order, call.user)
        call.message = "入库成功"
        null
    }

    post("/jyy-boot/store/storePurchase/inStockDiffer") { call ->
        val order = state.awaitingStock(call.param("id"))
        val sent = (call.body.get("detailList")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray())
            .map { it.asJsonObject }.associate { it.get("id")?.asString to it.get("realNum")?.asString?.toBigDecimalOrNull() }
        val counts = order.detailList.map { line ->
            sent[line.id.toString()]?.takeIf { it.signum() >= 0 } ?: throw ApiError(500, "${line.goodsName}的实到数量无效")
        }
        order.detailList.forEachIndexed { i, line ->
            line.realNum = counts[i]
            line.differNum = counts[i] - line.buyNum
        }
        state.putInStock(order, call.user)
        call.message = "差异入库成功"
        null
    }
}

/** A positive quantity parameter. */
private fun Call.count(name: String): BigDecimal =
    param(name)?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: throw ApiError(500, "数量必须大于0")

/** The lines of [cart] named by `ids`; 502 when one has gone. */
private fun <T> Call.cartLines(cart: List<T>, id: (T) -> String): List<T> {
    if (ids().isEmpty()) throw ApiError(500, "请选择商品")
    return chosen(cart, "ids", "购物车已变更，请刷新", id)
}

private fun State.stockPurchase(id: String?): StockPurchase =
    stockPurchases.firstOrNull { it.id == id } ?: throw ApiError(500, "进货单不存在")

private fun State.awaitingStock(id: String?): StockPurchase {
    val order = stockPurchase(id)
    if (order.assignStatus != 2) throw ApiError(500, "进货单尚未分配采购员")
    if (order.storageStatus != 0) throw ApiError(502, "该进货单已入库，请刷新")
    return order
}

private fun State.putInStock(order: StockPurchase, user: User) {
    order.detailList.forEach { it.purchaseStatus = 1 }
    order.isDiffer = if (order.detailList.any { it.differNum.signum() != 0 }) 1 else 0
    order.storageStatus = 1
    order.storageTime = now()
    order.storagePerson = user.realname
}
