/*
 * Walks order sorting from the batch list into OrderSortActivity, whose tabs list work that is
 * waiting to be assigned, assigned, and sorted. It covers one batch sorted by store order and one
 * sorted by goods category. Tests assign sorters and type sort numbers into the per-order and
 * per-goods screens, then check both the screens and server.state; reads of server.state go
 * through held, which locks that object. Each sorting screen taken through sorter is recorded so
 * that closeSorters can unregister it from EventBus after the test. Other tests cover empty input,
 * failed and paged loads, recreating the screen during a load, and leaving it while a load fails.
 */
package com.ralralor.warehouse

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.fragment.order.StoreFragment
import com.ralralor.warehouse.fragment.order.StoreOverFragment
import com.ralralor.warehouse.fragment.order.StoreWaitFragment
import com.ralralor.warehouse.stub.BatchGoods
import com.ralralor.warehouse.stub.GoodsKind
import com.ralralor.warehouse.stub.StoreOrder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

/** J13-J17: order sorting by store order and by goods category (订单分拣 / 分类分拣). */
class SortingJobsTest : AppTest() {

    /** Sorting screens opened; left open they would still answer the typing of the next test. */
    private val sorters = ArrayList<Activity>()

    @After
    fun closeSorters() = sorters.forEach { EventBus.getDefault().unregister(it) }

    /**
     * Only screens taken through this helper are unregistered after the test; screens reached
     * through next() directly are not.
     */
    private fun <T : Activity> sorter(from: Activity, cls: Class<T>): T = next(from, cls).also { sorters += it }

    /** Home → 订单分拣 → the row of [batch] → its sorting screen. */
    private fun openSorting(batch: String): OrderSortActivity {
        // Signs in, opens the batch list from the home tile and taps the row whose tvBatch equals
        // batch; first throws if no row has that name.
        signIn()
        val batches = batches()
        batches.rows().first { it.text(R.id.tvBatch) == batch }.performClick()
        return next(batches.context as BatchListActivity, OrderSortActivity::class.java)
    }

    /** The intent with which 订单分拣 opens the sorting screen of [batch]. */
    private fun sortingOf(batch: String): Intent {
        signIn()
        val batches = batches()
        batches.rows().first { it.text(R.id.tvBatch) == batch }.performClick()
        // Returns the intent without starting an activity from it, so callers such as whileLoading
        // can build the screen themselves.
        return shadowOf(batches.context as Activity).nextStartedActivity
    }

    private fun batches(): RecyclerView {
        // Each call goes through the home tile again, so a late call, as at the end of
        // sortStoreOrders, gets a fresh list that shows the current batch states.
        val list = fromHome("订单分拣", BatchListActivity::class.java).findViewById<RecyclerView>(R.id.rvOrder)
        waitFor("the batches") { list.rowCount() > 0 }
        return list
    }

    private inline fun <reified T : Fragment> OrderSortActivity.tab(): View {
        // Waits until some fragment of type T has a view, because requireView would throw before
        // then.
        waitFor("the tab ${T::class.java.simpleName}") { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.first { it is T }.requireView()
    }

    private fun View.list() = findViewById<RecyclerView>(R.id.rvGoods)

    /** Answers the dialog on top with its 确定. */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSure).performClick()

    /** Picks [name] in the popup that the filter [bar] opens. */
    private fun filter(bar: View, name: String) {
        bar.press()
        // latestPopupWindow is the last popup shown in the app, so press must have just opened it.
        // A popup whose content is not a RecyclerView fails the cast.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        list.rows().first { it.text(R.id.tvSortName) == name }.performClick()
    }

    /** The sort-number fields of a StoreSortDetailNewActivity by goods name, kind by kind. */
    private fun StoreSortDetailNewActivity.fields() = findViewById<RecyclerView>(R.id.rvGoods).rows()
        .flatMap { it.list().rows() }.associate { it.text(R.id.tvGoodsName) to it.findViewById<EditText>(R.id.edtSortNum) }

    /**
     * Maps each store row's name to its sort-number field. associate keeps row order, which the
     * tests compare through keys and values, and a repeated name would keep only its last field.
     */
    private fun BatchGoodsSortActivity.fields() = findViewById<RecyclerView>(R.id.rvStores).rows()
        .associate { it.text(R.id.tvStoreName) to it.findViewById<EditText>(R.id.edtSortNum) }

