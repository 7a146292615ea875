// Part of the stand-in for the app's backend: store purchase orders by batch, purchase assignment, warehouse in-stock (api.md §2.3-2.5).
package com.ralralor.warehouse.stub

import java.math.BigDecimal

/** One category's lines; assigned lines are grouped per assignment too (AssignListRecord). */
class AssignRecord(
    val kindId: String,
    val kind: String,
    val memberName: String,
    val assignTime: String,
    val operName: String,
    val goodsList: List<BatchGoods>
)

/** Assigns [line] to a purchaser and moves it into that purchaser's pending warehouse order of the batch. */
fun State.assignPurchaser(line: BatchGoods, memberId: String, memberName: String, oper: String, time: String) {
    val old = warehouseOrders.firstOrNull { o -> o.storageStatus == 0 && o.goodsList.any { it.id == line.id } }
    old?.goodsList?.removeIf { it.id == line.id }
    if (old != null && old.goodsList.isEmpty()) warehouseOrders.remove(old)
    line.assignStatus = 2
    line.memberId = memberId
    line.memberName = memberName
    line.assignTime = time
    line.operName = oper
    val batch = batches.first { it.batchId == line.batchId }
    val order = warehouseOrders.firstOrNull { it.storageStatus == 0 && it.batchId == batch.batchId && it.memberId == memberId }
        ?: WarehouseOrder().apply {
            id = newId().toString()
            warehouseNum = newNo("CG")
            batchId = batch.batchId
            batchName = batch.batchName
            this.memberId = memberId
            this.memberName = memberName
            purchaseTime = time
            warehouseOrders += this
        }
    order.goodsList += WarehouseOrderLine().apply {
        id = line.id
        goodsId = line.goodsId
        goodsName = line.goodsName
        image = line.image
        unit = line.unit
        purchNum = line.allGoodsNum
    }
}

