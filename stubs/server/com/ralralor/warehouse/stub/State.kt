// Part of the stand-in for the app's backend: what it holds in memory, seeded from seed.json.
package com.ralralor.warehouse.stub

import com.google.gson.Gson
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO

class State(seedFile: File) {
    val users = mutableListOf<User>()
    /** Issued X-Access-Tokens. */
    val tokens = mutableMapOf<String, User>()
    val persons = mutableListOf<Person>()
    val stores = mutableListOf<Store>()
    val kinds = mutableListOf<GoodsKind>()
    val goods = mutableListOf<Goods>()
    val reasons = mutableListOf<Reason>()
    val editions = mutableListOf<Edition>()
    val messages = mutableListOf<Message>()
    val batches = mutableListOf<Batch>()
    val storeOrders = mutableListOf<StoreOrder>()
    /** Lines of processed batches (see [makeBatchGoods]). */
    val batchGoods = mutableListOf<BatchGoods>()
    val warehouseOrders = mutableListOf<WarehouseOrder>()
    val stockPurchases = mutableListOf<StockPurchase>()
    val deliveryOrders = mutableListOf<DeliveryOrder>()
    /** The four carts hold every user's lines; each line carries its userId. */
    val deliveryCart = mutableListOf<DeliveryCartLine>()
    val buyStockCart = mutableListOf<BuyStockCartLine>()
    val lossCart = mutableListOf<LossCartLine>()
    val inventoryCart = mutableListOf<InventoryCartLine>()
    val lossReports = mutableListOf<LossReport>()
    val stocktakes = mutableListOf<Stocktake>()
    val returnOrders = mutableListOf<ReturnOrder>()
    /** Served under /files/<name>: uploads, goods images, the APK. */
    val files = mutableMapOf<String, ByteArray>()

    private var seq = 10000

    /** A new id, above every seeded one; use `.toString()` for String ids. */
    fun newId(): Int = ++seq

    /** A new document number, e.g. newNo("PS") = "PS2024050110001". */
    fun newNo(prefix: String): String = prefix + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + newId()

    /** "yyyy-MM-dd HH:mm:ss". */
    fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    /** "yyyy-MM-dd". */
    fun today(): String = LocalDate.now().toString()

    fun goodsById(id: String): Goods = goods.firstOrNull { it.id == id } ?: throw ApiError(500, "商品不存在")

    fun storeById(id: String): Store = stores.firstOrNull { it.id == id } ?: throw ApiError(500, "门店不存在")

    /** Sums the batch's store order lines per goods into [batchGoods]; once per batch. */
    fun makeBatchGoods(batch: Batch) {
        if (batchGoods.any { it.batchId == batch.batchId }) return
        val orders = storeOrders.filter { it.batchId == batch.batchId }
        for ((goodsId, lines) in orders.flatMap { o -> o.purchaseShopGoodsEntityList.map { o to it } }.groupBy { it.second.goodsId }) {
            val first = lines.first().second
            batchGoods += BatchGoods().apply {
                id = newId().toString()
                batchId = batch.batchId
                this.goodsId = goodsId
                goodsName = first.goodsName
                image = first.image
                unit = first.unit
                goodsKindId = first.goodsKindId
                goodsNum = lines.filter { it.first.type != 2 }.fold(BigDecimal.ZERO) { sum, l -> sum + l.second.goodsNum }
                makeNum = lines.filter { it.first.type == 2 }.fold(BigDecimal.ZERO) { sum, l -> sum + l.second.goodsNum }
                allGoodsNum = goodsNum + makeNum
            }
        }
    }

    private class Seed {
        var users = listOf<User>()
        var persons = listOf<Person>()
        var stores = listOf<Store>()
        var kinds = listOf<GoodsKind>()
        var goods = listOf<Goods>()
        var reasons = listOf<Reason>()
        var editions = listOf<Edition>()
        var messages = listOf<Message>()
        var batches = listOf<Batch>()
        var storeOrders = listOf<StoreOrder>()
        var returnOrders = listOf<ReturnOrder>()
        var deliveryOrders = listOf<DeliveryOrder>()
        var stockPurchases = listOf<StockPurchase>()
        var lossReports = listOf<LossReport>()
        var stocktakes = listOf<Stocktake>()
        /** Lines of a batch and kind (batchId, goodsKindId) given to a purchaser (memberId, memberName) by operName. */
        var assignedGoods = listOf<BatchGoods>()
    }

