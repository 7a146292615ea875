/*
 * Drives the return-order review screen and its two tabs against the test server. Before each test
 * it signs in, opens the screen from its home tile and waits until the waiting tab holds three
 * orders. A review taps a row's approve or reject button, types a remark into the dialog and
 * answers it. The tests then check which rows leave the waiting tab for the reviewed tab, what
 * server.state records, and the detail screen of a reviewed order. Other tests cover failed page
 * loads, recreating the screen during a load, and a cancelled dialog.
 */
package com.ralralor.warehouse

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.dialog.CheckReturnOrderDialog
import com.ralralor.warehouse.fragment.returngoods.OverFragment
import com.ralralor.warehouse.fragment.returngoods.WaitFragment
import com.ralralor.warehouse.stub.ReturnOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** J23: review return orders from the 退货单审核 tile. */
class ReturnOrderJobsTest : AppTest() {
    /**
     * Set in openReview and replaced by the recreated activity in the recreation test, so that
     * list() always reads the live screen's fragments.
     */
    private lateinit var screen: ReturnGoodsActivity

    @Before
    fun openReview() {
        signIn()
        screen = fromHome("退货单审核", ReturnGoodsActivity::class.java)
        // Every test starts from these three waiting rows, and the cancel test checks that the
        // count is still three at its end.
        waitFor("the orders to review") { list(WaitFragment::class.java).rowCount() == 3 }
    }

    /**
     * Takes the first attached fragment of the given class and returns its rvReturn list;
     * requireView throws if that fragment has no view yet.
     */
    private fun list(tab: Class<out Fragment>): RecyclerView =
        screen.supportFragmentManager.fragments.first { tab.isInstance(it) }.requireView().findViewById(R.id.rvReturn)

    /** Taps [button] of row [pos] of 待审核, types [remark] and answers the dialog with [answer]. */
    private fun review(pos: Int, button: Int, remark: String, answer: Int): CheckReturnOrderDialog {
        list(WaitFragment::class.java).row(pos).findViewById<View>(button).performClick()
        val dialog = shown(CheckReturnOrderDialog::class.java)
        dialog.findViewById<EditText>(R.id.edtRemark)!!.setText(remark)
        // answer is a view id inside the dialog, tvSure to submit or tvCancel to dismiss. The
        // dialog is returned so callers can inspect it after it closes.
        dialog.findViewById<View>(answer)!!.performClick()
        return dialog
    }

    @Test
    fun approveAndRejectMoveOrdersToReviewed() {
        val waiting = list(WaitFragment::class.java)
        assertEquals("订单编号：TH503", waiting.row(0).text(R.id.tvOrderId))
        assertEquals("待审核", waiting.row(0).text(R.id.tvState))

        // Approving row 0 (TH503) leaves two rows, and row 1 of those is TH501, which is then
        // rejected, so only TH502 stays waiting.
        review(0, R.id.btnYes, "数量无误", R.id.tvSure)
        waitFor("TH503 to leave 待审核") { waiting.rowCount() == 2 }
        assertEquals("审核成功", toast())
        review(1, R.id.btnNo, "未见破损", R.id.tvSure)
        waitFor("TH501 to leave 待审核") { waiting.rowCount() == 1 }
        assertEquals("订单编号：TH502", waiting.row(0).text(R.id.tvOrderId))

        val reviewed = list(OverFragment::class.java)
        waitFor("已审核 to list both") { reviewed.rowCount() == 2 }
        assertEquals("订单编号：TH503", reviewed.row(0).text(R.id.tvOrderId))
        assertEquals("审核通过", reviewed.row(0).text(R.id.tvState))
        assertEquals("审核不通过", reviewed.row(1).text(R.id.tvState))
        // associateBy keeps the last order for each returnNo, so these lookups rely on the numbers
        // being distinct.
        val orders = server.state.returnOrders.associateBy { it.returnNo }
        // checkStatus is 1 for the approved TH503, 2 for the rejected TH501 and 0 for TH502, which
        // was never reviewed.
        assertEquals(listOf(1, 2, 0), listOf("TH503", "TH501", "TH502").map { orders.getValue(it).checkStatus })
        assertEquals("张明", orders.getValue("TH501").checkPerson)
        assertEquals("未见破损", orders.getValue("TH501").checkRemark)

        reviewed.row(1).performClick()
        val detail = next(screen, ReturnGoodsDetailActivity::class.java)
        val goods = detail.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("the detail of TH501") { goods.rowCount() == 2 }
        val page = detail.window.decorView
        assertEquals("TH501", page.text(R.id.tvOrderId))
        assertEquals("审核不通过", page.text(R.id.tvOrderState))
        assertEquals("张明", page.text(R.id.tvCheckPeople))
        assertEquals("未见破损", page.text(R.id.tvCheckRemark))
        // The check time is not fixed, so it is compared with whatever the server stored rather
        // than with a literal.
        assertEquals(orders.getValue("TH501").checkTime, page.text(R.id.tvCheckTime))
        assertEquals("西红柿", goods.row(0).text(R.id.tvGoodsName))
    }

    @Test
    fun failedLoadsOfTheReturnLists() {
        // Adds 26 orders: odd n gets checkStatus 1 and even n gets 0, thirteen each. With the
        // three seeded waiting orders, the waiting tab should reach 16 rows and the reviewed tab
        // 13.
        server.state.returnOrders += (1..26).map { ReturnOrder().apply { id = "r$it"; returnNo = "TH9$it"; shopName = "东城店"; checkStatus = it % 2; createTime = "2024-05-01 08:00:$it" } }
        for ((tab, cls, rows) in listOf(Triple(R.id.llWait, WaitFragment::class.java, 16), Triple(R.id.llOver, OverFragment::class.java, 13))) {
            screen.findViewById<View>(tab).press()
            failedLoads(screen.supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView().findViewById(R.id.refreshOrders), list(cls), rows)
        }
    }

    @Test
    fun turningTheScreenWhileItsListsLoad() {
        // The screen from whileLoading's get() is stored so that list() reads the recreated
        // activity, not the one it replaced.
        screen = whileLoading(ReturnGoodsActivity::class.java, 2) { recreate() }.get()
        assertEquals(3, list(WaitFragment::class.java).rowCount())
    }

    @Test
    fun cancelledReviewSendsNothing() {
        val dialog = review(0, R.id.btnNo, "未见破损", R.id.tvCancel)
        assertFalse(dialog.isShowing)
        // The cancelled dialog is still the latest one, so no further dialog opened after the
        // cancel.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertEquals(3, list(WaitFragment::class.java).rowCount())
        // Nothing reached the server: every order keeps checkStatus 0 and an empty remark.
        assertFalse(server.state.returnOrders.any { it.checkStatus != 0 || it.checkRemark != "" })
    }
}
