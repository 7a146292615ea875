/*
 * Exercises stocktaking against the stub server. Every test signs in, counts goods through
 * InventoryDialog, and checks the screens and server.state. Counts entered on the 盘点 list or the
 * search screen go into the server's inventoryCart. The cart screen sums them and lets lines be
 * recounted or deleted; submitting opens the records screen and writes a Stocktake and new goods
 * stock. The record tests read the 盘点记录 list for chosen date ranges, page through it, open a
 * detail, and check that a future end date is refused.
 */
package com.ralralor.warehouse

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ralralor.warehouse.dialog.InventoryDialog
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.stub.Stocktake
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** J26: stocktake through the cart from the 盘点 tile; J27: stocktake records from the 盘点记录 tile. */
class StocktakeJobsTest : AppTest() {
    @Before
    fun login() = signIn()

    /** Taps [row] and gives the InventoryDialog it opens. */
    private fun tap(row: View): InventoryDialog {
        row.press()
        return shown(InventoryDialog::class.java)
    }

    private fun InventoryDialog.answer(count: String) {
        // findViewById on a dialog is nullable, hence !!. The count is typed before tvSure
        // confirms it.
        findViewById<EditText>(R.id.edtNum)!!.setText(count)
        findViewById<View>(R.id.tvSure)!!.performClick()
    }

    /**
     * Reads the count badge from any view; here a window's decorView is passed so the whole screen
     * is searched.
     */
    private fun View.badge() = text(R.id.tvPurchaseNum)

    /** Opens 盘点 and counts 西红柿 118 (亏) and 黄瓜 100 (盈); gives the screen and its goods. */
    private fun countTwo(): Pair<InventoryAddActivity, RecyclerView> {
        val add = fromHome("盘点", InventoryAddActivity::class.java)
        val goods = add.findViewById<RecyclerView>(R.id.rvSortDetail)
        waitFor("the vegetables") { goods.rowCount() == 4 }
        // 西红柿's stock is 120 (a count of 120 shows 平 below), so 118 is 亏. 黄瓜's stock is 95, so 100
        // is 盈.
        tap(goods.row(0)).answer("118")
        waitFor("西红柿 counted") { goods.row(0).text(R.id.tvState) == "亏" }
        tap(goods.row(1)).answer("100")
        waitFor("黄瓜 counted") { goods.row(1).text(R.id.tvState) == "盈" }
        return add to goods
    }