    private fun pressBack(screen: Activity) {
        // Sends only a key-down BACK event to onKeyDown, then confirms the dialog that this opens.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        confirm()
    }

    /**
     * first throws if no store order has that purchaseNum.
     */
    private fun order(no: String): StoreOrder = server.state.storeOrders.first { it.purchaseNum == no }

    /**
     * Runs read while holding server.state's monitor, so it cannot interleave with any code that
     * locks the same object.
     */
    private fun <T> held(read: () -> T): T = synchronized(server.state) { read() }

    /**
     * One numberCache per goods line, in the order's list order, which is where the screens'
     * drafts are checked.
     */
    private fun drafts(no: String) = held { order(no).purchaseShopGoodsEntityList.map { it.numberCache } }

    /**
     * toPlainString keeps numbers out of exponent form, so 17 reads as "17"; a line with no sort
     * number gives null.
     */
    private fun sortNums(no: String) = held { order(no).purchaseShopGoodsEntityList.map { it.sortNum?.toPlainString() } }

    /** The lines of goods [goods] in the orders of batch [batchId], store by store. */
    private fun linesOf(batchId: String, goods: String) = held {
        // Lines come in storeOrders order and then in each order's goods order, which gives the
        // store-by-store order that the assertions expect.
        server.state.storeOrders.filter { it.batchId == batchId }.flatMap { it.purchaseShopGoodsEntityList }.filter { it.goodsName == goods }
    }

    @Test
    fun assignSortersPerStoreOrder() {
        val sorting = openSorting("今日早班")
        val waiting = sorting.tab<StoreFragment>()
        waitFor("the orders to sort") { waiting.list().rowCount() == 3 }
        assertEquals(listOf("采购门店:东城店", "采购门店:西城店", "采购门店:南湖店"), waiting.list().rows().map { it.text(R.id.tvStoreName) })
        // Before an order is sorted, its goods rows hide the sort number entirely (GONE).
        assertEquals(View.GONE, waiting.list().row(0).list().row(0).findViewById<View>(R.id.tvSortNum).visibility)

        // The first row is assigned through its own button and leaves 待分拣 at once. The other two
        // are then ticked and assigned together through tvSure.
        waiting.list().row(0).findViewById<View>(R.id.btnSortPerson).performClick()
        choosePerson("赵刚")
        waitFor("DD404 to leave 待分拣") { waiting.list().rowCount() == 2 }
        waiting.list().rows().forEach { it.findViewById<View>(R.id.boxOrderId).performClick() }
        waiting.findViewById<View>(R.id.tvSure).press()
        choosePerson("钱伟")
        waitFor("every order to leave 待分拣") { waiting.list().rowCount() == 0 }
        assertEquals("分配成功", toast())

        val assigned = sorting.tab<StoreWaitFragment>().list()
        waitFor("the assigned orders") { assigned.rowCount() == 3 }
        assertEquals(listOf("分拣人：赵刚", "分拣人：钱伟", "分拣人：钱伟"), assigned.rows().map { it.text(R.id.tvPerson) })
        // On the server, each order carries the sorter it was given, in the same order as the
        // assigned tab.
        assertEquals(listOf("赵刚", "钱伟", "钱伟"), held { listOf("DD404", "DD405", "DD406").map { order(it).sortingAssignPerson } })
    }

    @Test
    fun assignSorterWithNobodyChosen() {
        val waiting = openSorting("今日早班").tab<StoreFragment>()
        waitFor("the orders to sort") { waiting.list().rowCount() == 3 }
        waiting.list().row(0).findViewById<View>(R.id.btnSortPerson).performClick()
        // The dialog is kept so the test can check that 确定 with nobody chosen closes it without
        // assigning anyone.
        val dialog = ShadowDialog.getLatestDialog()
        confirm()
        assertFalse(dialog.isShowing)
        assertEquals(3, waiting.list().rowCount())
        assertTrue(held { server.state.storeOrders.all { it.sortingAssignPerson.isEmpty() } })
    }

