/*
 * Drives the warehouse in-stock screens under Robolectric and checks two things: what the lists,
 * dialogs and toasts show, and what the backend's `server.state` holds afterwards. Each test opens
 * a screen from home. It switches tabs through `tab()`, which waits for an exact row count. On the
 * difference path, `differ()` answers the confirmation dialog with "no" to reach an editor, and
 * `submitRealNums()` fills and submits the quantities. Some tests first change `server.state`
 * directly, so the app meets data it did not produce itself.
 */
package com.ralralor.warehouse

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.fragment.warehouse.AllFragment
import com.ralralor.warehouse.fragment.warehouse.OverFragment
import com.ralralor.warehouse.fragment.warehouse.WaitFragment
import com.ralralor.warehouse.stub.WarehouseOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

/** J09-J12: warehouse in-stock, in-stock with a difference, in-stock orders and details, the differences list. */
class WarehouseJobsTest : AppTest() {
    /** Seeded pending orders: 赵刚's fruit (苹果 20, 香蕉 24, 橙子 6 斤) and the stock purchase JH903 (香蕉 30, 橙子 25 斤). */
    private lateinit var fruit: WarehouseOrder

    @Before
    fun login() {
        // `fruit` is the element of `server.state.warehouseOrders` itself, so the routes' changes
        // to that order show up in later asserts on `fruit`.
        signIn()
        fruit = server.state.warehouseOrders.first { it.memberName == "赵刚" }
    }

