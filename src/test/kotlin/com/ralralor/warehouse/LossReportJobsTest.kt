/*
 * Drives the loss-report screens end to end under Robolectric against the server object, whose
 * state the tests seed and read back. The helpers build a cart in fixed steps. addTwo fills two
 * lines from the add screen, and openCart adds a third line through search and then opens the
 * order screen. answer completes whichever quantity-and-reason dialog is open at the time. pick
 * writes real PNG files into a per-test temporary folder and returns them as a gallery result, so
 * the bytes that reach the server can be compared with the files. openEditor reaches the edit
 * screen of the single pending report, and list finds the RecyclerView of one tab inside the
 * management screen.
 */
package com.ralralor.warehouse

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.ralralor.warehouse.dialog.LossReportDialogNew
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.fragment.lossreport.AllFragment
import com.ralralor.warehouse.fragment.lossreport.OverFragment
import com.ralralor.warehouse.fragment.lossreport.WaitFragment
import com.ralralor.warehouse.stub.LossReport
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** J24-J25: report a loss through the cart with photos (报损), manage loss reports (报损管理). */
class LossReportJobsTest : AppTest() {
    /**
     * JUnit creates the photo files here and deletes the folder after each test, so file names
     * such as photo1.png never clash between tests.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun login() {
        signIn()
        // Camera and storage permissions are granted before each test, so the photo picker's
        // permission checks pass without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /** Answers the open LossReportDialogNew with [count] and the reason [reason]. */
    private fun answer(count: String, reason: String) {
        // shown() returns the dialog of that class that is open now, so answer only works right
        // after a tap that opens the quantity dialog.
        val dialog = shown(LossReportDialogNew::class.java)
        val reasons = dialog.findViewById<RecyclerView>(R.id.rvReason)!!
        // The reasons load asynchronously, so the reason chip is only clicked once all three rows
        // exist; first{} below throws if [reason] is not among them.
        waitFor("the reasons") { reasons.rowCount() == 3 }
        dialog.findViewById<EditText>(R.id.edtNum)!!.setText(count)
        reasons.rows().first { it.text(R.id.boxSortName) == reason }.findViewById<View>(R.id.boxSortName).performClick()
        // The quantity is typed before the reason is chosen and confirmed, so tvSure submits both
        // together.
        dialog.findViewById<View>(R.id.tvSure)!!.press()
    }

