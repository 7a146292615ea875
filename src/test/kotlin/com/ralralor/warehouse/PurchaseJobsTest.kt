/*
 * Tests the store purchase order and purchase assignment screens under Robolectric, seeding and
 * checking the shared server state around each flow. batchList opens a batch list from a home tile
 * and waits until it has rows. purchaseSort builds on batchList to open the 今日早班 assignment
 * screen, and waits until its pending tab shows three category lines, four persons and four
 * categories. purchaseSort also stores that batch list in the batches field, which
 * assignAndChangePurchasers reads at its end to check that the earlier list has refreshed. Small
 * extensions turn rows into plain strings, so the assertions compare text.
 */
package com.ralralor.warehouse

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.SelectPeopleDialog
import com.ralralor.warehouse.fragment.purchase.OverFragment
import com.ralralor.warehouse.fragment.purchase.WaitFragment
import com.ralralor.warehouse.stub.Batch
import com.ralralor.warehouse.stub.StoreOrder
import com.ralralor.warehouse.utils.Utils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J07 store purchase orders, J08 purchase assignment, J28 purchase detail of a goods line. */
class PurchaseJobsTest : AppTest() {
    /**
     * Set only by purchaseSort; a test that reads it without calling purchaseSort first fails with
     * UninitializedPropertyAccessException.
     */
    private lateinit var batches: BatchListActivity

    @Before
    fun login() = signIn()

    /**
     * Returns the first row whose view [id] shows exactly [text]; it throws NoSuchElementException
     * when no row matches.
     */
    private fun RecyclerView.rowWith(id: Int, text: String) = rows().first { it.text(id) == text }

    private fun View.list(id: Int) = findViewById<RecyclerView>(id)

    /** Taps the home tile [name] and gives the batch list it opens, loaded. */
    private fun batchList(name: String): BatchListActivity {
        val list = fromHome(name, BatchListActivity::class.java)
        // Any row at all counts as loaded, so callers that need an exact count wait again
        // themselves.
        waitFor("the batches") { list.rvOrder().rowCount() > 0 }
        return list
    }

    private fun BatchListActivity.rvOrder() = findViewById<RecyclerView>(R.id.rvOrder)

    private fun BatchListActivity.shown() = rvOrder().rows().map { it.text(R.id.tvBatch) + " " + it.text(R.id.tvBatchState) }

    /** Opens 今日早班 from the 采购分配 tile; the 待分配 tab has loaded its lines, persons and categories. */
    private fun purchaseSort(): PurchaseSortActivity {
        batches = batchList("采购分配")
        batches.rvOrder().rowWith(R.id.tvBatch, "今日早班").press()
        val sort = next(batches, PurchaseSortActivity::class.java)
        val wait = sort.fragment<WaitFragment>()
        // Lines, persons and categories arrive separately, so all three are awaited before a test
        // taps anything that depends on them.
        waitFor("the lines to assign") { wait.requireView().list(R.id.rvOrder).rowCount() == 3 && wait.persons.size == 4 && wait.goodsKinds.size == 4 }
        return sort
    }

    /**
     * Takes the first attached fragment of type T; it throws if that tab's fragment has not been
     * added yet.
     */
    private inline fun <reified T : Fragment> PurchaseSortActivity.fragment() = supportFragmentManager.fragments.filterIsInstance<T>().first()

    private fun View.kinds() = list(R.id.rvOrder).rows().map { it.text(R.id.boxOrderId) }

    @Test
    fun processBatchOfStoreOrders() {
        val list = batchList("门店采购单")
        assertEquals(listOf("明日早班 待处理", "今日早班 已处理", "今日晚班 已处理"), list.shown())

        // A range of one day starting one day ahead leaves only tomorrow's batch, 明日早班.
        typeRange(list.findViewById(R.id.tvDate), 1, 1).findViewById<View>(R.id.confirm_button).press()
        waitFor("the batches of tomorrow") { list.rvOrder().rowCount() == 1 }
        assertEquals(listOf("明日早班 待处理"), list.shown())

        list.rvOrder().row(0).press()
        val orders = next(list, StoreOrderActivity::class.java)
        val rv = orders.findViewById<RecyclerView>(R.id.rvOrder)
        waitFor("the store orders") { rv.rowCount() == 3 }
        assertEquals(listOf("采购门店:东城店", "采购门店:西城店", "采购门店:南湖店"), rv.rows().map { it.text(R.id.boxStoreName) })

        rv.row(1).press()
        val detail = next(orders, StoreOrderDetailActivity::class.java)
        waitFor("the order detail") { detail.text(R.id.tvPurchaseId) == "DD402" }
        assertEquals(listOf("黄瓜 12斤", "苹果 10斤", "猪肉 8斤"),
            detail.findViewById<RecyclerView>(R.id.rvGoods).rows().map { it.text(R.id.tvGoodsName) + " " + it.text(R.id.tvGoodsNum) })

        // Processing the batch sets its status to "2" and leaves its seven goods lines waiting for
        // assignment (assignStatus 1). It then finishes both screens and opens the assignment
        // batch list, where the batch shows 待分配.
        orders.findViewById<View>(R.id.tvSure).press()
        waitFor("the batch to be processed") { toast() == "批次处理成功" }
        assertEquals("2", server.state.batches.first { it.batchId == "1001" }.status)
        assertEquals(7, server.state.batchGoods.count { it.batchId == "1001" && it.assignStatus == 1 })
        assertTrue(orders.isFinishing && list.isFinishing)
        val toAssign = next(orders, BatchListActivity::class.java)
        waitFor("the batches to assign") { toAssign.rvOrder().rowCount() == 3 }
        assertEquals("明日早班 待分配", toAssign.shown()[0])
    }