    @Test
    fun countGoodsAndSubmitTheStocktake() {
        val (add, goods) = countTwo()
        val again = tap(goods.row(0))
        // Reopening a counted row fills the dialog with the count already given.
        assertEquals("118", again.findViewById<EditText>(R.id.edtNum)!!.text.toString())
        again.answer("120")
        waitFor("西红柿 counted again") { goods.row(0).text(R.id.tvState) == "平" }
        assertEquals("120", goods.row(0).text(R.id.tvInventoryNum))
        // The badge counts goods counted, not quantities: it is still 2 after a recount.
        assertEquals("2", add.window.decorView.badge())

        add.findViewById<View>(R.id.tvSearch).performClick()
        val search = next(add, InventorySearchActivity::class.java)
        val found = search.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("all goods") { found.rowCount() == 10 }
        search.findViewById<EditText>(R.id.edtSearch).setText("苹&")
        // A text containing & finds nothing, while 苹 alone finds 苹果.
        waitFor("no goods named so") { found.rowCount() == 0 }
        search.findViewById<EditText>(R.id.edtSearch).setText("苹")
        waitFor("苹果 found") { found.rowCount() == 1 }
        tap(found.row(0)).answer("149")
        // 苹果's stock is 150, so 149 shows 亏, and the badge on the search screen becomes 3.
        waitFor("苹果 counted") { found.row(0).text(R.id.tvState) == "亏" && search.window.decorView.badge() == "3" }

        search.findViewById<View>(R.id.flPurchase).performClick()
        val cart = next(search, InventoryOrderActivity::class.java)
        val lines = cart.findViewById<RecyclerView>(R.id.rvInventory)
        val footer = cart.findViewById<View>(R.id.rlGoods)
        waitFor("the cart") { lines.rowCount() == 3 }
        // 原库存 sums the stock: 120 + 95 + 150 = 365. 盘点库存 sums the counts: 120 + 100 + 149 = 369.
        // Recounting 黄瓜 to 96 then gives 120 + 96 + 149 = 365.
        assertEquals(listOf("商品种类：3", "原库存：365", "盘点库存：369"), listOf(R.id.tvGoodsType, R.id.tvGoodsTotal, R.id.tvInventoryStock).map { footer.text(it) })
        tap(lines.row(1)).answer("96")
        waitFor("黄瓜 recounted") { footer.text(R.id.tvInventoryStock) == "盘点库存：365" }
        // These two taps leave only row 0 (西红柿) marked, as the two remaining rows show.
        cart.findViewById<View>(R.id.boxAll).performClick()
        lines.row(0).findViewById<View>(R.id.boxPurchase).performClick()
        cart.findViewById<View>(R.id.tvDelete).performClick()
        shown(OkAndCancelDialog::class.java).findViewById<View>(R.id.tvSure)!!.performClick()
        waitFor("西红柿 deleted") { lines.rowCount() == 2 && footer.text(R.id.tvGoodsType) == "商品种类：2" }
        cart.findViewById<EditText>(R.id.edtRemark).setText("月末盘点")
        Thread.sleep(510)
        cart.findViewById<View>(R.id.btnSure).press()
        waitFor("the records to open") { shadowOf(cart).peekNextStartedActivity() != null }

        val history = next(cart, InventoryHistoryActivity::class.java)
        val records = history.findViewById<RecyclerView>(R.id.rvHistory)
        waitFor("the records") { records.rowCount() == 2 }
        val record = server.state.stocktakes.last()
        assertEquals("盘点编号：" + record.inventoryNo, records.row(0).text(R.id.tvInventoryNum))
        assertEquals("月末盘点", record.remark)
        // diffCount is count minus stock: 96 − 95 = 1 and 149 − 150 = −1. 西红柿, deleted from the
        // sheet, is absent.
        assertEquals(listOf("黄瓜 95 96 1", "苹果 150 149 -1"), record.detailList.map { "${it.goodsName} ${it.stock} ${it.inventoryCount} ${it.diffCount}" })
        // Submitting sets stock to the counts, 96 and 149. 西红柿 (101) keeps 120 because its line
        // was deleted.
        assertEquals(listOf(120, 96, 149), listOf("101", "102", "105").map { server.state.goodsById(it).goodsStock })
        assertTrue(server.state.inventoryCart.isEmpty())
    }

    @Test
    fun goodsDeletedFromTheSheetLoseTheirCount() {
        val (add, goods) = countTwo()
        add.findViewById<View>(R.id.tvSearch).performClick()
        val search = next(add, InventorySearchActivity::class.java)
        val found = search.findViewById<RecyclerView>(R.id.rvGoods)
        // Row 1 of the search list is 黄瓜, already shown as 盈 from the count made on the 盘点 list.
        waitFor("黄瓜 counted in the search") { found.rowCount() == 10 && found.row(1).text(R.id.tvState) == "盈" }

        search.findViewById<View>(R.id.flPurchase).performClick()
        val cart = next(search, InventoryOrderActivity::class.java)
        val lines = cart.findViewById<RecyclerView>(R.id.rvInventory)
        waitFor("the cart") { lines.rowCount() == 2 }
        cart.findViewById<View>(R.id.boxAll).performClick()
        // Only row 1 (黄瓜) is marked after these taps, which leaves goods 101 alone in the server
        // cart.
        lines.row(1).findViewById<View>(R.id.boxPurchase).performClick()
        cart.findViewById<View>(R.id.tvDelete).performClick()
        shown(OkAndCancelDialog::class.java).findViewById<View>(R.id.tvSure)!!.performClick()
        waitFor("黄瓜 deleted") { lines.rowCount() == 1 && server.state.inventoryCart.map { it.goodsId } == listOf("101") }
        // Deleting the line hides 黄瓜's state on both open lists, while 西红柿 keeps 亏.
        waitFor("黄瓜 uncounted in both lists") { listOf(goods, found).all { it.row(1).findViewById<View>(R.id.tvState).visibility == View.GONE } }
        assertEquals(listOf("亏", "亏"), listOf(goods, found).map { it.row(0).text(R.id.tvState) })
    }

    @Test
    fun failedLoadsOfTheGoodsLists() {
        moreGreens(7)
        val add = fromHome("盘点", InventoryAddActivity::class.java)
        failedGoodsLoads(add, InventorySearchActivity::class.java, 11, 17)
    }

    @Test
    fun typingWhileTheNextPageLoadsShowsTheNewTextOnly() {
        moreGreens(7)
        val search = open(InventorySearchActivity::class.java)
        typeWhileLoadingMore(search)
    }