fun Router.batchPurchaseRoutes(state: State) {
    val path = "/jyy-boot/warepurchase/purchaseWarehouseEntity"

    fun batchesIn(call: Call) = state.batches.filter {
        it.arriveDate >= call.param("startTime").orEmpty() && (call.param("endTime").isNullOrEmpty() || it.arriveDate <= call.param("endTime")!!)
    }.sortedByDescending { it.arriveDate }

    fun batchGoods(id: String?) = state.batchGoods.firstOrNull { it.id == id } ?: throw ApiError(500, "商品不存在")

    fun kindIndex(kindId: String) = state.kinds.indexOfFirst { it.id == kindId }

    fun warehouseOrder(call: Call) =
        state.warehouseOrders.firstOrNull { it.id == call.param("id") } ?: throw ApiError(500, "入库单不存在")

    fun pending(order: WarehouseOrder) {
        if (order.storageStatus != 0) throw ApiError(502, "该订单已入库")
    }

    /** Marks [order] received and its batch lines bought. */
    fun received(order: WarehouseOrder, call: Call) {
        order.storageStatus = 1
        order.instockTime = state.now()
        order.instockName = call.user.realname
        order.isDiffer = if (order.goodsList.any { it.differNum.signum() != 0 }) 1 else 0
        state.batchGoods.filter { g -> order.goodsList.any { it.id == g.id } }.forEach { it.purchStatus = 1 }
    }

    /** Warehouse purchase orders and assigned stock purchase orders, newest first. */
    fun stockRecords() = (state.warehouseOrders + state.stockPurchases.filter { it.assignStatus == 2 }.map { p ->
        WarehouseOrder().apply {
            id = p.id
            orderType = "store_purchase"
            warehouseNum = p.purchaseNo
            memberId = p.purchasePersonId
            memberName = p.purchasePerson
            purchaseTime = p.createTime
            storageStatus = p.storageStatus
            instockTime = p.storageTime
            instockName = p.storagePerson
            isDiffer = p.isDiffer
            goodsList = p.detailList.mapTo(mutableListOf()) { l ->
                WarehouseOrderLine().apply {
                    id = l.id.toString()
                    goodsId = l.goodsId
                    goodsName = l.goodsName
                    image = l.goodsImg
                    unit = l.unit
                    purchNum = l.buyNum
                    realNum = l.realNum
                    differNum = l.differNum
                }
            }
        }
    }).sortedByDescending { it.purchaseTime }

    // §2.3 store purchase orders by batch

    get("$path/shopBatchList") { call -> batchesIn(call) }

    get("/jyy-boot/shoppurchase/purchaseShopEntity/purchShopPageListNew") { call ->
        call.page(state.storeOrders.filter { it.batchId == call.param("batchId") })
    }

    get("/jyy-boot/shoppurchase/purchaseShopEntity/queryShopPurchaseById") { call ->
        state.storeOrders.firstOrNull { it.id == call.param("id") } ?: throw ApiError(500, "采购单不存在")
    }

    post("$path/batchOper") { call ->
        val batch = state.batches.firstOrNull { it.batchId == call.param("batchId") } ?: throw ApiError(500, "批次不存在")
        if (batch.status != "1") throw ApiError(502, "该批次已处理")
        batch.status = "2"
        state.makeBatchGoods(batch)
        call.message = "批次处理成功"
        null
    }

    // §2.4 purchase assignment

    get("$path/purchaseBatchList") { call ->
        batchesIn(call).filter { it.status != "1" }.map { b ->
            val lines = state.batchGoods.filter { it.batchId == b.batchId }
            mapOf(
                "batchId" to b.batchId,
                "batchName" to b.batchName,
                "arriveDate" to b.arriveDate,
                "sortingType" to b.sortingType,
                "status" to b.status,
                "assignStatus" to if (lines.isNotEmpty() && lines.all { it.assignStatus == 2 }) "2" else "1"
            )
        }
    }

    get("$path/getpurchaseAssignList") { call ->
        val status = call.param("assignStatus")?.toIntOrNull() ?: 2
        val categoryId = call.param("categoryId").orEmpty()
        val lines = state.batchGoods.filter {
            it.batchId == call.param("batchId") && it.assignStatus == status && (categoryId.isEmpty() || it.goodsKindId == categoryId)
        }
        val records = lines.sortedWith(compareByDescending<BatchGoods> { it.assignTime }.thenBy { kindIndex(it.goodsKindId) })
            .groupBy { listOf(it.goodsKindId, it.memberId, it.assignTime, it.operName) }.values.map { group ->
                val first = group.first()
                AssignRecord(
                    first.goodsKindId, state.kinds.firstOrNull { it.id == first.goodsKindId }?.kind.orEmpty(),
                    first.memberName, first.assignTime, first.operName, group
                )
            }
        Page(records, records.size)
    }

    post("$path/assignPurchasePerson") { call ->
        val lines = call.param("ids").orEmpty().split(",").filter { it.isNotEmpty() }.map { batchGoods(it) }
        if (lines.isEmpty()) throw ApiError(500, "请先选择需要分配的商品")
        val memberName = call.param("memberName").orEmpty()
        if (memberName.isEmpty()) throw ApiError(500, "请选择采购人员")
        if (lines.any { it.assignStatus != 1 }) throw ApiError(502, "商品已分配，请刷新后重试")
        val time = state.now()
        lines.forEach { state.assignPurchaser(it, call.param("memberId").orEmpty(), memberName, call.user.realname, time) }
        call.message = "分配成功"
        null
    }

    post("$path/modifyPurchasePerson") { call ->
        val line = batchGoods(call.param("id"))
        val memberName = call.param("memberName").orEmpty()
        if (memberName.isEmpty()) throw ApiError(500, "请选择采购人员")
        if (line.assignStatus != 2 || line.purchStatus != 0) throw ApiError(502, "该商品已采购，不能修改采购人员")
        state.assignPurchaser(line, call.param("memberId").orEmpty(), memberName, call.user.realname, state.now())
        call.message = "修改成功"
        null
    }

    get("$path/selectPurchaseInfoNew") { call ->
        val line = batchGoods(call.param("id"))
        val stores = state.storeOrders.filter { it.batchId == line.batchId }
            .mapNotNull { o -> o.purchaseShopGoodsEntityList.firstOrNull { it.goodsId == line.goodsId }?.let { o to it } }
            .groupBy { it.first.shopId }.values.map { rows ->
                mapOf(
                    "shopName" to rows.first().first.shopName,
                    "goodsNum" to rows.filter { it.first.type != 2 }.fold(BigDecimal.ZERO) { sum, r -> sum + r.second.goodsNum },
                    "makeNum" to rows.filter { it.first.type == 2 }.fold(BigDecimal.ZERO) { sum, r -> sum + r.second.goodsNum }
                )
            }
        mapOf("purchaseWarehouseGoodsEB" to line, "purchaseInfoList" to stores)
    }

    // §2.5 warehouse in-stock

    get("$path/getStockPageUnion") { call ->
        val status = call.param("storageStatus")?.toIntOrNull()
        call.page(stockRecords().filter { status == null || it.storageStatus == status })
    }

    get("$path/orderDetail") { call -> warehouseOrder(call) }

    post("$path/inStockOk") { call ->
        val order = warehouseOrder(call)
        pending(order)
        order.goodsList.forEach {
            it.realNum = it.purchNum
            it.differNum = BigDecimal.ZERO
        }
        received(order, call)
        call.message = "入库成功"
        null
    }

    post("$path/inStockDiffer") { call ->
        val order = warehouseOrder(call)
        pending(order)
        val entered = call.body.getAsJsonArray("goodsList")?.map { it.asJsonObject }.orEmpty()
            .associate { it.get("id")?.asString to it.get("realNum")?.asString?.toBigDecimalOrNull() }
        val realNums = order.goodsList.map { entered[it.id] ?: throw ApiError(500, "请填写${it.goodsName}的实到数量") }
        order.goodsList.forEachIndexed { i, line ->
            line.realNum = realNums[i]
            line.differNum = realNums[i] - line.purchNum
        }
        received(order, call)
        call.message = "差异调整成功"
        null
    }

    get("$path/inStockDifferListUnion") { call ->
        call.page(stockRecords().filter { it.storageStatus != 0 && it.isDiffer == 1 }.sortedByDescending { it.instockTime })
    }
}
