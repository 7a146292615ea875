// Part of the stand-in for the app's backend: order sorting by store order and by goods category (api.md §2.6).
package com.ralralor.warehouse.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

/**
 * Store mode works on [StoreOrder]s, category mode on [BatchGoods]; both record `sortNum` on the same
 * [StoreOrderLine]s, and an order is sorted once every line has one. Unassigned, unsorted work is 待分拣,
 * assigned and unsorted is 已分配, sorted orders are 已分拣 and due for delivery.
 */
fun Router.sortRoutes(state: State) {
    fun ordersOf(batchId: String?) = state.storeOrders.filter { it.batchId == batchId }
    fun order(id: String?) = state.storeOrders.firstOrNull { it.id == id } ?: throw ApiError(500, "订单不存在")
    fun goods(id: String?) = state.batchGoods.firstOrNull { it.id == id } ?: throw ApiError(500, "商品不存在")
    fun linesOf(g: BatchGoods) =
        ordersOf(g.batchId).flatMap { o -> o.purchaseShopGoodsEntityList.filter { it.goodsId == g.goodsId }.map { o to it } }
    fun pendingOf(g: BatchGoods) = linesOf(g).filter { it.second.sortNum == null }
    fun kindIndex(kindId: String) = state.kinds.indexOfFirst { it.id == kindId }
    fun kindName(kindId: String) = state.kinds.firstOrNull { it.id == kindId }?.kind.orEmpty()
    fun plain(n: BigDecimal) = n.stripTrailingZeros().toPlainString()

    /** SortingKind: the lines grouped by goods kind. */
    fun kinds(lines: List<StoreOrderLine>) = lines.sortedBy { kindIndex(it.goodsKindId) }.groupBy { it.goodsKindId }
        .map { (kindId, list) -> mapOf("kindId" to kindId, "kind" to kindName(kindId), "goodsList" to list) }

    /** OrderSortRecord of category mode: one per kind and sorter assignment. */
    fun kindRecords(list: List<BatchGoods>) = list.sortedBy { kindIndex(it.goodsKindId) }
        .groupBy { Triple(it.goodsKindId, it.sortingAssignPerson, it.sortingAssignTime) }
        .map { (key, goods) ->
            mapOf(
                "kindId" to key.first, "kind" to kindName(key.first),
                "type" to if (goods.flatMap { linesOf(it) }.all { it.first.type == 2 }) 2 else 1,
                "sortingAssignPerson" to key.second, "assignTime" to key.third,
                "goodsList" to goods.map {
                    mapOf(
                        "id" to it.id, "goodsId" to it.goodsId, "goodsName" to it.goodsName, "image" to it.image,
                        "unit" to it.unit, "goodsKindId" to it.goodsKindId, "goodsNum" to it.allGoodsNum,
                        "allGoodsNum" to plain(it.allGoodsNum)
                    )
                }
            )
        }

    fun batchGoodsList(call: Call, assigned: Boolean) = state.batchGoods.filter {
        it.batchId == call.param("batchId") && it.sortingStatus == 0 && it.sortingAssignPerson.isNotEmpty() == assigned &&
            call.param("goodsKindId").let { kindId -> kindId.isNullOrEmpty() || it.goodsKindId == kindId }
    }

    /** `[{id, <field>}]` rows of a JSON body list. */
    fun rows(call: Call, list: String, field: String) = ((call.body.get(list) as? JsonArray) ?: JsonArray()).map {
        val row = it as? JsonObject ?: throw ApiError(500, "参数错误")
        fun text(key: String) = row.get(key)?.takeIf { v -> v.isJsonPrimitive }?.asString.orEmpty()
        text("id") to text(field)
    }

    fun number(text: String) =
        text.toBigDecimalOrNull()?.takeIf { it.signum() >= 0 } ?: throw ApiError(500, "分拣数有误：$text")

    /** The typed sorted quantities of [rows] on the still unsorted lines among [lines]. */
    fun sortNums(rows: List<Pair<String, String>>, lines: List<StoreOrderLine>): List<Pair<StoreOrderLine, BigDecimal>> {
        val filled = rows.filter { it.second.isNotEmpty() }.map { (id, value) ->
            val line = lines.firstOrNull { it.id == id } ?: throw ApiError(500, "分拣商品不存在")
            if (line.sortNum != null) throw ApiError(502, "${line.goodsName}已分拣，请刷新")
            line to number(value)
        }
        if (filled.isEmpty()) throw ApiError(500, "分拣数不能为空")
        return filled
    }

    /** Marks the batch's fully sorted orders and goods as sorted. */
    fun settle(batchId: String, user: User) {
        for (o in ordersOf(batchId)) {
            if (o.sortingStatus != 0 || o.purchaseShopGoodsEntityList.any { it.sortNum == null }) continue
            o.sortingStatus = 1
            o.sortingNo = state.newNo("FJ")
            o.sortingUserName = o.sortingAssignPerson.ifEmpty { user.realname }
            o.sortingTime = state.now()
        }
        state.batchGoods.filter { it.batchId == batchId && pendingOf(it).isEmpty() }.forEach { it.sortingStatus = 1 }
    }

    fun assignee(call: Call): Person {
        if (call.param("ids").isNullOrEmpty()) throw ApiError(500, "请选择需要分配的数据")
        return state.persons.firstOrNull { it.memberId == call.param("memberId") } ?: throw ApiError(500, "分拣人员不存在")
    }

    /** SortingOrderOver of a sorted order. */
    fun sortedDetail(call: Call): Map<String, Any> {
        val o = order(call.param("id"))
        if (o.sortingStatus == 0) throw ApiError(500, "订单尚未分拣")
        return mapOf(
            "sortingNo" to o.sortingNo, "shopName" to o.shopName, "purchaseTime" to o.purchaseTime, "arriveDate" to o.arriveDate,
            "purchaseNum" to o.purchaseNum, "batchName" to o.batchName, "operName" to o.sortingUserName, "type" to o.type,
            "deliverStatus" to o.deliveryStatus, "deliverPerson" to o.deliveryPerson, "deliverTime" to o.deliveryTime,
            "deliverOper" to o.deliverOper, "detailEntityList" to o.purchaseShopGoodsEntityList
        )
    }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingBatchList") { call ->
        val start = call.param("startTime").orEmpty()
        val end = call.param("endTime").orEmpty()
        state.batches.filter { it.status != "1" && (start.isEmpty() || it.arriveDate >= start) && (end.isEmpty() || it.arriveDate <= end) }
            .sortedByDescending { it.arriveDate }.map { b ->
                val open = ordersOf(b.batchId).filter { it.sortingStatus == 0 }
                val openGoods = state.batchGoods.filter { it.batchId == b.batchId && it.sortingStatus == 0 }
                val assigned = (b.sortingType != 2 && open.all { it.sortingAssignPerson.isNotEmpty() }) ||
                    (b.sortingType != 1 && openGoods.all { it.sortingAssignPerson.isNotEmpty() })
                mapOf(
                    "batchId" to b.batchId, "batchName" to b.batchName, "arriveDate" to b.arriveDate, "sortingType" to b.sortingType,
                    "status" to b.status, "assignStatus" to if (assigned) "2" else "1", "sortingStatus" to if (open.isEmpty()) "2" else "1"
                )
            }
    }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingList") { call ->
        call.page(ordersOf(call.param("batchId")).filter { it.sortingStatus == 0 && it.sortingAssignPerson.isEmpty() })
    }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingAssignList") { call ->
        call.page(ordersOf(call.param("batchId")).filter { it.sortingStatus == 0 && it.sortingAssignPerson.isNotEmpty() })
    }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingKindList") { call -> call.page(kindRecords(batchGoodsList(call, false))) }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingKindAssignList") { call -> call.page(kindRecords(batchGoodsList(call, true))) }

    post("/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingAssign") { call ->
        val person = assignee(call)
        val orders = call.ids().map { order(it) }
        if (orders.any { it.sortingStatus != 0 || it.sortingAssignPerson.isNotEmpty() }) throw ApiError(502, "订单已分配或已分拣，请刷新")
        for (o in orders) {
            o.sortingAssignPerson = person.memberName
            o.sortingAssignOper = call.user.realname
            o.assignTime = state.now()
        }
        call.message = "分配成功"
        null
    }

    post("/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingAssignKindId") { call ->
        val person = assignee(call)
        val list = call.ids().map { goods(it) }
        if (list.any { it.sortingStatus != 0 || it.sortingAssignPerson.isNotEmpty() }) throw ApiError(502, "商品已分配或已分拣，请刷新")
        for (g in list) {
            g.sortingAssignPerson = person.memberName
            g.sortingAssignTime = state.now()
        }
        call.message = "分配成功"
        null
    }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/alreadySortingList") { call ->
        val shopId = call.param("shopId").orEmpty()
        call.page(ordersOf(call.param("batchId")).filter { it.sortingStatus == 1 && (shopId.isEmpty() || it.shopId == shopId) }.map {
            mapOf(
                "id" to it.id, "type" to it.type, "shopId" to it.shopId, "shopName" to it.shopName, "purchaseTime" to it.purchaseTime,
                "purchaseNum" to it.purchaseNum, "sortingNo" to it.sortingNo, "sortingUserName" to it.sortingUserName,
                "detailEntityList" to it.purchaseShopGoodsEntityList
            )
        })
    }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/getSortingOrderDetail") { call ->
        val o = order(call.param("id"))
        val (pending, sorted) = o.purchaseShopGoodsEntityList.partition { it.sortNum == null }
        mapOf(
            "id" to o.id, "purchaseNum" to o.purchaseNum, "purchaseTime" to o.purchaseTime, "arriveDate" to o.arriveDate,
            "shopName" to o.shopName, "batchName" to o.batchName, "sortingAssignPerson" to o.sortingAssignPerson.ifEmpty { null }, "type" to o.type,
            "pendingGoodList" to pending, "alreadyGoodList" to sorted, "kindGoodList" to kinds(pending)
        )
    }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/getKindSortingOrderDetail") { call ->
        val g = goods(call.param("id"))
        val pending = pendingOf(g)
        mapOf(
            "id" to g.id, "goodsId" to g.goodsId, "goodsName" to g.goodsName, "image" to g.image, "unit" to g.unit,
            "allGoodsNum" to plain(g.allGoodsNum), "goodsStock" to (state.goods.firstOrNull { it.id == g.goodsId }?.goodsStock ?: 0),
            "leftSortNum" to pending.fold(BigDecimal.ZERO) { sum, p -> sum + p.second.goodsNum },
            "purchaseInfoVoList" to pending.map { (o, line) ->
                mapOf(
                    "id" to line.id, "type" to o.type, "shopId" to o.shopId, "shopName" to o.shopName,
                    "goodsNum" to if (o.type == 2) "0" else plain(line.goodsNum), "makeNum" to if (o.type == 2) plain(line.goodsNum) else "0",
                    "sortNum" to "", "numberCache" to line.numberCache
                )
            }
        )
    }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/alreadySortingOrderDetail") { call -> sortedDetail(call) }

    get("/jyy-boot/warepurchase/purchaseWarehouseEntity/alreadySortingOrderDetailKind") { call ->
        sortedDetail(call) + ("detailList" to kinds(order(call.param("id")).purchaseShopGoodsEntityList))
    }

    // `id` is a store order (store mode) or a batch goods (category mode); rows name its lines.
    post("/jyy-boot/warepurchase/purchaseWarehouseEntity/getSortingOrderDetailCache") { call ->
        val id = call.param("id")
        val lines = state.storeOrders.firstOrNull { it.id == id }?.purchaseShopGoodsEntityList
            ?: state.batchGoods.firstOrNull { it.id == id }?.let { g -> linesOf(g).map { it.second } }
            ?: throw ApiError(500, "订单不存在")
        val drafts = rows(call, "lists", "value").map { (lineId, value) ->
            (lines.firstOrNull { it.id == lineId } ?: throw ApiError(500, "分拣商品不存在")) to value
        }
        drafts.forEach { (line, value) -> line.numberCache = value }
        null
    }

    post("/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingOk") { call ->
        val o = order(call.param("id"))
        if (o.sortingStatus != 0) throw ApiError(502, "该订单已分拣完成")
        for ((line, n) in sortNums(rows(call, "purchaseShopGoodsEntityList", "sortNum"), o.purchaseShopGoodsEntityList)) {
            line.sortNum = n
        }
        // Lines left blank are sorted as none.
        o.purchaseShopGoodsEntityList.filter { it.sortNum == null }.forEach { it.sortNum = BigDecimal.ZERO }
        o.purchaseShopGoodsEntityList.forEach { it.numberCache = "" }
        settle(o.batchId, call.user)
        call.message = "分拣完成"
        null
    }

    post("/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingKindOk") { call ->
        val g = goods(call.param("id"))
        if (g.sortingStatus != 0) throw ApiError(502, "该商品已分拣完成")
        for ((line, n) in sortNums(rows(call, "purchaseInfoVoList", "sortNum"), linesOf(g).map { it.second })) {
            line.sortNum = n
            line.numberCache = ""
        }
        settle(g.batchId, call.user)
        call.message = "分拣完成"
        null
    }
}
