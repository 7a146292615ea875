/*
 * Exercises stock purchasing against the stub server. Every test signs in, drives the screens by
 * taps and typed text, and checks both what the screens show and what server.state holds. The cart
 * flow goes from the category list through the search screen to the order screen, where quantities
 * are changed, lines deleted and the order submitted, then on to the management screen. The
 * management tests use the 待分配 and 已分配 tabs of BuyStockActivity, the order detail and the 仓库入库
 * screen. They also add orders to server.state directly to exercise paging and date ranges.
 * cart(), openAdd() and openManagement() hold the setup that several tests share.
 */
package com.ralralor.warehouse

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.ChangeNumEditDialog
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.dialog.SelectPeopleDialog
import com.ralralor.warehouse.fragment.buystock.OverFragment
import com.ralralor.warehouse.fragment.buystock.WaitFragment
import com.ralralor.warehouse.stub.StockPurchase
import com.ralralor.warehouse.utils.Utils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.time.LocalDate

/** J21-J22: create a stock purchase order through the cart (仓库进货), assign its purchaser (仓库进货单). */
class StockPurchaseJobsTest : AppTest() {

    @Before
    fun login() = signIn()

    /**
     * Reads the server's cart while holding server.state's monitor, so the list is not read while
     * other code locked on the same object changes it. Each line becomes name and quantity in
     * plain notation, e.g. "猪肉 25.5", so tests compare plain strings.
     */
    private fun cart() = synchronized(server.state) { server.state.buyStockCart.map { "${it.goodsName} ${it.purchaseCount.toPlainString()}" } }

    private fun openAdd(): Pair<BuyStockAddActivity, RecyclerView> {
        val add = fromHome("仓库进货", BuyStockAddActivity::class.java)
        val goods = add.findViewById<RecyclerView>(R.id.rvSortDetail)
        // Four rows and a badge of 0 mean the first category has loaded and the cart starts empty,
        // which the badge counts below rely on.
        waitFor("the vegetables") { goods.rowCount() == 4 && add.text(R.id.tvPurchaseNum) == "0" }
        return add to goods
    }

    @Test
    fun createAStockPurchaseOrderThroughTheCart() {
        val (add, goods) = openAdd()
        add(goods, "西红柿", "10")
        waitFor("the badge") { add.text(R.id.tvPurchaseNum) == "1" }
        // Switching to the third category replaces the goods list with three rows, 鸡蛋 first.
        add.findViewById<RecyclerView>(R.id.rvSort).row(2).performClick()
        waitFor("the meat and eggs") { goods.rowCount() == 3 && goods.row(0).text(R.id.tvGoodsName) == "鸡蛋" }
        add(goods, "猪肉", "20")
        waitFor("the badge") { add.text(R.id.tvPurchaseNum) == "2" }

        add.findViewById<View>(R.id.tvSearch).press()
        val search = next(add, BuyStockSearchActivity::class.java)
        val found = search.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("all goods") { found.rowCount() == 10 }
        search.findViewById<EditText>(R.id.edtSearch).setText("瓜")
        // Typing alone filters the list: the 10 goods shrink to 黄瓜 only.
        waitFor("黄瓜 alone") { found.rowCount() == 1 && found.row(0).text(R.id.tvGoodsName) == "黄瓜" }
        add(found, "黄瓜", "6")
        waitFor("the badge") { search.text(R.id.tvPurchaseNum) == "3" }
        // The add screen under the search screen shows 3 as well, so a change made in search
        // reaches it.
        waitFor("the badge on 仓库进货") { add.text(R.id.tvPurchaseNum) == "3" }

        search.findViewById<View>(R.id.flPurchase).press()
        val order = next(search, BuyStockOrderActivity::class.java)
        val lines = order.findViewById<RecyclerView>(R.id.rvDelivery)
        waitFor("the cart") { lines.rowCount() == 3 }
        assertEquals(listOf("西红柿", "猪肉", "黄瓜"), lines.rows().map { it.text(R.id.tvGoodsName) })
        assertEquals("商品种类：3", order.text(R.id.tvGoodsType))
        // The total sums the lines: 10 + 20 + 6 = 36.
        assertEquals("进货量：36", order.text(R.id.tvGoodsTotal))

        lines.row(1).findViewById<View>(R.id.edtGoodsNum).performClick()
        val change = shown(ChangeNumEditDialog::class.java)
        change.requireViewById<EditText>(R.id.edtNum).setText("25.5")
        change.requireViewById<View>(R.id.tvSure).press()
        // Changing 猪肉 from 20 to 25.5 must reach both the server cart and the footer: 10 + 25.5 +
        // 6 = 41.5.
        waitFor("the new quantity to be saved and summed") { "猪肉 25.5" in cart() && order.text(R.id.tvGoodsTotal) == "进货量：41.5" }

        // After these two taps only row 2 (黄瓜) is marked, as the deletion checked below shows.
        order.findViewById<View>(R.id.boxAll).performClick()
        lines.row(2).findViewById<View>(R.id.boxPurchase).performClick()
        order.findViewById<View>(R.id.tvDelete).press()
        shown(OkAndCancelDialog::class.java).requireViewById<View>(R.id.tvSure).press()
        waitFor("黄瓜 to be deleted") { cart() == listOf("西红柿 10", "猪肉 25.5") && lines.rowCount() == 2 }
        // 10 + 25.5 = 35.5 once 黄瓜 is gone.
        assertEquals("进货量：35.5", order.text(R.id.tvGoodsTotal))

        order.findViewById<View>(R.id.btnSure).press()
        waitFor("the order") { toast() == "进货单提交成功" }
        // Submitting empties the server cart and appends the order to stockPurchases, so the new
        // order is read with last().
        assertTrue(cart().isEmpty())
        val made = server.state.stockPurchases.last()
        assertEquals(listOf("西红柿 10", "猪肉 25.5"), made.detailList.map { "${it.goodsName} ${it.purchaseCount.toPlainString()}" })
        assertEquals("张明", made.createOper)

        val manage = next(order, BuyStockActivity::class.java)
        val waiting = manage.supportFragmentManager.fragments.first { it is WaitFragment }.list()
        // The new order joins JH901 and JH902, which openManagement's tests find under 待分配, giving
        // three rows. The row is then found by its number, not its position.
        waitFor("the order to wait under 待分配") { waiting.rowCount() == 3 }
        assertEquals("待分配", waiting.rows().first { it.text(R.id.tvOrderId) == "订单编号：${made.purchaseNo}" }.text(R.id.tvOrderState))
    }

