/*
 * Tests the delivery screens against AppTest's stub server: 配送分配 with its 未分配 and 已分配 tabs, the
 * 仓库配货 flow from goods through the cart to new orders, and 仓库配货单 with its date range. Every test
 * signs in first. Tests change stub data (storeOrders, deliveryOrders, goods) before the screen
 * that reads it loads, then check both the rows on screen and the server's records. The tabs are
 * fragments reached through tab(), which waits until their views exist. Rows are read through
 * AppTest's helpers, which lay out the list before reading it.
 */
package com.ralralor.warehouse

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.ChangeNumEditDialog
import com.ralralor.warehouse.dialog.DeliveryOrderDialog
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.dialog.SelectPeopleDialog
import com.ralralor.warehouse.dialog.SelectStoreDialog
import com.ralralor.warehouse.fragment.distribution.OverFragment
import com.ralralor.warehouse.fragment.distribution.WaitFragment
import com.ralralor.warehouse.http.common.StoreList
import com.ralralor.warehouse.stub.DeliveryOrder
import com.ralralor.warehouse.utils.Utils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** J18-J20: assign deliverers (配送分配), create delivery orders through the cart (仓库配货), view them (仓库配货单). */
class DeliveryJobsTest : AppTest() {

    /**
     * Signs in as 张明 before each test; the assignment test expects that name as the operator on
     * assigned orders.
     */
    @Before
    fun login() = signIn()