    @Test
    fun countLeftEmptyIsNotSent() {
        val add = fromHome("盘点", InventoryAddActivity::class.java)
        val goods = add.findViewById<RecyclerView>(R.id.rvSortDetail)
        waitFor("the vegetables") { goods.rowCount() == 4 }
        val dialog = tap(goods.row(0))
        dialog.answer("")
        // An empty count only gives a toast: the dialog stays open and nothing enters the server
        // cart.
        assertEquals("请输入盘点数量", toast())
        assertTrue(dialog.isShowing)
        assertTrue(server.state.inventoryCart.isEmpty())
    }

    @Test
    fun recordsOfTheChosenDays() {
        val history = fromHome("盘点记录", InventoryHistoryActivity::class.java)
        val records = history.findViewById<RecyclerView>(R.id.rvHistory)
        // The default range holds just PD702. Each line reads stock, count, difference and state,
        // e.g. 150 − 152 = −2 亏 and 80 − 79 = 1 盈.
        waitFor("the records of the last days") { records.rowCount() == 1 }
        assertEquals("盘点编号：PD702", records.row(0).text(R.id.tvInventoryNum))
        val lines = records.row(0).findViewById<RecyclerView>(R.id.rvGoods)
        assertEquals(listOf("原库存：152斤 150斤 差异：-2 亏", "原库存：79斤 80斤 差异：1 盈"), (0..1).map { i ->
            listOf(R.id.tvGoodsStock, R.id.tvInventoryStock, R.id.tvDifferenceNum, R.id.tvState).joinToString(" ") { lines.row(i).text(it) }
        })

        typeRange(history.findViewById(R.id.tvDate), -7, 0).findViewById<View>(R.id.confirm_button).performClick()
        waitFor("the records of the week") { records.rowCount() == 2 }
        // The date text shows the chosen range as start至end, here from a week ago to today.
        assertEquals("${LocalDate.now().minusDays(7)}至${LocalDate.now()}", history.findViewById<TextView>(R.id.tvDate).text.toString())

        // Ten more records dated today make 12 in the week, loaded over two pages. A range ending
        // three days ago then drops them all and leaves PD701 alone.
        server.state.stocktakes += (710..719).map { Stocktake().apply { id = it; inventoryNo = "PD$it"; inventoryTime = "${LocalDate.now()} 08:00:00" } }
        loadTwoPages(history.findViewById(R.id.refreshOrders), records, 12)
        typeRange(history.findViewById(R.id.tvDate), -7, -3).findViewById<View>(R.id.confirm_button).performClick()
        waitFor("the first page of the new range") { records.rowCount() == 1 }
        records.row(0).performClick()
        val detail = next(history, InventoryDetailActivity::class.java)
        val goods = detail.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("the detail of PD701") { goods.rowCount() == 2 }
        assertEquals(listOf("PD701", "李华", "月度盘点"), listOf(R.id.tvOrderId, R.id.tvPeople, R.id.tvRemark).map { detail.text(it) })
        assertEquals("土豆", goods.row(0).text(R.id.tvGoodsName))
    }

    @Test
    fun failedLoadsOfTheRecords() {
        // Twelve records dated today plus PD702 from the default range give 13 rows.
        server.state.stocktakes += (710..721).map { Stocktake().apply { id = it; inventoryNo = "PD$it"; inventoryTime = "${LocalDate.now()} 08:00:00" } }
        val history = fromHome("盘点记录", InventoryHistoryActivity::class.java)
        failedLoads(history.findViewById(R.id.refreshOrders), history.findViewById(R.id.rvHistory), 13)
    }

    @Test
    fun futureDayIsRefused() {
        val history = fromHome("盘点记录", InventoryHistoryActivity::class.java)
        val records = history.findViewById<RecyclerView>(R.id.rvHistory)
        waitFor("the records of the last days") { records.rowCount() == 1 }
        val range = history.findViewById<TextView>(R.id.tvDate).text.toString()
        // An end date of tomorrow puts an error on the end field and keeps confirm disabled, so
        // the date text and the single record stay as they were.
        val picker = typeRange(history.findViewById(R.id.tvDate), -7, 1)
        val end = picker.findViewById<TextInputLayout>(R.id.mtrl_picker_text_input_range_end)
        waitFor("the range hint") { end.error != null }
        assertFalse(picker.findViewById<View>(R.id.confirm_button).isEnabled)
        assertEquals(range, history.findViewById<TextView>(R.id.tvDate).text.toString())
        assertEquals(1, records.rowCount())
    }
}