    @Test
    fun theRangeConfirmedAsProposedKeepsItsDays() = proposedRangeKept { batchList("门店采购单") }

    @Test
    fun failedLoadsOfTheStoreOrders() {
        // The eight added orders join the three that batch 1001 already has, so the list should
        // reach 11 rows.
        server.state.storeOrders += (1..8).map { StoreOrder().apply { id = "49$it"; purchaseNum = "DD49$it"; batchId = "1001"; shopId = "201"; shopName = "东城店"; memberName = "刘店长"; purchaseTime = "2024-05-01 08:00:0$it" } }
        val list = batchList("门店采购单")
        list.rvOrder().rowWith(R.id.tvBatch, "明日早班").press()
        val orders = next(list, StoreOrderActivity::class.java)
        failedLoads(orders.findViewById(R.id.refreshOrder), orders.findViewById(R.id.rvOrder), 11)
    }

    @Test
    fun processingAnEmptyBatchSendsNothing() {
        server.state.batches += Batch().apply { batchId = "1009"; batchName = "空批次"; arriveDate = server.state.today() }
        val list = batchList("门店采购单")
        list.rvOrder().rowWith(R.id.tvBatch, "空批次").press()
        val orders = next(list, StoreOrderActivity::class.java)
        // An empty batch gives no row to wait for, so the test waits for the loading dialog to
        // close instead.
        waitFor("the empty order list") { !ShadowDialog.getLatestDialog().isShowing }

        orders.findViewById<View>(R.id.tvSure).press()
        // With no orders the batch keeps status "1" and no new screen is started.
        assertEquals("暂无采购单可供处理", toast())
        assertEquals("1", server.state.batches.first { it.batchId == "1009" }.status)
        assertNull(shadowOf(orders).nextStartedActivity)
    }