    @Test
    fun failedLoadsOfTheSortingLists() {
        held {
            // Adds 39 orders to the same batch: n % 3 == 1 gives 13 assigned, n % 3 == 2 gives 13
            // sorted, and the other 13 stay unassigned. With the three seeded waiting orders, the
            // tabs expect 16, 13 and 13 rows.
            server.state.storeOrders += (1..39).map { n ->
                StoreOrder().apply {
                    id = "9$n"; purchaseNum = "DD9$n"; batchId = "1002"; batchName = "今日早班"; shopId = "201"; shopName = "东城店"; purchaseTime = "2024-05-01 08:00:00"
                    if (n % 3 == 1) sortingAssignPerson = "孙丽"
                    if (n % 3 == 2) sortingStatus = 1
                }
            }
        }
        val sorting = openSorting("今日早班")
        for ((tab, cls, rows) in listOf(Triple(R.id.llGoods, StoreFragment::class.java, 16), Triple(R.id.llWait, StoreWaitFragment::class.java, 13), Triple(R.id.llStore, StoreOverFragment::class.java, 13))) {
            // Switches tabs by clicking, then waits for the fragment's view as tab() does, since
            // its page is read directly.
            sorting.findViewById<View>(tab).performClick()
            waitFor("the tab ${cls.simpleName}") { sorting.supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } }
            val page = sorting.supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView()
            failedLoads(page.findViewById(R.id.refreshOrder), page.list(), rows)
        }
    }

    @Test
    fun turningTheSortingScreenWhileItsListsLoad() {
        // sortingOf supplies the intent that the batch list would start, so whileLoading can build
        // the screen and recreate it while its lists load.
        val sorting = whileLoading(OrderSortActivity::class.java, 3, sortingOf("今日早班")) { recreate() }.get()
        assertEquals(3, sorting.tab<StoreFragment>().list().rowCount())
    }

    @Test
    fun sortStoreOrders() {
        val sorting = openSorting("今日早班")
        val waiting = sorting.tab<StoreFragment>()
        waitFor("the orders to sort") { waiting.list().rowCount() == 3 }

        waiting.list().row(0).findViewById<View>(R.id.btnSortOver).performClick()
        var detail = sorter(sorting, StoreSortDetailNewActivity::class.java)
        waitFor("the goods of DD404") { detail.fields().size == 3 }
        assertEquals("东城店订单分拣", detail.text(R.id.tvTitle))
        detail.fields()["西红柿"]!!.setText("17")
        // Each change posts the whole draft; two posts in flight may land in either order.
        waitFor("the first draft on the server") { drafts("DD404") == listOf("17", "", "") }
        // 鸡蛋 is the order's third goods line, so its 5 lands in the third draft slot.
        detail.fields()["鸡蛋"]!!.setText("5")
        waitFor("the draft on the server") { drafts("DD404") == listOf("17", "", "5") }
        // Leaving with back keeps the draft, and reopening the same order below shows it again.
        pressBack(detail)

        waiting.list().row(0).findViewById<View>(R.id.btnSortOver).performClick()
        detail = sorter(sorting, StoreSortDetailNewActivity::class.java)
        waitFor("the goods of DD404") { detail.fields().size == 3 }
        assertEquals(listOf("17", "", "5"), detail.fields().values.map { it.text.toString() })
        // After the confirm, the fields clear on screen at once, while the server's draft clears
        // only once the post lands, which is why it is waited for.
        detail.findViewById<View>(R.id.tvDelete).press()
        confirm()
        assertEquals(listOf("", "", ""), detail.fields().values.map { it.text.toString() })
        waitFor("the draft to be cleared") { drafts("DD404") == listOf("", "", "") }

        // zip pairs the numbers with the fields in row order: 17 for 西红柿, then 6 and 5 for the
        // next two lines.
        listOf("17", "6", "5").zip(detail.fields().values).forEach { (n, field) -> field.setText(n) }
        detail.findViewById<View>(R.id.btnSortOver).press()
        // The prompt counts three goods with three filled; in sortOneGoodsAcrossStores it counts
        // stores instead.
        assertEquals("共3种商品，已填写3种商品的分拣数，确定分拣完成吗？",
            ShadowDialog.getLatestDialog().window!!.decorView.text(R.id.tvContent))
        confirm()
        waitFor("DD404 to leave 待分拣") { waiting.list().rowCount() == 2 }
        assertEquals("分拣完成", toast())
        assertEquals(listOf("17", "6", "5"), sortNums("DD404"))

        // left is the expected row count after each round, 1 and then 0. Row 0 is always the next
        // order, because finished orders leave the list.
        for ((left, nums) in listOf(1 to listOf("10", "9", "4"), 0 to listOf("15", "4", "6"))) {
            waiting.list().row(0).findViewById<View>(R.id.btnSortOver).performClick()
            detail = sorter(sorting, StoreSortDetailNewActivity::class.java)
            waitFor("the goods") { detail.fields().size == 3 }
            nums.zip(detail.fields().values).forEach { (n, field) -> field.setText(n) }
            detail.findViewById<View>(R.id.btnSortOver).performClick()
            confirm()
            waitFor("the order to leave 待分拣") { waiting.list().rowCount() == left }
        }

        val sorted = sorting.tab<StoreOverFragment>()
        waitFor("the sorted orders") { sorted.list().rowCount() == 3 }
        // The row is found by order number rather than by position, since the sorted tab's order
        // is not asserted.
        val row = sorted.list().rows().first { it.text(R.id.tvOrderId) == "订单编号:DD404" }
        // The sub-order number is generated on the server, so it is read back from there and not
        // written as a literal.
        assertEquals("子订单号：" + held { order("DD404").sortingNo }, row.text(R.id.tvOrderSortId))
        assertEquals("分拣人：张明", row.text(R.id.tvPerson))
        // The store filter leaves only DD405, the 西城店 order.
        filter(sorted.findViewById(R.id.tvStoreBy), "西城店")
        waitFor("the store filter") { sorted.list().rowCount() == 1 }
        assertEquals("订单编号:DD405", sorted.list().row(0).text(R.id.tvOrderId))
        // All three orders are sorted but none is delivered yet.
        assertTrue(held { listOf("DD404", "DD405", "DD406").map { order(it) }.all { it.sortingStatus == 1 && it.deliveryStatus == 0 } })

        // Once every order in the batch is sorted, a fresh batch list shows it as 已分拣.
        assertEquals("已分拣", batches().rows().first { it.text(R.id.tvBatch) == "今日早班" }.text(R.id.tvBatchState))
    }

    @Test
    fun finishSortingWithNothingTyped() {
        val sorting = openSorting("今日早班")
        val waiting = sorting.tab<StoreFragment>()
        waitFor("the orders to sort") { waiting.list().rowCount() == 3 }
        waiting.list().row(0).findViewById<View>(R.id.btnSortOver).performClick()
        val detail = sorter(sorting, StoreSortDetailNewActivity::class.java)
        waitFor("the goods of DD404") { detail.fields().size == 3 }
        detail.findViewById<View>(R.id.btnSortOver).performClick()
        assertEquals("分拣数不能为空", toast())
        // The refused finish writes no sort number to any line.
        assertEquals(listOf(null, null, null), sortNums("DD404"))
    }

    @Test
    fun assignSortersByCategory() {
        // DD409's type becomes 2 before the screen loads; the label check below expects 预约： on the
        // third kind's first line.
        held { order("DD409").type = 2 }
        val sorting = openSorting("今日晚班")
        val waiting = sorting.tab<StoreFragment>()
        waitFor("the kinds to sort") { waiting.list().rowCount() == 3 }
        // In category mode, each row's tvOrderId holds the kind's name.
        assertEquals(listOf("蔬菜", "水果", "肉禽蛋"), waiting.list().rows().map { it.text(R.id.tvOrderId) })
        assertEquals(listOf("采购：", "采购：", "预约："), waiting.list().rows().map { it.list().row(0).text(R.id.text1) })

        filter(waiting.findViewById(R.id.tvSortBy), "水果")
        waitFor("the 水果 filter") { waiting.list().rowCount() == 1 }
        val fruit = waiting.list().row(0)
        assertEquals(listOf("苹果", "香蕉", "橙子"), fruit.list().rows().map { it.text(R.id.tvGoodsName) })
        fruit.findViewById<View>(R.id.boxOrderId).performClick()
        waiting.findViewById<View>(R.id.tvSure).press()
        choosePerson("孙丽")
        // The filter still shows only 水果, so assigning it empties the list; switching back to 全部
        // shows the two kinds that are left.
        waitFor("水果 to leave 待分拣") { waiting.list().rowCount() == 0 }
        assertEquals("分配成功", toast())
        filter(waiting.findViewById(R.id.tvSortBy), "全部")
        waitFor("the other kinds") { waiting.list().rowCount() == 2 }

        val assigned = sorting.tab<StoreWaitFragment>().list()
        waitFor("the assigned kinds") { assigned.rowCount() == 1 }
        assertEquals("分类:水果", assigned.row(0).text(R.id.tvOrderId))
        assertEquals("分拣人员：孙丽", assigned.row(0).text(R.id.tvPerson))
        // In this mode, assignment is stored on the batch's goods in batchGoods, not on the store
        // orders.
        assertEquals(listOf("苹果", "香蕉", "橙子"), held {
            server.state.batchGoods.filter { it.batchId == "1003" && it.sortingAssignPerson == "孙丽" }.map { it.goodsName }
        })
    }

    @Test
    fun assignByCategoryWithNothingChosen() {
        val waiting = openSorting("今日晚班").tab<StoreFragment>()
        waitFor("the kinds to sort") { waiting.list().rowCount() == 3 }
        waiting.findViewById<View>(R.id.tvSure).press()
        // With no kind ticked, 确定 only shows a toast and assigns nothing.
        assertEquals("请先选择需要分配的商品", toast())
        assertTrue(held { server.state.batchGoods.all { it.sortingAssignPerson.isEmpty() } })
    }

    @Test
    fun pickingAKindAfterALaterPageListsThatKindFromItsStart() {
        held {
            // Ten kinds with one goods each in batch 1003 bring the list to 13 rows, enough for
            // loadTwoPages to fetch a second page before the filter is picked.
            server.state.kinds += (1..10).map { n -> GoodsKind().apply { id = "k$n"; kind = "类$n" } }
            server.state.batchGoods += (1..10).map { n -> BatchGoods().apply { id = "g$n"; batchId = "1003"; goodsId = "g$n"; goodsName = "货$n"; unit = "斤"; goodsKindId = "k$n" } }
        }
        val waiting = openSorting("今日晚班").tab<StoreFragment>()
        loadTwoPages(waiting.findViewById(R.id.refreshOrder), waiting.list(), 13)
        // Picking 水果 after the second page must list from the kind's start, so its single row
        // appears.
        filter(waiting.findViewById(R.id.tvSortBy), "水果")
        waitFor("the 水果 filter") { waiting.list().rowCount() == 1 }
        assertEquals("水果", waiting.list().row(0).text(R.id.tvOrderId))
    }

    /** The kinds' failed answer reaches the pages of a screen already left: nothing may crash. */
    @Test
    fun leavingCategorySortingWhileItsKindsFail() {
        val intent = sortingOf("今日晚班")
        // failing is set only after sortingOf has its intent, so the batch list loaded normally.
        server.failing = true
        // The activity is finished and taken down to destroyed while its loads are pending; the
        // test passes as long as nothing throws.
        whileLoading(OrderSortActivity::class.java, 3, intent) { get().finish(); pause().stop().destroy() }
    }

    @Test
    fun sortOneGoodsAcrossStores() {
        val sorting = openSorting("今日晚班")
        val waiting = sorting.tab<StoreFragment>()
        waitFor("the kinds to sort") { waiting.list().rowCount() == 3 }
        fun openApples(): BatchGoodsSortActivity {
            // Row 1 is the 水果 kind, and 苹果 is found by name among its goods.
            waiting.list().row(1).list().rows().first { it.text(R.id.tvGoodsName) == "苹果" }.performClick()
            val screen = sorter(sorting, BatchGoodsSortActivity::class.java)
            waitFor("the stores") { screen.fields().isNotEmpty() }
            return screen
        }

        var apples = openApples()
        // Before any sorting, both the goods total and the amount left to sort read 20斤.
        assertEquals("20斤", apples.text(R.id.tvGoodsNum))
        assertEquals("20斤", apples.text(R.id.tvGoodsSurplusNum))
        assertEquals(listOf("东城店", "西城店"), apples.fields().keys.toList())
        apples.fields()["东城店"]!!.setText("12")
        // Draft per store line, store by store: 12 for 东城店 and empty for 西城店.
        waitFor("the draft on the server") { linesOf("1003", "苹果").map { it.numberCache } == listOf("12", "") }
        pressBack(apples)

        apples = openApples()
        assertEquals("12", apples.fields()["东城店"]!!.text.toString())
        apples.findViewById<View>(R.id.btnSortOver).performClick()
        // Two stores with one filled; confirming sorts only the store that has a number.
        assertEquals("共2家门店，已填写1家门店的分拣数，确定分拣完成吗？",
            ShadowDialog.getLatestDialog().window!!.decorView.text(R.id.tvContent))
        confirm()
        waitFor("the sort to be recorded") { toast() == "分拣完成" }

        apples = openApples()
        // 20 minus the 12 already sorted leaves 8斤, and only the unsorted 西城店 is still offered.
        assertEquals("8斤", apples.text(R.id.tvGoodsSurplusNum))
        assertEquals(listOf("西城店"), apples.fields().keys.toList())
        apples.fields()["西城店"]!!.setText("7.5")
        apples.findViewById<View>(R.id.btnSortOver).performClick()
        confirm()
        // Once both stores are sorted, 苹果 leaves the 水果 kind, whose list drops to two goods.
        waitFor("苹果 to leave 待分拣") { waiting.list().row(1).list().rowCount() == 2 }
        // Decimal sort numbers are kept as typed: 7.5 stays 7.5.
        assertEquals(listOf("12", "7.5"), linesOf("1003", "苹果").map { it.sortNum?.toPlainString() })
    }

    @Test
    fun finishGoodsSortingWithNothingTyped() {
        val sorting = openSorting("今日晚班")
        val waiting = sorting.tab<StoreFragment>()
        waitFor("the kinds to sort") { waiting.list().rowCount() == 3 }
        waiting.list().row(1).list().row(0).performClick()
        val apples = sorter(sorting, BatchGoodsSortActivity::class.java)
        waitFor("the stores") { apples.fields().size == 2 }
        apples.findViewById<View>(R.id.btnSortOver).performClick()
        assertEquals("分拣数不能为空", toast())
        // The refused finish leaves sortNum null on both store lines.
        assertEquals(listOf(null, null), linesOf("1003", "苹果").map { it.sortNum })
    }

    @Test
    fun viewSortingDetails() {
        // Sets up one order per tab: DD404 stays unassigned, DD405 gets a sorter, and DD406 is
        // marked sorted with each sortNum one below its goodsNum.
        held {
            order("DD405").sortingAssignPerson = "孙丽"
            order("DD406").apply {
                sortingStatus = 1
                sortingNo = "FJ406"
                sortingUserName = "李华"
                purchaseShopGoodsEntityList.forEach { it.sortNum = it.goodsNum - BigDecimal.ONE }
            }
        }
        val sorting = openSorting("今日早班")
        val waiting = sorting.tab<StoreFragment>()
        // With DD405 assigned and DD406 sorted, only DD404 is still waiting.
        waitFor("the orders to sort") { waiting.list().rowCount() == 1 }
        waiting.list().row(0).performClick()
        val detail = next(sorting, OrderSortDetailActivity::class.java)
        waitFor("the detail of DD404") { detail.findViewById<RecyclerView>(R.id.rvGoods).rowCount() == 3 }
        assertEquals("DD404", detail.text(R.id.tvPurchaseId))
        assertEquals("东城店", detail.text(R.id.tvStoreName))
        assertEquals("今日早班", detail.text(R.id.tvBatchName))
        assertEquals(listOf("西红柿", "大白菜", "鸡蛋"), detail.findViewById<RecyclerView>(R.id.rvGoods).rows().map { it.text(R.id.tvGoodsName) })
        // An unassigned order hides its sorter field, and its goods keep their sort-number space
        // but hide the value (INVISIBLE, not GONE).
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvOverPeople).visibility)
        assertEquals(View.INVISIBLE, detail.findViewById<RecyclerView>(R.id.rvGoods).row(0).findViewById<View>(R.id.tvSortNum).visibility)

        val assigned = sorting.tab<StoreWaitFragment>().list()
        waitFor("the assigned order") { assigned.rowCount() == 1 }
        assigned.row(0).performClick()
        val assignedDetail = next(sorting, OrderSortDetailActivity::class.java)
        waitFor("the detail of DD405") { assignedDetail.findViewById<RecyclerView>(R.id.rvGoods).rowCount() == 3 }
        assertEquals("孙丽", assignedDetail.text(R.id.tvOverPeople))

        val sorted = sorting.tab<StoreOverFragment>().list()
        waitFor("the sorted order") { sorted.rowCount() == 1 }
        sorted.row(0).performClick()
        val sortedDetail = next(sorting, OrderSortOverDetailActivity::class.java)
        val lines = sortedDetail.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("the detail of DD406") { lines.rowCount() == 3 }
        assertEquals("FJ406", sortedDetail.text(R.id.tvSortId))
        assertEquals("李华", sortedDetail.text(R.id.tvOverPeople))
        // Each shown number is goodsNum minus one, followed by the line's unit.
        assertEquals(listOf("14斤", "3颗", "5斤"), lines.rows().map { it.text(R.id.tvSortNum) })
    }
}
