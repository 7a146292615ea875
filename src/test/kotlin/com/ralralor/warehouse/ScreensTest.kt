/*
 * Starts every activity that the manifest declares under the app's package, each with the intent
 * extras its callers put, and checks that it reaches RESUMED and that its HTTP calls settle. The
 * list of screens is compared with the manifest first, so an activity declared without an entry
 * here fails the test. When a home screen comes up during the walk, its tiles are checked as well:
 * the newer home's 16-tile grid, and the older home's tiles, which must start their screens. A
 * second test sends a local broadcast to the older home and waits for the message text to appear.
 */
package com.ralralor.warehouse

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.ralralor.warehouse.http.batch.Batch
import com.ralralor.warehouse.http.client
import com.ralralor.warehouse.http.common.StoreList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Every screen of the manifest opens, signed in, with the extras its callers pass, and the home grid reads. */
class ScreensTest : AppTest() {

    /**
     * Builds the Batch extra that the sorting screens receive. batchName is copied from the
     * server's seeded batch, so an id the server does not hold makes first throw
     * NoSuchElementException.
     */
    private fun batch(id: String, sorting: Int, state: String) = Batch().apply {
        batchId = id; sortingType = sorting; status = state; assignStatus = "1"; sortingStatus = "1"
        batchName = server.state.batches.first { it.batchId == id }.batchName
    }

    @Test
    fun everyScreenOpens() {
        signIn()
        // Both ids come from the seeded server data rather than from literals, for the screens
        // that look up a goods line or a shop order.
        val goodsLine = server.state.batchGoods.first().id
        val shopOrder = server.state.warehouseOrders.first().id
        // Each pair is an activity class and a receiver lambda that runs on its Intent to add
        // extras; an empty lambda means the screen opens with no extras.
        val screens: List<Pair<Class<out Activity>, Intent.() -> Unit>> = listOf(
            SplashActivity::class.java to {},
            LoginActivity::class.java to {},
            MainNewActivity::class.java to {},
            MainActivity::class.java to {},
            NoticeActivity::class.java to {},
            NoticeDetailActivity::class.java to { putExtra("id", "301") },
            SettingActivity::class.java to {},
            ModifyLoginPwdActivity::class.java to {},
            FeedbackActivity::class.java to {},
            WebViewActivity::class.java to { putExtra("title", "示例用户协议及隐私政策"); putExtra("webUrl", "https://api.example/company/contentInfo.do?action=10002") },
            BatchListActivity::class.java to { putExtra("type", "1") },
            StoreOrderActivity::class.java to { putExtra("batch", batch("1001", 0, "1")) },
            StoreOrderDetailActivity::class.java to { putExtra("id", "401"); putExtra("type", 1) },
            StoreDetailActivity::class.java to { putExtra("id", "401") },
            PurchaseSortActivity::class.java to { putExtra("batch", batch("1003", 2, "2")) },
            GoodsDetailActivity::class.java to { putExtra("id", goodsLine) },
            WarehouseActivity::class.java to {},
            WarehouseDetailActivity::class.java to { putExtra("id", shopOrder); putExtra("status", 0) },
            WarehouseEditDifferenceActivity::class.java to { putExtra("id", shopOrder) },
            BuyStockOverDetailActivity::class.java to { putExtra("id", "903"); putExtra("status", 0) },
            WarehouseEditDifferenceByWarehouseActivity::class.java to { putExtra("id", "903") },
            WarehouseDifferenceActivity::class.java to {},
            OrderSortActivity::class.java to { putExtra("type", 1); putExtra("batch", batch("1002", 1, "2")) },
            OrderSortDetailActivity::class.java to { putExtra("id", "404") },
            StoreSortDetailNewActivity::class.java to { putExtra("id", "404"); putExtra("name", "东城店") },
            StoreSortDetailActivity::class.java to { putExtra("id", "404") },
            BatchGoodsSortActivity::class.java to { putExtra("id", goodsLine) },
            OrderSortOverDetailActivity::class.java to { putExtra("id", "404") },
            OrderSortOverDetailNewActivity::class.java to { putExtra("id", "404") },
            BatchProcessingActivity::class.java to {},
            DistributionActivity::class.java to {},
            DistributionDetailActivity::class.java to { putExtra("id", "404") },
            DeliveryAddActivity::class.java to {},
            DeliverySearchActivity::class.java to { putExtra("checkedStores", arrayListOf(StoreList().apply { id = "201"; shopName = "东城店" })) },
            DeliveryOrderActivity::class.java to {},
            DeliveryActivity::class.java to {},
            DeliveryDetailActivity::class.java to { putExtra("id", "801") },
            BuyStockAddActivity::class.java to {},
            BuyStockSearchActivity::class.java to {},
            BuyStockOrderActivity::class.java to {},
            BuyStockActivity::class.java to {},
            BuyStockDetailActivity::class.java to { putExtra("id", "901") },
            ReturnGoodsActivity::class.java to {},
            ReturnGoodsDetailActivity::class.java to { putExtra("id", "501") },
            LossReportAddActivity::class.java to {},
            LossReportSearchActivity::class.java to {},
            LossReportOrderActivity::class.java to {},
            LossReportActivity::class.java to {},
            LossReportDetailActivity::class.java to { putExtra("id", "601") },
            LossReportModifyActivity::class.java to { putExtra("id", "603") },
            InventoryAddActivity::class.java to {},
            InventorySearchActivity::class.java to {},
            InventoryOrderActivity::class.java to {},
            InventoryHistoryActivity::class.java to {},
            InventoryDetailActivity::class.java to { putExtra("id", "701") },
            ScanActivity::class.java to {}
        )
        val app = RuntimeEnvironment.getApplication()
        // activities is null when the package declares none, and the !! turns that case into a
        // failure here.
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // Only names under the app's package are compared, so activities from other packages are
        // ignored. Because both sides are sets, a duplicate entry in the list would go unnoticed.
        assertEquals(declared.map { it.name }.filter { it.startsWith(app.packageName + ".") }.toSet(), screens.map { it.first.name }.toSet())
        // A crash in an answer's callback (a coroutine on the main looper) would otherwise only be printed.
        val printer = Thread.currentThread().uncaughtExceptionHandler
        // The handler is swapped only around the loop and restored in finally, so later tests run
        // with the original handler.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
        try {
            // Screens start one at a time in list order, and each must settle before the next one
            // starts.
            for ((cls, extras) in screens) start(cls, extras)
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = printer
        }
    }