    init {
        val seed = Gson().fromJson(seedFile.readText(), Seed::class.java)
        users += seed.users
        persons += seed.persons
        stores += seed.stores
        kinds += seed.kinds
        goods += seed.goods
        reasons += seed.reasons
        editions += seed.editions
        messages += seed.messages.onEach { it.createTime = date(it.createTime) }
        batches += seed.batches.onEach { it.arriveDate = date(it.arriveDate) }
        for (order in seed.storeOrders) {
            val batch = batches.first { it.batchId == order.batchId }
            order.batchName = batch.batchName
            order.arriveDate = batch.arriveDate
            order.shopName = storeById(order.shopId).shopName
            order.purchaseTime = date(order.purchaseTime)
            for (line in order.purchaseShopGoodsEntityList) {
                val g = goodsById(line.goodsId)
                line.id = newId().toString()
                line.goodsName = g.name
                line.image = g.image
                line.unit = g.unit
                line.goodsKindId = g.kindId
            }
            storeOrders += order
        }
        batches.filter { it.status != "1" }.forEach { makeBatchGoods(it) }
        for (a in seed.assignedGoods) batchGoods.filter { it.batchId == a.batchId && it.goodsKindId == a.goodsKindId }
            .forEach { assignPurchaser(it, a.memberId, a.memberName, a.operName, now()) }
        for (order in seed.returnOrders) {
            order.shopName = storeById(order.shopId).shopName
            order.createTime = date(order.createTime)
            for (line in order.goodsList) {
                val g = goodsById(line.goodsId)
                line.id = newId().toString()
                line.goodsName = g.name
                line.image = g.image
                line.unit = g.unit
                line.goodsMoney = g.price * line.goodsCount
            }
            order.sumMoney = order.goodsList.fold(BigDecimal.ZERO) { sum, l -> sum + l.goodsMoney }
            returnOrders += order
        }
        for (report in seed.lossReports) {
            report.lossTime = date(report.lossTime)
            report.checkTime = date(report.checkTime)
            for (line in report.detailList) {
                val g = goodsById(line.goodsId)
                line.id = newId()
                line.goodsName = g.name
                line.image = g.image
                line.unit = g.unit
                line.relationId = g.relationId.toString()
                line.buyPrice = g.buyPrice
                line.unitPrice = g.buyPrice
                line.money = g.buyPrice * line.goodsCount
                line.lossReason = reasons.first { it.id == line.lossReasonId }.lossReason
                line.preStock = g.goodsStock.toBigDecimal()
            }
            report.lossMoney = report.detailList.fold(BigDecimal.ZERO) { sum, l -> sum + l.money }
            lossReports += report
        }
        for (record in seed.stocktakes) {
            record.inventoryTime = date(record.inventoryTime)
            for (line in record.detailList) {
                val g = goodsById(line.goodsId)
                line.id = newId().toString()
                line.goodsName = g.name
                line.goodsImg = g.image
                line.unit = g.unit
                line.diffCount = line.inventoryCount - line.stock
            }
            stocktakes += record
        }
        for (order in seed.deliveryOrders) {
            order.shopName = storeById(order.shopId).shopName
            order.createTime = date(order.createTime)
            order.deliveryTime = date(order.deliveryTime)
            for (line in order.detailList) {
                val g = goodsById(line.goodsId)
                line.id = newId().toString()
                line.goodsName = g.name
                line.goodsImg = g.image
                line.unit = g.unit
            }
            deliveryOrders += order
        }
        for (order in seed.stockPurchases) {
            order.createTime = date(order.createTime)
            order.assignTime = date(order.assignTime)
            for (line in order.detailList) {
                val g = goodsById(line.goodsId)
                line.id = newId()
                line.goodsName = g.name
                line.goodsImg = g.image
                line.unit = g.unit
                if (order.assignStatus == 2) line.buyNum = line.purchaseCount
            }
            stockPurchases += order
        }
        goods.forEachIndexed { i, g -> files.getOrPut(g.image) { png(PALETTE[i % PALETTE.size]) } }
        editions.forEach { files.getOrPut(it.url) { "stand-in APK ${it.editionName}".toByteArray() } }
    }

    /** Seed dates may be relative to today: "+1" or "-2 09:30:00". */
    private fun date(text: String): String {
        val m = Regex("""^([+-]\d+)(.*)$""").find(text) ?: return text
        return LocalDate.now().plusDays(m.groupValues[1].toLong()).toString() + m.groupValues[2]
    }

    private fun png(rgb: Int): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color(rgb); fillRect(0, 0, 64, 64); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private companion object {
        val PALETTE = intArrayOf(0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00897B, 0x1E88E5, 0x3949AB, 0x8E24AA, 0x6D4C41, 0x546E7A)
    }
}