    @Test
    fun addingWithoutAQuantityIsRefused() {
        val (add, goods) = openAdd()
        // An empty quantity is refused: only a toast appears, the badge stays 0 and the server
        // cart stays empty.
        add(goods, "西红柿", "")
        assertEquals("请输入商品进货的数量", toast())
        assertEquals("0", add.text(R.id.tvPurchaseNum))
        assertTrue(cart().isEmpty())
    }

    @Test
    fun addingALoneDotIsRefused() {
        val (add, goods) = openAdd()
        add.findViewById<View>(R.id.tvSearch).press()
        val search = next(add, BuyStockSearchActivity::class.java)
        val found = search.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("all goods") { found.rowCount() == 10 }
        // The lone-dot check runs on both the category list and the search list, with the same
        // toast expected.
        loneDotRefused(listOf(goods, found), "请输入商品进货的数量")
        assertTrue(cart().isEmpty())
    }

    @Test
    fun failedLoadsOfTheGoodsLists() {
        moreGreens(9)
        val add = fromHome("仓库进货", BuyStockAddActivity::class.java)
        failedGoodsLoads(add, BuyStockSearchActivity::class.java, 13, 19)
    }

    @Test
    fun typingWhileTheNextPageLoadsShowsTheNewTextOnly() {
        moreGreens(7)
        val search = open(BuyStockSearchActivity::class.java)
        typeWhileLoadingMore(search)
    }

    @Test
    fun twoQuickQuantityChangesBothReachTheCart() {
        val (add, goods) = openAdd()
        add(goods, "西红柿", "10")
        waitFor("the badge") { add.text(R.id.tvPurchaseNum) == "1" }
        add(goods, "黄瓜", "6")
        waitFor("the badge") { add.text(R.id.tvPurchaseNum) == "2" }
        val order = open(BuyStockOrderActivity::class.java)
        val lines = order.findViewById<RecyclerView>(R.id.rvDelivery)
        waitFor("the cart") { lines.rowCount() == 2 }
        // Both dialogs are opened and filled before either is confirmed, and the two confirmations
        // then run back to back. The wait checks that neither change overwrote the other: 3 + 4 =
        // 7.
        val changes = listOf(0 to "3", 1 to "4").map { (row, count) ->
            lines.row(row).findViewById<View>(R.id.edtGoodsNum).performClick()
            shown(ChangeNumEditDialog::class.java).apply { requireViewById<EditText>(R.id.edtNum).setText(count) }
        }
        changes.forEach { it.requireViewById<View>(R.id.tvSure).performClick() }
        waitFor("both quantities to be saved and summed") { cart() == listOf("西红柿 3", "黄瓜 4") && order.text(R.id.tvGoodsTotal) == "进货量：7" }
    }