    private fun <T : Fragment> DistributionActivity.tab(cls: Class<T>): T {
        // Waits for a view, not only for the fragment, because list() calls requireView.
        waitFor("the tab ${cls.simpleName}") { supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } }
        return cls.cast(supportFragmentManager.fragments.first { cls.isInstance(it) })
    }

    /**
     * Both distribution tabs hold their orders in rvGoods.
     */
    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.rvGoods)

    /** Marks store orders sorted, as issue 8's sorting leaves them. */
    private fun sorted(vararg nos: String) = server.state.storeOrders.filter { it.purchaseNum in nos }.forEach { order ->
        order.sortingStatus = 1
        // The sorting number is F plus the order number, for example DD404 becomes FDD404.
        order.sortingNo = "F" + order.purchaseNum
        // Every line is marked sorted in full, with the sorted count equal to the ordered count.
        order.purchaseShopGoodsEntityList.forEach { it.sortNum = it.goodsNum }
    }

    private fun openDistribution(): WaitFragment {
        val waiting = fromHome("配送分配", DistributionActivity::class.java).tab(WaitFragment::class.java)
        // Waits for the fragment's persons list to fill before any assignment is tried.
        waitFor("the deliverers") { waiting.persons.isNotEmpty() }
        return waiting
    }

    @Test
    fun assignDeliverers() {
        // Once sorted, DD404 and DD405 join PH801 in 未分配.
        sorted("DD404", "DD405")
        val waiting = openDistribution()
        val due = waiting.list()
        waitFor("what is due for delivery") { due.rowCount() == 3 }
        // The list shows PH801 first, then the two store orders with DD405 ahead of DD404.
        assertEquals(listOf("总订单号：PH801", "总订单号：DD405", "总订单号：DD404"), due.rows().map { it.text(R.id.tvOrderId) })

        // btnSure on a row assigns that one order, through the people dialog.
        due.row(0).findViewById<View>(R.id.btnSure).performClick()
        choosePerson("周强")
        waitFor("PH801 to leave 未分配") { due.rowCount() == 2 }
        assertEquals("分配成功", toast())
        // Ticks both remaining rows, then assigns them together with the bottom tvSure. press()
        // waits out the tap guard.
        due.rows().forEach { it.findViewById<View>(R.id.boxOrderStore).performClick() }
        waiting.requireView().findViewById<View>(R.id.tvSure).press()
        choosePerson("赵刚")
        waitFor("both store orders to leave 未分配") { due.rowCount() == 0 }
        // The check-all box clears once the list has emptied.
        assertFalse(waiting.requireView().findViewById<CheckBox>(R.id.boxCheckAll).isChecked)
        waiting.requireView().findViewById<View>(R.id.tvSure).press()
        assertEquals("请先选择需要分配的订单", toast())

        val screen = waiting.requireActivity() as DistributionActivity
        val assigned = screen.tab(OverFragment::class.java).list()
        // 已分配 began with 2 rows; the 3 just assigned make 5.
        waitFor("已分配 to list them") { assigned.rowCount() == 5 }
        // The newest assignments come first: 周强 for PH801, then 赵刚 twice for the store orders.
        assertEquals(listOf("配送人员：周强", "配送人员：赵刚", "配送人员：赵刚"), assigned.rows().take(3).map { it.text(R.id.tvPeople) })
        assertEquals("已分配", assigned.row(1).text(R.id.tvOrderState))
        assertEquals("周强", server.state.deliveryOrders.first { it.deliveryNo == "PH801" }.deliveryPerson)
        val orders = server.state.storeOrders.filter { it.deliveryStatus != 0 }
        assertEquals(listOf("DD404", "DD405"), orders.map { it.purchaseNum })
        // Each store order records the chosen deliverer and the signed-in operator 张明.
        assertTrue(orders.all { it.deliveryPerson == "赵刚" && it.deliverOper == "张明" })

        assigned.row(1).performClick()
        // Row 1 opens the detail of DD405; orders[1] is DD405, since the filtered list keeps the
        // order DD404, DD405.
        val detail = next(screen, DistributionDetailActivity::class.java)
        waitFor("the detail of DD405") { detail.text(R.id.tvPurchaseId) == "DD405" }
        assertEquals("赵刚", detail.text(R.id.tvPeople))
        assertEquals("张明", detail.text(R.id.tvOverPeople))
        assertEquals(orders[1].deliveryTime, detail.text(R.id.tvSortTime))

        val today = LocalDate.now()
        // Adds 8 assigned orders dated nine days back and PH9699 with no status set, dated at the
        // last second of today. PH9699 then turns up as due.
        server.state.deliveryOrders += (9691..9698).map { DeliveryOrder().apply { id = "$it"; deliveryNo = "PH$it"; deliveryStatus = 1; createTime = "${today.minusDays(9)} 08:00:00" } } +
            DeliveryOrder().apply { id = "9699"; deliveryNo = "PH9699"; createTime = "$today 23:59:59" }
        // 已分配 now holds 5 + 8 = 13 orders: 10 on the first page and 3 more.
        loadTwoPages(screen.tab(OverFragment::class.java).requireView().findViewById(R.id.refreshOrder), assigned, 13)
        waiting.requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).autoRefresh()
        waitFor("PH9699 to wait") { due.rowCount() == 1 }
        due.row(0).findViewById<View>(R.id.btnSure).performClick()
        choosePerson("钱伟")
        // After PH9699 is assigned, 已分配 reloads from its first page. It shows 10 rows with PH9699,
        // the latest, on top, instead of keeping the 13 loaded before.
        waitFor("已分配 to start again from PH9699") { assigned.rowCount() == 10 && assigned.row(0).text(R.id.tvOrderId) == "总订单号：PH9699" }
        // Ten different order numbers means the reload repeated no row.
        assertEquals(10, assigned.rows().map { it.text(R.id.tvOrderId) }.distinct().size)
    }

    @Test
    fun failedLoadsOfTheDeliveryLists() {
        // it % 2 gives 12 orders with status 0 and 12 with status 1. That makes 1 + 12 = 13 due
        // and 2 + 12 = 14 assigned.
        server.state.deliveryOrders += (1..24).map { DeliveryOrder().apply { id = "f$it"; deliveryNo = "PF$it"; deliveryStatus = it % 2; createTime = "${LocalDate.now()} 08:00:00" } }
        val screen = openDistribution().requireActivity() as DistributionActivity
        for ((cls, rows) in listOf(WaitFragment::class.java to 13, OverFragment::class.java to 14)) {
            val tab = screen.tab(cls)
            failedLoads(tab.requireView().findViewById(R.id.refreshOrder), tab.list(), rows)
        }
        val over = screen.tab(OverFragment::class.java)
        val assigned = over.list()
        val refresh = over.requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
        refresh.autoRefresh()
        // childCount > 0 confirms the rows are actually laid out, so the emptying checked below is
        // visible.
        waitFor("rows on screen") { assigned.rowCount() == 10 && assigned.childCount > 0 && refresh.state == RefreshState.None }
        failing(refresh) { refresh.autoRefresh() }
        // After a failed refresh, the list shows no rows at all.
        waitFor("the emptied list to show no rows") { assigned.childCount == 0 }
    }

    @Test
    fun anAnswerAfterTheListsAreGoneIsDropped() {
        val waiting = openDistribution()
        val screen = waiting.requireActivity() as DistributionActivity
        val assigned = screen.tab(OverFragment::class.java)
        // The starting data: one order due and two assigned.
        waitFor("both lists") { waiting.list().rowCount() == 1 && assigned.list().rowCount() == 2 }
        // Posting REFRESH_DELIVER_SORT makes both tabs reload. Their views are detached before the
        // answers arrive, and a crash in a callback fails the test.
        answersWithTheViewsGone(screen, listOf(waiting, assigned)) { EventBus.getDefault().post(EventBusModel(Utils.REFRESH_DELIVER_SORT, true)) }
    }

    @Test
    fun assigningNoOrderIsRefused() {
        val waiting = openDistribution()
        waitFor("what is due for delivery") { waiting.list().rowCount() == 1 }
        // No row is ticked, so the assignment is refused before any people dialog opens.
        waiting.requireView().findViewById<View>(R.id.tvSure).press()
        assertEquals("请先选择需要分配的订单", toast())
        assertTrue(ShadowDialog.getShownDialogs().none { it is SelectPeopleDialog })
        assertEquals(1, waiting.list().rowCount())
        // PH801 keeps status 0 on the server.
        assertEquals(0, server.state.deliveryOrders.first { it.deliveryNo == "PH801" }.deliveryStatus)
    }

    /** Ticks [stores] in the store picker DeliveryAddActivity opens and confirms. */
    private fun pickStores(vararg stores: String) {
        val picker = shown(SelectStoreDialog::class.java)
        // Each store row is a CheckBox labelled with the store's name; a click ticks it.
        picker.requireViewById<RecyclerView>(R.id.rvStore).rows().filter { (it as CheckBox).text in stores }.forEach { it.performClick() }
        picker.requireViewById<View>(R.id.btnOk).press()
    }

    /**
     * Reads the cart while holding server.state's monitor, the lock AppTest takes to hold the
     * server. Each line is formatted as store, goods and count; toPlainString keeps a count such
     * as 7.5 in plain notation.
     */
    private fun cart() = synchronized(server.state) { server.state.deliveryCart.map { "${it.shopName} ${it.goodsName} ${it.deliveryCount.toPlainString()}" } }

    @Test
    fun createDeliveryOrdersThroughTheCart() {
        val add = fromHome("仓库配货", DeliveryAddActivity::class.java)
        pickStores("东城店", "南湖店")
        val goods = add.findViewById<RecyclerView>(R.id.rvSortDetail)
        // The vegetables category shows 4 goods, and the badge starts at 0.
        waitFor("the vegetables") { goods.rowCount() == 4 && add.text(R.id.tvPurchaseNum) == "0" }
        add(goods, "西红柿", "5")
        // One add puts a line in the cart for each chosen store, so two stores make the badge 2.
        waitFor("the badge to count both stores") { add.text(R.id.tvPurchaseNum) == "2" }
        assertEquals("已加入配货单", toast())
        // Row 1 of rvSort is the fruit category, with 苹果 first.
        add.findViewById<RecyclerView>(R.id.rvSort).row(1).performClick()
        waitFor("the fruit") { goods.rowCount() == 3 && goods.row(0).text(R.id.tvGoodsName) == "苹果" }
        add(goods, "香蕉", "3")
        waitFor("the badge") { add.text(R.id.tvPurchaseNum) == "4" }

        add.findViewById<View>(R.id.tvSearch).press()
        val search = next(add, DeliverySearchActivity::class.java)
        val found = search.findViewById<RecyclerView>(R.id.rvGoods)
        // The search screen starts with 10 goods, before any filter.
        waitFor("all goods") { found.rowCount() == 10 }
        search.findViewById<EditText>(R.id.edtSearch).setText("黄")
        waitFor("黄瓜 alone") { found.rowCount() == 1 && found.row(0).text(R.id.tvGoodsName) == "黄瓜" }
        add(found, "黄瓜", "2")
        // Both screens show the same cart count: 2 + 2 + 2 = 6.
        waitFor("both badges") { search.text(R.id.tvPurchaseNum) == "6" && add.text(R.id.tvPurchaseNum) == "6" }

        // flPurchase opens the cart as DeliveryOrderActivity.
        search.findViewById<View>(R.id.flPurchase).press()
        val order = next(search, DeliveryOrderActivity::class.java)
        val shops = order.findViewById<RecyclerView>(R.id.rvDelivery)
        waitFor("the cart") { shops.rowCount() == 2 }
        assertEquals(listOf("东城店", "南湖店"), shops.rows().map { it.text(R.id.boxStoreName) })
        assertEquals("店铺数：2", order.text(R.id.tvStoreNum))
        // Six kinds: three goods in each of two stores.
        assertEquals("商品种类：6", order.text(R.id.tvGoodsType))
        // Finds a goods' row inside a store row's own nested list.
        fun line(shop: Int, goods: String) = shops.row(shop).findViewById<RecyclerView>(R.id.rvGoods).rows().first { it.text(R.id.tvGoodsName) == goods }

        // The count is edited through ChangeNumEditDialog, and a lone "." is refused there.
        line(0, "西红柿").findViewById<View>(R.id.edtGoodsNum).performClick()
        shown(ChangeNumEditDialog::class.java).apply {
            requireViewById<EditText>(R.id.edtNum).setText(".")
            requireViewById<View>(R.id.tvSure).press()
        }
        assertEquals("商品数量不能小于1", toast())
        line(0, "西红柿").findViewById<View>(R.id.edtGoodsNum).performClick()
        val change = shown(ChangeNumEditDialog::class.java)
        change.requireViewById<EditText>(R.id.edtNum).setText("7.5")
        change.requireViewById<View>(R.id.tvSure).press()
        // The new count is saved to the server cart, not only shown.
        waitFor("the new quantity to be saved") { "东城店 西红柿 7.5" in cart() }
        assertEquals("7.5", line(0, "西红柿").text(R.id.edtGoodsNum))

        order.findViewById<View>(R.id.boxAll).performClick()
        line(1, "黄瓜").findViewById<View>(R.id.boxPurchase).performClick()
        // After the two taps, only 南湖店's 黄瓜 is selected, as the confirm text and the cart below
        // show.
        order.findViewById<View>(R.id.tvDelete).press()
        val confirm = shown(OkAndCancelDialog::class.java)
        assertEquals("确定要删除这1件商品吗？", confirm.window!!.decorView.text(R.id.tvContent))
        confirm.requireViewById<View>(R.id.tvSure).press()
        // The cart drops from 6 lines to 5.
        waitFor("the line to be deleted") { cart().size == 5 && order.text(R.id.tvGoodsType) == "商品种类：5" }
        assertFalse("南湖店 黄瓜 2" in cart())

        order.findViewById<View>(R.id.btnSure).press()
        val submit = shown(DeliveryOrderDialog::class.java)
        // The submit dialog counts lines per store: 3 for 东城店 and 2 for 南湖店.
        assertEquals(listOf("东城店：3", "南湖店：2"),
            submit.requireViewById<RecyclerView>(R.id.rvStore).rows().map { it.text(R.id.tvStoreName) + it.text(R.id.tvStoreNum) })
        submit.requireViewById<View>(R.id.tvSure).press()
        waitFor("one delivery order per store") { toast() == "配货成功" }
        // Submitting empties the cart on the server.
        assertTrue(cart().isEmpty())
        // The stub starts with three delivery orders (PH801 to PH803), so the new ones come after
        // them; the test maps each new order's store to its lines.
        val made = server.state.deliveryOrders.drop(3).associate { o ->
            o.shopName to o.detailList.map { "${it.goodsName} ${it.deliveryCount.toPlainString()}" }
        }
        assertEquals(mapOf("东城店" to listOf("西红柿 7.5", "香蕉 3", "黄瓜 2"), "南湖店" to listOf("西红柿 5", "香蕉 3")), made)

        val due = next(order, DistributionActivity::class.java).tab(WaitFragment::class.java).list()
        waitFor("the new orders to be due for delivery") { due.rowCount() == 3 }
        // 未分配 now lists the two new store orders and the existing order for 西城店.
        assertEquals(setOf("采购门店：东城店", "采购门店：南湖店", "采购门店：西城店"), due.rows().map { it.text(R.id.tvOrderStore) }.toSet())
    }

    @Test
    fun failedLoadsOfTheGoodsLists() {
        // Nine more greens make 4 + 9 = 13 vegetables and 10 + 9 = 19 goods in search.
        moreGreens(9)
        val add = fromHome("仓库配货", DeliveryAddActivity::class.java)
        pickStores("东城店")
        failedGoodsLoads(add, DeliverySearchActivity::class.java, 13, 19)
    }

    @Test
    fun typingWhileTheNextPageLoadsShowsTheNewTextOnly() {
        // Seven more greens take search past one page of ten, so a load-more has a second page to
        // fetch.
        moreGreens(7)
        // Opens search directly, passing one checked store as the add screen would.
        val search = open(DeliverySearchActivity::class.java, Intent().putExtra("checkedStores", arrayListOf(StoreList().apply { id = "201"; shopName = "东城店" })))
        typeWhileLoadingMore(search)
    }

    @Test
    fun noStoreChosenIsRefused() {
        val add = fromHome("仓库配货", DeliveryAddActivity::class.java)
        val picker = shown(SelectStoreDialog::class.java)
        picker.requireViewById<View>(R.id.btnOk).press()
        // With no store ticked, confirming is refused and the picker stays open.
        assertEquals("请选择需要配货的门店", toast())
        assertTrue(picker.isShowing)
        picker.requireViewById<View>(R.id.btnCancel).press()
        // Cancelling the picker closes the add screen without touching the cart.
        assertTrue(add.isFinishing)
        assertTrue(cart().isEmpty())
    }

    @Test
    fun addingALoneDotIsRefused() {
        val add = fromHome("仓库配货", DeliveryAddActivity::class.java)
        pickStores("东城店")
        val goods = add.findViewById<RecyclerView>(R.id.rvSortDetail)
        waitFor("the vegetables") { goods.rowCount() == 4 }
        add.findViewById<View>(R.id.tvSearch).press()
        val search = next(add, DeliverySearchActivity::class.java)
        val found = search.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("all goods") { found.rowCount() == 10 }
        // Both the category list and the search list refuse a count that is only a dot.
        loneDotRefused(listOf(goods, found), "请输入商品配货的数量")
        assertTrue(cart().isEmpty())
    }

    @Test
    fun viewDeliveryOrdersOfADateRange() {
        val screen = fromHome("仓库配货单", DeliveryActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvDelivery)
        // The default range covers the last days and holds PH801 and PH802.
        waitFor("the orders of the last days") { list.rowCount() == 2 }
        assertEquals(listOf("配货单号：PH801", "配货单号：PH802"), list.rows().map { it.text(R.id.tvOrderId) })
        assertEquals(listOf("待分配", "已分配"), list.rows().map { it.text(R.id.tvOrderState) })

        val today = LocalDate.now()
        // Nine more orders dated today make 11, loaded as 10 and then 1.
        server.state.deliveryOrders += (811..819).map { DeliveryOrder().apply { id = "$it"; deliveryNo = "PH$it"; shopId = "201"; shopName = "东城店"; createTime = "$today 08:00:00" } }
        loadTwoPages(screen.findViewById(R.id.refreshDelivery), list, 11)
        typeRange(screen.findViewById(R.id.tvDate), -6, -4).findViewById<View>(R.id.confirm_button).press()
        waitFor("the orders of that range") { list.rowCount() == 1 }
        // The chosen range shows as start至end, each in ISO form.
        assertEquals("${today.minusDays(6)}至${today.minusDays(4)}", screen.text(R.id.tvDate))
        assertEquals("配货单号：PH803", list.row(0).text(R.id.tvOrderId))

        list.row(0).performClick()
        val detail = next(screen, DeliveryDetailActivity::class.java)
        val goods = detail.findViewById<RecyclerView>(R.id.rvGoods)
        // PH803 has one line: 20 斤 of 土豆 for 南湖店, assigned to 孙丽.
        waitFor("the detail of PH803") { goods.rowCount() == 1 }
        assertEquals("南湖店", detail.text(R.id.tvStoreName))
        assertEquals("已分配", detail.text(R.id.tvOrderState))
        assertEquals("孙丽", detail.text(R.id.tvDeliverPerson))
        assertEquals("土豆", goods.row(0).text(R.id.tvGoodsName))
        assertEquals("20斤", goods.row(0).text(R.id.tvGoodsNum))
    }

    @Test
    fun failedLoadsOfTheDeliveryOrders() {
        val today = LocalDate.now()
        // The same nine extra orders make 11 rows across two pages.
        server.state.deliveryOrders += (811..819).map { DeliveryOrder().apply { id = "$it"; deliveryNo = "PH$it"; shopId = "201"; shopName = "东城店"; createTime = "$today 08:00:00" } }
        val screen = fromHome("仓库配货单", DeliveryActivity::class.java)
        failedLoads(screen.findViewById(R.id.refreshDelivery), screen.findViewById(R.id.rvDelivery), 11)
    }

    @Test
    fun theDeliveryOrderTabsPageAndReloadFromTheFirstPage() {
        // With these eleven added, each tab reaches 13 rows across two pages.
        server.state.deliveryOrders += (811..821).map { DeliveryOrder().apply { id = "$it"; deliveryNo = "PH$it"; createTime = "${LocalDate.now()} 08:00:00" } }
        val host = open(DeliveryActivity::class.java)
        // No screen shows these two tabs; they are put on 仓库配货单 to run them.
        for (tab in listOf(com.ralralor.warehouse.fragment.delivery.WaitFragment(), com.ralralor.warehouse.fragment.delivery.OverFragment())) {
            // Each tab is added over the host's content view, so its view exists as soon as
            // commitNow returns.
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
            val refresh = tab.requireView().findViewById<SmartRefreshLayout>(R.id.refreshDelivery)
            val list = tab.requireView().findViewById<RecyclerView>(R.id.rvDelivery)
            failedLoads(refresh, list, 13)
            loadTwoPages(refresh, list, 13)
            // The refresh event sends a tab that had loaded two pages back to its first page of
            // 10.
            EventBus.getDefault().post(EventBusModel(Utils.REFRESH_DELIVER_SORT, true))
            waitFor("the first page again") { list.rowCount() == 10 }
            // Each tab is removed before the next one is added.
            host.supportFragmentManager.beginTransaction().remove(tab).commitNow()
        }
    }

    @Test
    fun aRangeEndingInTheFutureIsRefused() {
        val screen = fromHome("仓库配货单", DeliveryActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvDelivery)
        waitFor("the orders of the last days") { list.rowCount() == 2 }
        val shown = screen.text(R.id.tvDate)

        // The range ends two days after today. The picker marks the end field with an error and
        // keeps confirm disabled, so the shown range and the list stay unchanged.
        val picker = typeRange(screen.findViewById(R.id.tvDate), -6, 2)
        val end = picker.findViewById<TextInputLayout>(R.id.mtrl_picker_text_input_range_end)
        waitFor("the end date to be refused") { end.error != null }
        assertFalse(picker.findViewById<View>(R.id.confirm_button).isEnabled)
        assertEquals(shown, screen.text(R.id.tvDate))
        assertEquals(2, list.rowCount())
    }

    @Test
    fun theRangeConfirmedAsProposedKeepsItsDays() = proposedRangeKept { fromHome("仓库配货单", DeliveryActivity::class.java) }
}