    @Test
    fun assignAndChangePurchasers() {
        val sort = purchaseSort()
        val wait = sort.fragment<WaitFragment>().requireView()
        assertEquals(listOf("分类：蔬菜", "分类：水果", "分类：肉禽蛋"), wait.kinds())

        wait.findViewById<View>(R.id.llSort).press()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The category popup is the latest PopupWindow; choosing 水果 filters the pending lines down
        // to that one category.
        popup.contentView.list(R.id.rvSort).rowWith(R.id.tvSortName, "水果").press()
        waitFor("the fruit lines") { wait.kinds() == listOf("分类：水果") }
        wait.list(R.id.rvOrder).row(0).findViewById<View>(R.id.boxOrderId).press()
        wait.findViewById<View>(R.id.tvSure).press()
        choosePerson("孙丽")
        // Assigning the only shown line hides the list; the remaining categories only come back
        // once 全部 is chosen again.
        waitFor("the fruit to be assigned") { toast() == "分配成功" && wait.list(R.id.rvOrder).visibility == View.GONE }

        wait.findViewById<View>(R.id.llSort).press()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.list(R.id.rvSort).rowWith(R.id.tvSortName, "全部").press()
        waitFor("the lines left") { wait.kinds() == listOf("分类：蔬菜", "分类：肉禽蛋") }
        // Select-all then ticks every remaining line, so one confirm assigns all six goods to the
        // second purchaser.
        wait.findViewById<CheckBox>(R.id.boxCheckAll).press()
        wait.findViewById<View>(R.id.tvSure).press()
        choosePerson("周强")
        waitFor("no line left") { wait.list(R.id.rvOrder).visibility == View.GONE && wait.findViewById<View>(R.id.llNothing).visibility == View.VISIBLE }

        val lines = server.state.batchGoods.filter { it.batchId == "1002" }
        // Every line of batch 1002 must end assigned (assignStatus 2) with the operator and an
        // assign time filled in.
        assertTrue(lines.all { it.assignStatus == 2 && it.operName == "张明" && it.assignTime.isNotEmpty() })
        // The warehouse orders of the batch are keyed by purchaser; each one must be a shop_order
        // with storageStatus 0, checked inside also while the map is built.
        assertEquals(mapOf("孙丽" to listOf("橙子"), "周强" to listOf("西红柿", "大白菜", "黄瓜", "鸡蛋", "鸡胸肉", "猪肉")),
            server.state.warehouseOrders.filter { it.batchId == "1002" }
                .associate { o -> o.memberName to o.goodsList.map { it.goodsName }.also { assertEquals("shop_order", o.orderType); assertEquals(0, o.storageStatus) } })

        sort.findViewById<View>(R.id.llOver).press()
        val over = sort.fragment<OverFragment>().requireView()
        waitFor("the assigned lines") { over.list(R.id.rvOrder).rowCount() == 3 }
        val rows = over.list(R.id.rvOrder).rows()
        // A set is compared because the order of the three assigned category rows is not asserted.
        assertEquals(setOf("分类：蔬菜 采购员：周强 操作人：张明", "分类：水果 采购员：孙丽 操作人：张明", "分类：肉禽蛋 采购员：周强 操作人：张明"),
            rows.map { it.text(R.id.tvOrderId) + " " + it.text(R.id.tvPurchasePeople) + " " + it.text(R.id.tvPeople) }.toSet())
        assertTrue(rows.all { it.text(R.id.tvOrderTime).startsWith("分配时间：" + server.state.today()) })

        val tomato = rows.first { it.text(R.id.tvOrderId) == "分类：蔬菜" }.list(R.id.rvGoods).rowWith(R.id.tvGoodsName, "西红柿")
        tomato.findViewById<View>(R.id.ivEdit).press()
        choosePerson("赵刚")
        // Moving 西红柿 to a new purchaser splits it out of the 蔬菜 group, so the done tab grows from
        // 3 rows to 4.
        waitFor("the purchaser to change") { toast() == "修改成功" && over.list(R.id.rvOrder).rowCount() == 4 }
        assertEquals("赵刚", lines.first { it.goodsName == "西红柿" }.memberName)
        assertEquals(listOf("西红柿"), server.state.warehouseOrders.first { it.batchId == "1002" && it.memberName == "赵刚" }.goodsList.map { it.goodsName })
        // The batch list opened at the start should refresh to 已分配 now that every line is
        // assigned.
        waitFor("the batch to show assigned") { batches.rvOrder().rowWith(R.id.tvBatch, "今日早班").text(R.id.tvBatchState) == "已分配" }
    }

    @Test
    fun anAnswerAfterTheLinesAreGoneIsDropped() {
        val sort = purchaseSort()
        // The lambda posts a REFRESH_PURCHASE_SORT event on the default EventBus, the trigger the
        // shared helper uses with the pending fragment.
        answersWithTheViewsGone(sort, listOf(sort.fragment<WaitFragment>())) { EventBus.getDefault().post(EventBusModel(Utils.REFRESH_PURCHASE_SORT, true)) }
    }

    @Test
    fun confirmWithNothingSelectedSendsNothing() {
        val wait = purchaseSort().fragment<WaitFragment>().requireView()
        wait.findViewById<View>(R.id.tvSure).press()
        assertEquals("请先选择需要分配的订单", toast())
        assertTrue(server.state.batchGoods.filter { it.batchId == "1002" }.all { it.assignStatus == 1 })
        // No person picker may open while no line is selected, and every line keeps assignStatus
        // 1.
        assertFalse(ShadowDialog.getLatestDialog() is SelectPeopleDialog)
    }

    @Test
    fun purchaseDetailOfAGoodsLine() {
        val sort = purchaseSort()
        val vegetables = sort.fragment<WaitFragment>().requireView().list(R.id.rvOrder).row(0)
        vegetables.list(R.id.rvGoods).rowWith(R.id.tvGoodsName, "西红柿").press()
        val detail = next(sort, GoodsDetailActivity::class.java)
        waitFor("the purchase detail") { detail.findViewById<RecyclerView>(R.id.rvStore).rowCount() == 2 }
        assertEquals("西红柿", detail.text(R.id.tvGoodsName))
        // 28 斤 is the sum of the store demands below: 18 ordered by one store plus 10 reserved by
        // the other.
        assertEquals("28斤", detail.text(R.id.edtGoodsNum))
        assertEquals(listOf("东城店 订货：18  预约：0", "西城店 订货：0  预约：10"),
            detail.findViewById<RecyclerView>(R.id.rvStore).rows().map { it.text(R.id.tvStoreName) + " " + it.text(R.id.tvGoodsPurchaseNum) })
    }
}