    /**
     * WaitFragment and OverFragment both hold their list as rvDelivery; requireView throws until
     * the fragment's view exists.
     */
    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.rvDelivery)

    private fun openManagement(): Pair<BuyStockActivity, RecyclerView> {
        val manage = fromHome("仓库进货单", BuyStockActivity::class.java)
        // The WaitFragment's view must exist before list() is called on it, since requireView
        // throws otherwise; the wait also requires manage.persons to be filled.
        waitFor("the purchasers") { manage.persons.isNotEmpty() && manage.supportFragmentManager.fragments.any { it is WaitFragment && it.view != null } }
        val waiting = manage.supportFragmentManager.fragments.first { it is WaitFragment }.list()
        // The stub starts with two orders to assign, JH901 and JH902.
        waitFor("the orders to assign") { waiting.rowCount() == 2 }
        return manage to waiting
    }

    @Test
    fun assignAPurchaser() {
        val (manage, waiting) = openManagement()
        assertEquals(listOf("订单编号：JH901", "订单编号：JH902"), waiting.rows().map { it.text(R.id.tvOrderId) })

        waiting.row(0).findViewById<View>(R.id.btnChoicePurchaser).press()
        choosePerson("孙丽")
        // Assigning JH901 takes it off 待分配, leaving one row. It also sets assignStatus 2 and the
        // purchaser on the server's order.
        waitFor("JH901 to leave 待分配") { waiting.rowCount() == 1 }
        assertEquals("分配成功", toast())
        val order = server.state.stockPurchases.first { it.purchaseNo == "JH901" }
        assertEquals(2, order.assignStatus)
        assertEquals("孙丽", order.purchasePerson)

        manage.findViewById<View>(R.id.llStore).performClick()
        val assigned = manage.supportFragmentManager.fragments.first { it is OverFragment }.list()
        waitFor("已分配 to list it") { assigned.rowCount() == 2 }
        // 已分配 lists the newly assigned JH901 ahead of JH903.
        assertEquals(listOf("订单编号：JH901", "订单编号：JH903"), assigned.rows().map { it.text(R.id.tvOrderId) })
        assertEquals("已分配", assigned.row(0).text(R.id.tvOrderState))

        assigned.row(0).performClick()
        val detail = next(manage, BuyStockDetailActivity::class.java)
        val goods = detail.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("the detail of JH901") { goods.rowCount() == 2 }
        assertEquals("已分配", detail.text(R.id.tvOrderState))
        assertEquals("孙丽", detail.text(R.id.tvPurchasePerson))
        // The detail shows the server's assignTime string unchanged.
        assertEquals(order.assignTime, detail.text(R.id.tvPurchaseTime))
        assertEquals(listOf("西红柿", "大白菜"), goods.rows().map { it.text(R.id.tvGoodsName) })

        val warehouse = fromHome("仓库入库", WarehouseActivity::class.java)
        warehouse.findViewById<View>(R.id.llWait).performClick()
        // Fully qualified because this WaitFragment belongs to 仓库入库 and is not the imported
        // buystock one.
        val pending = warehouse.supportFragmentManager.fragments.first { it is com.ralralor.warehouse.fragment.warehouse.WaitFragment }
            .requireView().findViewById<RecyclerView>(R.id.rvWarehouse)
        waitFor("JH901 to wait for in-stock") { pending.rows().any { it.text(R.id.tvOrderId) == "订单编号：JH901" } }
        val row = pending.rows().first { it.text(R.id.tvOrderId) == "订单编号：JH901" }
        assertEquals(listOf("仓", "待入库", "采购人：孙丽"), listOf(row.text(R.id.tvType), row.text(R.id.tvState), row.text(R.id.tvOrderPeople)))

        // Ten more assigned orders dated today bring 已分配 to 12 rows: JH901, JH903 and JH911 to
        // JH920. The list must load these across two pages.
        server.state.stockPurchases += (911..920).map { StockPurchase().apply { id = "$it"; purchaseNo = "JH$it"; assignStatus = 2; createTime = "${LocalDate.now()} 08:00:00" } }
        val over = manage.supportFragmentManager.fragments.first { it is OverFragment }.requireView()
        loadTwoPages(over.findViewById(R.id.refreshDelivery), assigned, 12)
        // JH9599 gets no assignStatus and is expected in 待分配 beside JH902 after the refresh below.
        // Its creation time is the last second of today.
        server.state.stockPurchases += StockPurchase().apply { id = "9599"; purchaseNo = "JH9599"; createTime = "${LocalDate.now()} 23:59:59" }
        manage.findViewById<View>(R.id.llGoods).performClick()
        val waitingView = manage.supportFragmentManager.fragments.first { it is WaitFragment }.requireView()
        waitingView.findViewById<SmartRefreshLayout>(R.id.refreshDelivery).autoRefresh()
        waitFor("JH9599 to wait") { waiting.rowCount() == 2 }
        waiting.row(0).findViewById<View>(R.id.btnChoicePurchaser).press()
        choosePerson("周强")
        // After this assignment 已分配 starts over from its first page: 10 rows led by JH9599, out of
        // 13 assigned orders, rather than the 12 already loaded plus one. The distinct count
        // checks that no row repeats.
        waitFor("已分配 to start again from JH9599") { assigned.rowCount() == 10 && assigned.row(0).text(R.id.tvOrderId) == "订单编号：JH9599" }
        assertEquals(10, assigned.rows().map { it.text(R.id.tvOrderId) }.distinct().size)
        manage.findViewById<View>(R.id.llStore).performClick()
        // A range ending yesterday leaves out every order dated today, so only JH903 is expected.
        typeRange(over.findViewById(R.id.tvDate), -7, -1).findViewById<View>(R.id.confirm_button).press()
        waitFor("the first page of the new range") { assigned.rowCount() == 1 }
        assertEquals("订单编号：JH903", assigned.row(0).text(R.id.tvOrderId))
    }

    @Test
    fun failedLoadsOfTheOrderLists() {
        // 1 + it % 2 alternates between 2 and 1, so each tab gets 12 orders. 待分配 then expects 12
        // plus JH901 and JH902 = 14 rows, and 已分配 expects 12 plus JH903 = 13.
        server.state.stockPurchases += (1..24).map { StockPurchase().apply { id = "s$it"; purchaseNo = "JS$it"; assignStatus = 1 + it % 2; createTime = "${LocalDate.now()} 08:00:00" } }
        val manage = fromHome("仓库进货单", BuyStockActivity::class.java)
        for ((tab, cls, rows) in listOf(Triple(R.id.llGoods, WaitFragment::class.java, 14), Triple(R.id.llStore, OverFragment::class.java, 13))) {
            manage.findViewById<View>(tab).performClick()
            val shown = manage.supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView()
            failedLoads(shown.findViewById(R.id.refreshDelivery), shown.findViewById(R.id.rvDelivery), rows)
        }
    }

    @Test
    fun anAnswerAfterTheListsAreGoneIsDropped() {
        val (manage, _) = openManagement()
        val tabs = manage.supportFragmentManager.fragments.filter { it is WaitFragment || it is OverFragment }
        // 已分配 holding its one row means both tabs have loaded before the check runs.
        waitFor("已分配") { tabs.first { it is OverFragment }.list().rowCount() == 1 }
        answersWithTheViewsGone(manage, tabs) { EventBus.getDefault().post(EventBusModel(Utils.REFRESH_BUY_STOCK_SORT, true)) }
    }

    @Test
    fun confirmingWithoutAPurchaserAssignsNothing() {
        val (_, waiting) = openManagement()
        waiting.row(0).findViewById<View>(R.id.btnChoicePurchaser).press()
        val dialog = shown(SelectPeopleDialog::class.java)
        dialog.requireViewById<View>(R.id.tvSure).press()
        assertFalse(dialog.isShowing)
        assertEquals(2, waiting.rowCount())
        // Confirming with no one chosen closes the dialog and leaves both rows; no order other
        // than JH903 has an assignStatus other than 1.
        assertFalse(server.state.stockPurchases.any { it.purchaseNo != "JH903" && it.assignStatus != 1 })
    }
}