    /** Taps the add tile of [images] and hands back [colours] as small PNG files picked in the gallery. */
    private fun pick(screen: Activity, images: RecyclerView, vararg colours: Int): List<File> {
        // The picker keeps its last tap time in a static, while the test clock starts afresh in every test.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        // The add tile is always the last row of the image list, after any photos already chosen.
        images.row(images.rowCount() - 1).findViewById<View>(R.id.fiv).press()
        // Each PNG is 4 by 4 pixels with one pixel set to its own colour, so files with different
        // colours have different bytes and uploads can be matched to files one by one.
        val files = colours.map { colour ->
            folder.newFile("photo$colour.png").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, colour) }, "png", it) }
        }
        // path and compressPath both point at the written file and the entry is marked compressed,
        // so either path the screen reads leads to the same PNG.
        val picked = files.map { LocalMedia().apply { path = it.path; compressPath = it.path; isCompressed = true } }
        // The picker is never really shown; the intent it was started with is answered with
        // RESULT_OK and the packed media list, as if the user had chosen these files.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked))
        return files
    }

    /**
     * Formats each server-side cart line as name, amount and reason; toPlainString keeps an amount
     * such as 2.5 out of exponent notation so it compares as written.
     */
    private fun cart() = server.state.lossCart.map { "${it.goodsName} ${it.amount.toPlainString()} ${it.lossReason}" }

    /** Opens 报损 and puts 西红柿 2.5 过期变质 and 黄瓜 2 运输破损 in the cart; gives the screen and its goods. */
    private fun addTwo(): Pair<LossReportAddActivity, RecyclerView> {
        val add = fromHome("报损", LossReportAddActivity::class.java)
        val goods = add.findViewById<RecyclerView>(R.id.rvSortDetail)
        // Four vegetable rows and an empty badge of "0" mean the list has loaded and the cart
        // starts empty.
        waitFor("the vegetables") { goods.rowCount() == 4 && add.text(R.id.tvPurchaseNum) == "0" }
        goods.row(0).press()
        answer("2.5", "过期变质")
        // The second tap waits for the first line to show its amount, otherwise both answers could
        // land in the same dialog.
        waitFor("西红柿 in the cart") { goods.row(0).text(R.id.tvLossStock) == "报损：2.5斤" }
        goods.row(1).press()
        answer("2", "运输破损")
        // The badge counts cart lines, not quantities: two goods give "2" even though 4.5 斤 was
        // entered.
        waitFor("the badge") { add.text(R.id.tvPurchaseNum) == "2" }
        return add to goods
    }

    private fun openCart(): LossReportOrderActivity {
        // openCart needs two lines already in the cart from the add screen before it adds 苹果
        // through search.
        val (add, _) = addTwo()

        add.findViewById<View>(R.id.tvSearch).press()
        val search = next(add, LossReportSearchActivity::class.java)
        val found = search.findViewById<RecyclerView>(R.id.rvGoods)
        // The search screen first lists all ten goods, and typing 苹 narrows them to the single 苹果
        // row.
        waitFor("all goods") { found.rowCount() == 10 }
        search.findViewById<EditText>(R.id.edtSearch).setText("苹")
        waitFor("苹果 alone") { found.rowCount() == 1 && found.row(0).text(R.id.tvGoodsName) == "苹果" }
        found.row(0).press()
        answer("1.5", "盘点缺失")
        waitFor("the badge") { search.text(R.id.tvPurchaseNum) == "3" }
        assertEquals("已加入报损单", toast())
        // The cart keeps insertion order, so the line added through search comes last.
        assertEquals(listOf("西红柿 2.5 过期变质", "黄瓜 2 运输破损", "苹果 1.5 盘点缺失"), cart())

        search.findViewById<View>(R.id.flPurchase).press()
        val order = next(search, LossReportOrderActivity::class.java)
        // Three cart lines on the server should give three rows on the order screen.
        waitFor("the cart") { order.findViewById<RecyclerView>(R.id.rvPurchase).rowCount() == 3 }
        return order
    }

    @Test
    fun reportALossThroughTheCartWithPhotos() {
        val order = openCart()
        val lines = order.findViewById<RecyclerView>(R.id.rvPurchase)
        // 6 is the sum of the three amounts: 2.5 + 2 + 1.5.
        assertEquals("报损数量：6", order.text(R.id.tvGoodsTotal))

        lines.row(0).press()
        // Tapping a cart line reopens the dialog prefilled with that line's current amount.
        assertEquals("2.5", shown(LossReportDialogNew::class.java).findViewById<EditText>(R.id.edtNum)!!.text.toString())
        answer("3", "运输破损")
        waitFor("西红柿 to change") { "西红柿 3 运输破损" in cart() && lines.row(0).text(R.id.tvGoodsNum) == "3" }
        assertEquals("运输破损", lines.row(0).text(R.id.tvReason))

        // The test expects clicking the boxes of rows 0 and 2 and then confirming the delete to
        // remove 黄瓜 and keep the other two lines.
        lines.row(0).findViewById<View>(R.id.boxPurchase).performClick()
        lines.row(2).findViewById<View>(R.id.boxPurchase).performClick()
        order.findViewById<View>(R.id.tvDelete).press()
        shown(OkAndCancelDialog::class.java).findViewById<View>(R.id.tvSure)!!.press()
        waitFor("黄瓜 to be deleted") { cart() == listOf("西红柿 3 运输破损", "苹果 1.5 盘点缺失") && lines.rowCount() == 2 }
        // The new total is 3 + 1.5 = 4.5, once the edited 西红柿 amount counts and 黄瓜 no longer does.
        assertEquals("报损数量：4.5", order.text(R.id.tvGoodsTotal))
        assertEquals("报损金额：13.35元", order.text(R.id.tvGoodsTotalMoney))

        val images = order.findViewById<RecyclerView>(R.id.rvImage)
        val photos = pick(order, images, 0xff0000, 0x0000ff)
        // Two photos plus the trailing add tile make three rows.
        assertEquals(3, images.rowCount())
        order.findViewById<View>(R.id.btnSure).press()
        // Three reports are seeded, so a fourth one means the submission arrived; the cart is then
        // expected to be empty.
        waitFor("the report") { server.state.lossReports.size == 4 && toast() == "报损单提交成功" }
        assertTrue(cart().isEmpty())
        val made = server.state.lossReports.last()
        assertEquals(listOf("西红柿 3 运输破损", "苹果 1.5 盘点缺失"), made.detailList.map { "${it.goodsName} ${it.goodsCount.toPlainString()} ${it.lossReason}" })
        assertEquals("张明", made.lossPerson)
        // lossImages holds comma-separated keys into the server's file store, in upload order, and
        // each stored file must match the picked file byte for byte.
        assertEquals(photos.map { it.readBytes().toList() }, made.lossImages.split(",").map { server.state.files.getValue(it).toList() })

        // A successful submission opens the management screen, where the new report is the first
        // row of the all tab.
        val manage = next(order, LossReportActivity::class.java)
        val all = manage.list(AllFragment::class.java)
        waitFor("the new report") { all.rowCount() == 4 }
        assertEquals("订单编号：${made.lossNo}", all.row(0).text(R.id.tvOrderId))
        assertEquals("待审核", all.row(0).text(R.id.tvState))
        assertEquals(2, all.row(0).findViewById<RecyclerView>(R.id.rvGoods).rowCount())
    }

    @Test
    fun submittingAMissingPhotoIsRefused() {
        val order = openCart()
        // The photo is deleted after it has been picked, so the screen still lists it but the file
        // can no longer be read at submit time.
        pick(order, order.findViewById(R.id.rvImage), 1).single().delete()
        order.findViewById<View>(R.id.btnSure).press()
        waitFor("the refusal") { toast() == "图片不存在" }
        // The count stays at the three seeded reports, so nothing was created.
        assertEquals(3, server.state.lossReports.size)
    }

    @Test
    fun goodsDeletedFromTheCartLoseTheirAmount() {
        val (add, goods) = addTwo()
        waitFor("黄瓜 in the cart") { goods.row(1).text(R.id.tvLossStock) == "报损：2斤" }
        add.findViewById<View>(R.id.tvSearch).press()
        val search = next(add, LossReportSearchActivity::class.java)
        val found = search.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("黄瓜's amount in the search") { found.rowCount() == 10 && found.row(1).text(R.id.tvLossStock) == "报损：2斤" }

        search.findViewById<View>(R.id.flPurchase).press()
        val order = next(search, LossReportOrderActivity::class.java)
        val lines = order.findViewById<RecyclerView>(R.id.rvPurchase)
        waitFor("the cart") { lines.rowCount() == 2 }
        // With 西红柿 and 黄瓜 in the cart, the test expects clicking row 0 and deleting to remove 黄瓜
        // and keep 西红柿.
        lines.row(0).findViewById<View>(R.id.boxPurchase).performClick()
        order.findViewById<View>(R.id.tvDelete).press()
        shown(OkAndCancelDialog::class.java).findViewById<View>(R.id.tvSure)!!.press()
        waitFor("黄瓜 to be deleted") { cart() == listOf("西红柿 2.5 过期变质") && lines.rowCount() == 1 }
        // Removing 黄瓜 from the cart hides its amount on both earlier screens, while the 西红柿 amount
        // stays on both.
        waitFor("黄瓜 without an amount in both lists") { listOf(goods, found).all { it.row(1).findViewById<View>(R.id.tvLossStock).visibility == View.GONE } }
        assertEquals(listOf("报损：2.5斤", "报损：2.5斤"), listOf(goods, found).map { it.row(0).text(R.id.tvLossStock) })
    }

    @Test
    fun failedLoadsOfTheGoodsLists() {
        moreGreens(7)
        val add = fromHome("报损", LossReportAddActivity::class.java)
        // 11 and 17 are the earlier row counts, 4 vegetables and 10 goods, each plus seven.
        failedGoodsLoads(add, LossReportSearchActivity::class.java, 11, 17)
    }

    @Test
    fun typingWhileTheNextPageLoadsShowsTheNewTextOnly() {
        moreGreens(7)
        val search = open(LossReportSearchActivity::class.java)
        typeWhileLoadingMore(search)
    }

    @Test
    fun submittingWithoutAPhotoIsRefused() {
        val order = openCart()
        order.findViewById<View>(R.id.btnSure).press()
        // Without a photo, submitting is stopped by a toast before any request: the cart keeps its
        // three lines and the report count stays at three.
        assertEquals("请上传报损凭证", toast())
        assertEquals(3, cart().size)
        assertEquals(3, server.state.lossReports.size)
    }

    /**
     * Finds the attached fragment of the given tab class; requireView throws if that fragment has
     * no view yet.
     */
    private fun LossReportActivity.list(tab: Class<out Fragment>): RecyclerView =
        supportFragmentManager.fragments.first { tab.isInstance(it) }.requireView().findViewById(R.id.rvLossReport)

    /** Opens 报损管理, the 待审核 tab and the editor of BS603 from its 编辑 button. */
    private fun openEditor(): Pair<LossReportActivity, LossReportModifyActivity> {
        val manage = fromHome("报损管理", LossReportActivity::class.java)
        // The pending tab is selected first, and it holds exactly one report, BS603.
        manage.findViewById<View>(R.id.llWait).performClick()
        val waiting = manage.list(WaitFragment::class.java)
        waitFor("the pending report") { waiting.rowCount() == 1 }
        assertEquals("订单编号：BS603", waiting.row(0).text(R.id.tvOrderId))
        waiting.row(0).findViewById<View>(R.id.btnEdit).performClick()
        val modify = next(manage, LossReportModifyActivity::class.java)
        waitFor("BS603 to load") {
            // BS603 has two goods lines and two photos, so the image list shows three rows
            // including the add tile.
            modify.findViewById<RecyclerView>(R.id.rvGoods).rowCount() == 2 && modify.findViewById<RecyclerView>(R.id.rvImage).rowCount() == 3
        }
        return manage to modify
    }

    @Test
    fun editAPendingLossReport() {
        val (manage, modify) = openEditor()
        val goods = modify.findViewById<RecyclerView>(R.id.rvGoods)
        goods.row(0).press()
        answer("4", "运输破损")
        // At 4 斤 the line costs 8.8 元, so 2.2 元 per 斤.
        assertEquals("4斤", goods.row(0).text(R.id.tvGoodsNum))
        assertEquals("8.8元", goods.row(0).text(R.id.tvTotalMoney))

        val images = modify.findViewById<RecyclerView>(R.id.rvImage)
        // This removes the first stored photo, tomato.png, so cucumber.png is the one kept and the
        // new photo follows it.
        images.row(0).findViewById<View>(R.id.iv_del).performClick()
        val photo = pick(modify, images, 0x00ff00).single()
        modify.findViewById<View>(R.id.btnSubmit).press()
        shown(OkAndCancelDialog::class.java).findViewById<View>(R.id.tvSure)!!.press()
        // After the confirm dialog, the editor finishes itself once the server accepts the change.
        waitFor("the edit to be saved") { modify.isFinishing }
        assertEquals("修改成功", toast())
        val report = server.state.lossReports.first { it.lossNo == "BS603" }
        assertEquals(listOf("西红柿 4 运输破损 8.8", "黄瓜 1 运输破损 1.6"),
            report.detailList.map { "${it.goodsName} ${it.goodsCount.toPlainString()} ${it.lossReason} ${it.money.toPlainString()}" })
        // Destructuring needs at least two keys: the kept photo first, then the new upload.
        val (kept, added) = report.lossImages.split(",")
        assertEquals("cucumber.png", kept)
        assertArrayEquals(photo.readBytes(), server.state.files.getValue(added))

        val all = manage.list(AllFragment::class.java)
        waitFor("the list to show the change") { all.row(0).findViewById<RecyclerView>(R.id.rvGoods).row(0).text(R.id.tvGoodsNum) == "4斤" }
        all.row(0).performClick()
        val detail = next(manage, LossReportDetailActivity::class.java)
        val lines = detail.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("the detail of BS603") { lines.rowCount() == 2 }
        // 10.4 元 is the sum of the two lines: 8.8 + 1.6.
        assertEquals("10.4元", detail.text(R.id.tvLossMoney))
        assertEquals("待审核", detail.text(R.id.tvOrderState))
        assertEquals(listOf("运输破损", "运输破损"), lines.rows().map { it.text(R.id.tvRemark) })
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.rvImage).rowCount())
    }

    @Test
    fun failedLoadsOfTheLossReportLists() {
        // The 26 extra reports split 13 and 13 by checkStatus parity; with the seeded 3 reports (1
        // pending and 2 done, as the rotation test shows), the tabs hold 29, 14 and 15.
        server.state.lossReports += (1..26).map { LossReport().apply { id = "l$it"; lossNo = "BS9$it"; lossTime = "2024-05-01 08:00:$it"; checkStatus = it % 2 } }
        val manage = fromHome("报损管理", LossReportActivity::class.java)
        // Each tab is selected before its fragment's refresh layout and list are handed to
        // failedLoads with the row count it should reach.
        for ((tab, cls, rows) in listOf(Triple(R.id.llAll, AllFragment::class.java, 20), Triple(R.id.llWait, WaitFragment::class.java, 14), Triple(R.id.llOver, OverFragment::class.java, 15))) {
            manage.findViewById<View>(tab).performClick()
            failedLoads(manage.supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView().findViewById(R.id.refreshOrders), manage.list(cls), rows)
        }
    }

    @Test
    fun turningTheScreenWhileItsListsLoad() {
        // The activity is recreated while its lists are still loading; the fresh instance must
        // still show 3, 1 and 2 rows in its three tabs.
        val manage = whileLoading(LossReportActivity::class.java, 3) { recreate() }.get()
        assertEquals(listOf(3, 1, 2), listOf(AllFragment::class.java, WaitFragment::class.java, OverFragment::class.java).map { manage.list(it).rowCount() })
    }

    @Test
    fun savingWithoutAPhotoIsRefused() {
        val (_, modify) = openEditor()
        val images = modify.findViewById<RecyclerView>(R.id.rvImage)
        // Both photos are removed, each time from row 0, so only the add tile remains.
        images.row(0).findViewById<View>(R.id.iv_del).performClick()
        images.row(0).findViewById<View>(R.id.iv_del).performClick()
        assertEquals(1, images.rowCount())
        modify.findViewById<View>(R.id.btnSubmit).press()
        assertEquals("请上传报损凭证", toast())
        // No confirm dialog opens and the stored image keys are unchanged, so the refusal happens
        // before any request.
        assertTrue(ShadowDialog.getShownDialogs().none { it is OkAndCancelDialog })
        assertEquals("tomato.png,cucumber.png", server.state.lossReports.first { it.lossNo == "BS603" }.lossImages)
    }
}