    @Test
    fun aPushMessageShowsOnTheOlderHome() {
        val home = open(MainActivity::class.java)
        // The broadcast goes through LocalBroadcastManager, so only receivers registered with it
        // in this process get it. The expected text adds a "message : " prefix and a trailing
        // newline to the extra.
        LocalBroadcastManager.getInstance(home).sendBroadcast(Intent("cn.jiguang.demo.jpush.MESSAGE_RECEIVED_ACTION").putExtra("message", "今日到货"))
        waitFor("the message") { home.text(R.id.msgText) == "message : 今日到货\n" }
    }

    /** Starts [cls] and lets its answers arrive. */
    private fun start(cls: Class<out Activity>, extras: Intent.() -> Unit) {
        // setup() drives the activity through create, start, post-create, resume and visible,
        // which is why the next line expects RESUMED.
        val screen = Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply(extras)).setup().get()
        // The simple class name is the assertion message, so a failure names the screen that did
        // not resume.
        assertEquals(cls.simpleName, Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen))
        var quiet = 0
        waitFor("the answers to ${cls.simpleName}") {
            // quiet counts consecutive checks with no call running on the HTTP client's dispatcher
            // and falls back to 0 whenever one runs. The wait therefore ends only after three idle
            // checks in a row, so a call that an earlier answer starts late is still waited for.
            quiet = if (client.dispatcher.runningCallsCount() == 0) quiet + 1 else 0
            quiet == 3
        }
        // Home screens get their tile checks right after their answers settle, while the activity
        // is still current.
        if (screen is MainNewActivity) home(screen)
        if (screen is MainActivity) oldHomeTiles()
    }

    /** The older home's tiles open their screens (each tap on a fresh one: the app drops a second tap within 500 ms). */
    private fun oldHomeTiles() {
        // Three tiles lead to BatchListActivity; only the started class is checked, not the extras
        // that would tell those three apart.
        val tiles = mapOf(
            R.id.ivNew to NoticeActivity::class.java, R.id.llStoreOrder to BatchListActivity::class.java,
            R.id.llPurchaseSort to BatchListActivity::class.java, R.id.llWarehouseIncome to WarehouseActivity::class.java,
            R.id.llWarehouseDiff to WarehouseDifferenceActivity::class.java, R.id.llOrderSort to BatchListActivity::class.java,
            R.id.llToStore to DistributionActivity::class.java, R.id.llDelivery to DeliveryAddActivity::class.java,
            R.id.llDeliveryManage to DeliveryActivity::class.java, R.id.llBuyStock to BuyStockAddActivity::class.java,
            R.id.llBuyStockManage to BuyStockActivity::class.java, R.id.llReturnManage to ReturnGoodsActivity::class.java,
            R.id.llSetting to SettingActivity::class.java
        )
        for ((id, cls) in tiles) {
            val home = open(MainActivity::class.java)
            home.findViewById<View>(id).performClick()
            // The intent is read from the activity that was just tapped, so each check sees only
            // its own tap. If nothing started, the null class name fails the comparison.
            assertEquals(cls.name, shadowOf(home).nextStartedActivity?.component?.className)
        }
    }

    /** 16 labelled tiles with their icons, three to a row. */
    private fun home(screen: MainNewActivity) {
        // The label width checked below is only positive once the grid has been laid out.
        val tiles = screen.findViewById<RecyclerView>(R.id.rvMain)
        assertEquals(16, tiles.rowCount())
        for (i in 0 until 16) {
            val label = tiles.row(i).findViewById<TextView>(R.id.tvCard)
            assertTrue(label.text.isNotBlank() && label.visibility == View.VISIBLE && label.width > 0)
            // Index 1 of compoundDrawables is the top drawable, so each icon must sit above its
            // label.
            assertTrue(label.compoundDrawables[1] != null)
        }
        // Tile 2 shares tile 0's top edge and tile 3 starts below tile 0's bottom, which matches
        // three columns: tiles 0 to 2 on the first line and tile 3 on the next.
        assertEquals(tiles.row(0).top, tiles.row(2).top)
        assertTrue(tiles.row(3).top > tiles.row(0).bottom)
    }
}