    /** The list of [tab] after tapping it (R.id.llAll / llWait / llOver), once it shows [rows] orders. */
    private fun WarehouseActivity.tab(tab: Int, cls: Class<out Fragment>, rows: Int): RecyclerView {
        // Each tab has its own fragment with its own `rvWarehouse`, so the list is taken from the
        // fragment of class `cls`, not from the activity.
        findViewById<View>(tab).performClick()
        val list = supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.rvWarehouse)
        // The list fills asynchronously, so the caller only gets it once it shows exactly `rows`
        // rows.
        waitFor("$rows orders in the tab") { list.rowCount() == rows }
        return list
    }

    /**
     * Matches by suffix because the order number can carry a label prefix, as in "入库单号：JH903";
     * `first` throws if no row matches.
     */
    private fun RecyclerView.rowOf(orderNo: String): View =
        rows().first { it.text(R.id.tvOrderId).endsWith(orderNo) }

    /** The texts of [id] in the goods list of [view]. */
    private fun goods(view: View, id: Int): List<String> =
        view.findViewById<RecyclerView>(R.id.rvGoods).rows().map { it.text(id) }

    private fun answer(question: String, button: Int) {
        // The question text is checked before tapping, so a different dialog fails the test
        // instead of being answered.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(question, dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        dialog.findViewById<View>(button).performClick()
    }

    /** 入库 on the pending order [orderNo], answered "no": the difference screen it opens, loaded. */
    private fun <T : Activity> differ(screen: WarehouseActivity, wait: RecyclerView, orderNo: String, cls: Class<T>, lines: Int): T {
        wait.rowOf(orderNo).findViewById<View>(R.id.btnWareHouse).performClick()
        // Tapping cancel means the quantities differ from the purchase, which opens the editor of
        // class `cls`; `lines` is its goods count (3 for fruit, 2 for JH903).
        answer("请确认实到数量是否与采购单一致", R.id.tvCancel)
        val edit = next(screen, cls)
        waitFor("the lines to edit") { edit.findViewById<RecyclerView>(R.id.rvGoods).rowCount() == lines }
        return edit
    }

    private fun submitRealNums(edit: Activity, vararg nums: String) {
        val rv = edit.findViewById<RecyclerView>(R.id.rvGoods)
        // Row `i` gets `nums[i]`, so the values follow the order of the goods lines; an empty
        // string leaves the field blank.
        nums.forEachIndexed { i, n -> rv.row(i).findViewById<EditText>(R.id.edtGoodsNum).setText(n) }
        edit.findViewById<View>(R.id.btnWareHouse).performClick()
    }

    /**
     * `BigDecimal` equality includes scale, so "7.5" matches 7.5 but not 7.50.
     */
    private fun nums(vararg n: String) = n.map { BigDecimal(it) }

    @Test
    fun confirmInStock() {
        val screen = fromHome("仓库入库", WarehouseActivity::class.java)
        val wait = screen.tab(R.id.llWait, WaitFragment::class.java, 3)
        // Three orders start as 待入库; confirming fruit leaves 2, then confirming JH903 leaves 1.
        for ((orderNo, left) in listOf(fruit.warehouseNum to 2, "JH903" to 1)) {
            wait.rowOf(orderNo).findViewById<View>(R.id.btnWareHouse).performClick()
            answer("请确认实到数量是否与采购单一致", R.id.tvSure)
            waitFor("$orderNo to leave 待入库") { wait.rowCount() == left }
            assertEquals("入库成功", toast())
        }

        // Both confirmed orders are now in the 已完成 tab.
        val over = screen.tab(R.id.llOver, OverFragment::class.java, 2).rowOf(fruit.warehouseNum)
        assertEquals("已完成", over.text(R.id.tvState))
        assertEquals("入库时间：${fruit.instockTime}", over.text(R.id.tvOverTime))
        // Confirming without a difference copies each purchased amount into the real amount, so 实到
        // repeats 20, 24 and 6.
        assertEquals(listOf("实到:20斤", "实到:24斤", "实到:6斤"), goods(over, R.id.tvWarehouseNum))
        // The all tab keeps all three orders, whatever their state.
        val all = screen.tab(R.id.llAll, AllFragment::class.java, 3).rowOf(fruit.warehouseNum)
        assertEquals(listOf("已完成", "实到:20斤"), listOf(all.text(R.id.tvState), goods(all, R.id.tvWarehouseNum)[0]))
        assertEquals(1, fruit.storageStatus)
        // The receiver recorded is the signed-in user's real name.
        assertEquals("张明", fruit.instockName)
        assertEquals(nums("20", "24", "6"), fruit.goodsList.map { it.realNum })
        // The stock purchase is kept in its own list, so its state is checked there rather than on
        // a warehouse order.
        val stock = server.state.stockPurchases.first { it.purchaseNo == "JH903" }
        assertEquals(1, stock.storageStatus)
        assertEquals(nums("30", "25"), stock.detailList.map { it.realNum })
    }

    @Test
    fun failedLoadsOfTheInStockLists() {
        // `it % 2` splits the 26 extra orders into 13 done and 13 pending. With the 3 seeded
        // pending orders, the totals are: 已完成 13, 待入库 16, all 29. Each tab first shows 10 rows. 13
        // and 16 fit in two pages of 10, while the all tab stops at 20 of its 29.
        server.state.warehouseOrders += (1..26).map { WarehouseOrder().apply { id = "w$it"; warehouseNum = "RK$it"; storageStatus = it % 2; purchaseTime = "2024-05-01 08:00:$it" } }
        val screen = fromHome("仓库入库", WarehouseActivity::class.java)
        for ((tab, cls, rows) in listOf(Triple(R.id.llOver, OverFragment::class.java, 13), Triple(R.id.llWait, WaitFragment::class.java, 16), Triple(R.id.llAll, AllFragment::class.java, 20))) {
            val list = screen.tab(tab, cls, 10)
            failedLoads(screen.supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView().findViewById(R.id.refreshWarehouse), list, rows)
        }
    }

    @Test
    fun turningTheScreenWhileItsListsLoad() {
        // The screen is recreated while its lists are still loading; the resulting screen's 待入库
        // tab must still settle at the three seeded orders.
        val screen = whileLoading(WarehouseActivity::class.java, 3) { recreate() }.get()
        screen.tab(R.id.llWait, WaitFragment::class.java, 3)
    }

    @Test
    fun confirmingAnOrderReceivedMeanwhileReloadsTheList() {
        val screen = fromHome("仓库入库", WarehouseActivity::class.java)
        val all = screen.tab(R.id.llAll, AllFragment::class.java, 3)
        // Marks fruit received behind the screen's back, as if another user had done it. The all
        // tab still shows it pending with its 入库 button.
        synchronized(server.state) {
            fruit.storageStatus = 1
            fruit.instockName = "李华"
        }
        all.rowOf(fruit.warehouseNum).findViewById<View>(R.id.btnWareHouse).performClick()
        answer("请确认实到数量是否与采购单一致", R.id.tvSure)
        // The server refuses an order that is no longer pending, and the app must then reload the
        // list and show it 已完成.
        waitFor("the refused confirmation") { toast() == "该订单已入库" }
        waitFor("the list to reload") { all.rowOf(fruit.warehouseNum).text(R.id.tvState) == "已完成" }
        // The refused request changes nothing: the other receiver and the zero real amounts
        // remain.
        assertEquals("李华", fruit.instockName)
        assertEquals(nums("0", "0", "0"), fruit.goodsList.map { it.realNum })
    }

    @Test
    fun inStockWithDifference() {
        val screen = fromHome("仓库入库", WarehouseActivity::class.java)
        val wait = screen.tab(R.id.llWait, WaitFragment::class.java, 3)
        val edit = differ(screen, wait, fruit.warehouseNum, WarehouseEditDifferenceActivity::class.java, 3)
        // The purchased amounts are 20, 24 and 6, so the entries 18, 24 and 7.5 leave differences
        // on the first and third lines.
        submitRealNums(edit, "18", "24", "7.5")
        answer("是否提交本次差异调整？", R.id.tvSure)
        waitFor("the adjustment to be taken") { edit.isFinishing }
        assertEquals("差异调整成功", toast())
        // Fruit leaves the 3 pending orders, so 2 remain.
        waitFor("the order to leave 待入库") { wait.rowCount() == 2 }
        assertEquals(1, fruit.storageStatus)
        assertEquals(1, fruit.isDiffer)
        assertEquals(nums("18", "24", "7.5"), fruit.goodsList.map { it.realNum })
        // The difference is real minus purchased: 18−20 = −2, 24−24 = 0, 7.5−6 = 1.5.
        assertEquals(nums("-2", "0", "1.5"), fruit.goodsList.map { it.differNum })

        // A stock purchase opens a different editor class with its own 2 lines.
        val stockEdit = differ(screen, wait, "JH903", WarehouseEditDifferenceByWarehouseActivity::class.java, 2)
        submitRealNums(stockEdit, "28", "25")
        answer("是否提交本次差异调整？", R.id.tvSure)
        waitFor("the stock purchase to leave 待入库") { wait.rowCount() == 1 }
        val stock = server.state.stockPurchases.first { it.purchaseNo == "JH903" }
        assertEquals(1, stock.storageStatus)
        assertEquals(nums("28", "25"), stock.detailList.map { it.realNum })
        // The bought amounts are 30 and 25, so 28 gives −2 and 25 gives 0.
        assertEquals(nums("-2", "0"), stock.detailList.map { it.differNum })
    }

    @Test
    fun anEmptyRealQuantityIsRefused() {
        val screen = fromHome("仓库入库", WarehouseActivity::class.java)
        val wait = screen.tab(R.id.llWait, WaitFragment::class.java, 3)
        val edit = differ(screen, wait, fruit.warehouseNum, WarehouseEditDifferenceActivity::class.java, 3)
        // The second line, 香蕉, is left blank. The app refuses in the editor before any
        // confirmation dialog appears.
        submitRealNums(edit, "18", "", "6")
        assertEquals("香蕉的数量不能为空", toast())
        // The latest dialog is the earlier confirmation, already answered, so nothing new is
        // showing. The editor stays open and the order is untouched.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(edit.isFinishing)
        assertEquals(0, fruit.storageStatus)
        assertEquals(nums("0", "0", "0"), fruit.goodsList.map { it.realNum })
    }

    @Test
    fun viewOrderDetails() {
        val screen = fromHome("仓库入库", WarehouseActivity::class.java)
        val all = screen.tab(R.id.llAll, AllFragment::class.java, 3)
        // Tapping the row itself, not its 入库 button, opens the order detail.
        all.rowOf(fruit.warehouseNum).performClick()
        val detail = next(screen, WarehouseDetailActivity::class.java)
        waitFor("the order detail") { detail.findViewById<RecyclerView>(R.id.rvGoods).rowCount() == 3 }
        assertEquals(listOf("今日晚班", fruit.warehouseNum, "赵刚", "待入库"),
            listOf(R.id.tvOrderBatch, R.id.tvOrderId, R.id.tvPurchasePeople, R.id.tvOrderState).map { detail.text(it) })
        val lines = detail.window.decorView
        assertEquals(listOf("苹果", "香蕉", "橙子"), goods(lines, R.id.tvGoodsName))
        assertEquals(listOf("实购:20斤", "实购:24斤", "实购:6斤"), goods(lines, R.id.tvPurchaseNum))

        // A stock purchase row opens a different detail screen, with purchaser and assignment
        // fields.
        all.rowOf("JH903").performClick()
        val stock = next(screen, BuyStockOverDetailActivity::class.java)
        waitFor("the stock purchase detail") { stock.findViewById<RecyclerView>(R.id.rvGoods).rowCount() == 2 }
        assertEquals(listOf("JH903", "张明", "已分配", "孙丽"),
            listOf(R.id.tvOrderId, R.id.tvPerson, R.id.tvOrderState, R.id.tvPurchasePerson).map { stock.text(it) })
        assertEquals(listOf("香蕉", "橙子"), goods(stock.window.decorView, R.id.tvGoodsName))
        assertEquals(listOf("30斤", "25斤"), goods(stock.window.decorView, R.id.tvBuyNum))
    }

    @Test
    fun viewInStockDifferences() {
        val stock = server.state.stockPurchases.first { it.purchaseNo == "JH903" }
        synchronized(server.state) {
            // The differences are set in the state with the same arithmetic the difference route
            // uses: 18−20 = −2, 24−24 = 0, 7.5−6 = +1.5.
            fruit.goodsList.zip(nums("18", "24", "7.5")).forEach { (line, real) ->
                line.realNum = real
                line.differNum = real - line.purchNum
            }
            // Fruit gets the current time, while JH903 below gets a fixed earlier one. The list
            // sorts by in-stock time newest first, so fruit is row 0 and JH903 row 1.
            fruit.apply { storageStatus = 1; isDiffer = 1; instockTime = server.state.now() }
            stock.detailList.zip(nums("28", "25")).forEach { (line, real) ->
                line.realNum = real
                line.differNum = real - line.buyNum
            }
            stock.apply { storageStatus = 1; isDiffer = 1; storageTime = "2024-05-01 10:00:00" }
            // This order is done but has no difference, so it must stay out of the list, which
            // holds exactly 2 rows.
            server.state.warehouseOrders.first { it.memberName == "钱伟" }.storageStatus = 1
        }
        val screen = fromHome("入库差异", WarehouseDifferenceActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvWarehouseDifference)
        waitFor("the orders with a difference") { list.rowCount() == 2 }
        val shop = list.row(0)
        // "店" marks a warehouse purchase order and "仓" a stock purchase.
        assertEquals(listOf("店", "入库单号：${fruit.warehouseNum}", "入库时间：${fruit.instockTime}"),
            listOf(R.id.tvType, R.id.tvOrderId, R.id.tvOrderTime).map { shop.text(it) })
        assertEquals(listOf("实购:20斤", "实购:24斤", "实购:6斤"), goods(shop, R.id.tvPurchaseNum))
        assertEquals(listOf("实到:18斤", "实到:24斤", "实到:7.5斤"), goods(shop, R.id.tvWarehouseNum))
        // A positive difference is shown with "+" and zero with no sign.
        assertEquals(listOf("差异:-2", "差异:0", "差异:+1.5"), goods(shop, R.id.tvDifferenceNum))
        val store = list.row(1)
        assertEquals(listOf("仓", "入库单号：JH903"), listOf(R.id.tvType, R.id.tvOrderId).map { store.text(it) })
        assertEquals(listOf("差异:-2", "差异:0"), goods(store, R.id.tvDifferenceNum))
    }

    @Test
    fun failedLoadsOfTheDifferences() {
        // The seeded orders have no differences, so these 11 are the whole list. The first page
        // shows 10, and 11 are expected once loading recovers.
        server.state.warehouseOrders += (1..11).map { WarehouseOrder().apply { id = "d$it"; warehouseNum = "RK$it"; storageStatus = 1; isDiffer = 1; instockTime = "2024-05-01 08:00:$it" } }
        val screen = fromHome("入库差异", WarehouseDifferenceActivity::class.java)
        failedLoads(screen.findViewById(R.id.refreshDiffer), screen.findViewById(R.id.rvWarehouseDifference), 11)
    }
}
