// Part of the stand-in for the app's backend: return orders, loss reports and stocktakes (api.md §2.11-§2.13).
package com.ralralor.warehouse.stub

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

fun Router.storeRoutes(state: State) {
    // Return orders (§2.11).
    fun returnOrder(id: String?) = state.returnOrders.firstOrNull { it.id == id } ?: throw ApiError(500, "退货单不存在")

    get("/jyy-boot/goodsReturn/goodsReturnOrderEntity/goodsReturnPageList") { call ->
        call.page(state.returnOrders.sortedByDescending { it.createTime }.filter { checked(call, it.checkStatus) && call.inDateRange(it.createTime) })
    }

    get("/jyy-boot/goodsReturn/goodsReturnOrderEntity/queryReturnOrderById") { call -> returnOrder(call.param("id")) }

    post("/jyy-boot/goodsReturn/goodsReturnOrderEntity/checkReturnOrder") { call ->
        val order = returnOrder(call.param("orderId"))
        val status = call.param("checkStatus")?.toIntOrNull()
        if (status != 1 && status != 2) throw ApiError(500, "审核状态错误")
        if (order.checkStatus != 0) throw ApiError(502, "该退货单已审核")
        order.checkStatus = status
        order.checkRemark = call.param("checkRemark").orEmpty()
        order.checkPerson = call.user.realname
        order.checkTime = state.now()
        call.message = "审核成功"
        null
    }

    // Loss cart and loss reports (§2.12).
    fun lossCart(call: Call) = state.lossCart.filter { it.userId == call.user.id }
    fun lossReport(id: String?) = state.lossReports.firstOrNull { it.id == id } ?: throw ApiError(500, "报损单不存在")
    fun reason(id: String?) = state.reasons.firstOrNull { it.id == id } ?: throw ApiError(500, "请选择报损原因")

    post("/jyy-boot/lossStoreReport/addStoreShopCar") { call ->
        val goods = state.goodsById(call.param("goodsId").orEmpty())
        val amount = call.param("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: throw ApiError(500, "请输入报损数量")
        val reason = reason(call.param("lossReasonId"))
        val line = lossCart(call).firstOrNull { it.goodsId == goods.id }
            ?: LossCartLine().apply { id = state.newId().toString(); userId = call.user.id; goodsId = goods.id }.also { state.lossCart += it }
        line.goodsName = goods.name
        line.image = goods.image
        line.unit = goods.unit
        line.relationId = goods.relationId.toString()
        line.buyPrice = goods.buyPrice
        line.preStock = goods.goodsStock.toBigDecimal()
        line.amount = amount
        line.lossReasonId = reason.id
        line.lossReason = reason.lossReason
        call.message = "已加入报损单"
        lossCart(call).size
    }

    get("/jyy-boot/lossStoreReport/storeShopCarNum") { call -> lossCart(call).size }

    get("/jyy-boot/lossStoreReport/storeShopCarList") { call -> lossCart(call) }

    post("/jyy-boot/lossStoreReport/delStoreShopCar") { call ->
        val ids = call.ids("carIds")
        state.lossCart.removeAll(lossCart(call).filter { it.id in ids })
        call.message = "删除成功"
        null
    }

    post("/jyy-boot/lossStoreReport/addLossStoreNew") { call ->
        val lines = call.chosen(lossCart(call), "carIds", "报损单商品已变化，请刷新") { it.id }
        state.lossReports += LossReport().apply {
            id = state.newId().toString()
            lossNo = state.newNo("BS")
            lossPerson = call.user.realname
            lossTime = state.now()
            lossImages = call.param("lossImages").orEmpty()
            detailList = lines.map { c ->
                LossLine().apply {
                    id = state.newId()
                    goodsId = c.goodsId
                    goodsName = c.goodsName
                    image = c.image
                    unit = c.unit
                    relationId = c.relationId
                    buyPrice = c.buyPrice
                    unitPrice = c.buyPrice
                    goodsCount = c.amount
                    money = c.amount * c.buyPrice
                    lossReasonId = c.lossReasonId
                    lossReason = c.lossReason
                    preStock = c.preStock
                }
            }.toMutableList()
            lossMoney = detailList.fold(BigDecimal.ZERO) { sum, l -> sum + l.money }
        }
        state.lossCart.removeAll(lines)
        call.message = "报损单提交成功"
        null
    }

    get("/jyy-boot/lossStoreReport/lossStoreReportList") { call ->
        call.page(state.lossReports.asReversed().filter { checked(call, it.checkStatus) && call.inDateRange(it.lossTime) })
    }

    get("/jyy-boot/lossStoreReport/lossStoreDetail") { call -> lossReport(call.param("orderId")) }

    post("/jyy-boot/lossStoreReport/editLossStoreNew") { call ->
        val report = lossReport(call.param("id"))
        if (report.checkStatus != 0) throw ApiError(502, "报损单已审核，不能修改")
        val changes = call.body.getAsJsonArray("detailList")?.map { it as JsonObject }.orEmpty().map { o ->
            val line = report.detailList.firstOrNull { it.id == o.get("id")?.asInt } ?: throw ApiError(502, "报损单商品已变化，请刷新")
            val count = o.get("goodsCount")?.asBigDecimal?.takeIf { it.signum() > 0 } ?: throw ApiError(500, "请输入报损数量")
            Triple(line, count, reason(o.get("lossReasonId")?.asString))
        }
        for ((line, count, reason) in changes) {
            line.goodsCount = count
            line.money = count * line.unitPrice
            line.lossReasonId = reason.id
            line.lossReason = reason.lossReason
        }
        report.lossMoney = report.detailList.fold(BigDecimal.ZERO) { sum, l -> sum + l.money }
        report.lossImages = call.param("lossImages").orEmpty()
        call.message = "修改成功"
        null
    }

    // Stocktake cart and records (§2.13).
    fun inventoryCart(call: Call) = state.inventoryCart.filter { it.userId == call.user.id }
    fun inventoryCount(call: Call) =
        call.param("inventoryCount")?.toBigDecimalOrNull()?.takeIf { it.signum() >= 0 } ?: throw ApiError(500, "请输入盘点数量")

    post("/jyy-boot/inventoryStore/addShoppingStoreCart") { call ->
        val goods = state.goodsById(call.param("shopGoodsId").orEmpty())
        val count = inventoryCount(call)
        val line = inventoryCart(call).firstOrNull { it.goodsId == goods.id }
            ?: InventoryCartLine().apply { id = state.newId().toString(); userId = call.user.id; goodsId = goods.id }.also { state.inventoryCart += it }
        line.goodsName = goods.name
        line.goodsImg = goods.image
        line.unit = goods.unit
        line.stock = goods.goodsStock.toBigDecimal()
        line.inventoryCount = count
        line.createTime = state.now()
        call.message = "已加入盘点单"
        inventoryCart(call).size
    }

    get("/jyy-boot/inventoryStore/shopStoreCarNum") { call -> inventoryCart(call).size }

    get("/jyy-boot/inventoryStore/queryShoppingStoreCartList") { call -> inventoryCart(call) }

    post("/jyy-boot/inventoryStore/updateShoppingStoreCart") { call ->
        val line = inventoryCart(call).firstOrNull { it.id == call.param("id") } ?: throw ApiError(502, "盘点单商品已变化，请刷新")
        line.inventoryCount = inventoryCount(call)
        call.message = "修改成功"
        null
    }

    delete("/jyy-boot/inventoryStore/deleteShoppingStoreCart") { call ->
        val ids = call.ids()
        state.inventoryCart.removeAll(inventoryCart(call).filter { it.id in ids })
        call.message = "删除成功"
        null
    }

    post("/jyy-boot/inventoryStore/addInventoryStore") { call ->
        val lines = call.chosen(inventoryCart(call), "ids", "盘点单商品已变化，请刷新") { it.id }
        state.stocktakes += Stocktake().apply {
            id = state.newId()
            inventoryNo = state.newNo("PD")
            inventoryUser = call.user.realname
            inventoryTime = state.now()
            remark = call.param("remark").orEmpty()
            detailList = lines.map { c ->
                StocktakeLine().apply {
                    id = state.newId().toString()
                    goodsId = c.goodsId
                    goodsName = c.goodsName
                    goodsImg = c.goodsImg
                    unit = c.unit
                    stock = c.stock
                    inventoryCount = c.inventoryCount
                    diffCount = c.inventoryCount - c.stock
                }
            }.toMutableList()
        }
        // Goods stock is whole (Goods.goodsStock is an Int in the app too).
        lines.forEach { state.goodsById(it.goodsId).goodsStock = it.inventoryCount.setScale(0, RoundingMode.HALF_UP).toInt() }
        state.inventoryCart.removeAll(lines)
        call.message = "盘点单提交成功"
        null
    }

    get("/jyy-boot/inventoryStore/queryInventoryStoreRecord") { call ->
        call.page(state.stocktakes.asReversed().filter { call.inDateRange(it.inventoryTime) })
    }

    get("/jyy-boot/inventoryStore/getInventoryStoreDetail") { call ->
        state.stocktakes.firstOrNull { it.id.toString() == call.param("id") } ?: throw ApiError(500, "盘点记录不存在")
    }
}

/** The `checkStatus` filter of the review lists: 3 = checked (1 or 2), 4 or none = all. */
private fun checked(call: Call, status: Int) = when (val filter = call.param("checkStatus").orEmpty()) {
    "", "4" -> true
    "3" -> status != 0
    else -> filter == status.toString()
}
