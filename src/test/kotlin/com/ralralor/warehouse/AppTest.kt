package com.ralralor.warehouse

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonParser
import com.ralralor.warehouse.dialog.SelectPeopleDialog
import com.ralralor.warehouse.http.client
import com.ralralor.warehouse.stub.Goods
import com.ralralor.warehouse.stub.StubServer
import com.ralralor.warehouse.utils.setLoginName
import com.ralralor.warehouse.utils.setRealName
import com.ralralor.warehouse.utils.setToken
import com.ralralor.warehouse.utils.setUserName
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Locale
import java.util.TimeZone

/** Runs the app under Robolectric against the stub backend started in-process on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        System.setProperty("warehouse.server", server.baseUrl)
        System.setProperty("warehouse.images", server.baseUrl + "/files/")
    }

    @After
    fun stopServer() = server.stop()

    /** Lets the main looper run, its clock going on, (OkHttp answers arrive on it) until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Logs in on the server as the app does and stores what LoginActivity stores. */
    fun signIn(phone: String = "13800000001", password: String = "123456") {
        val conn = URL(server.baseUrl + "/jyy-boot/sys/mLogin").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write("""{"username":"$phone","password":"$password","type":3}""".toByteArray()) }
        val result = JsonParser.parseString(conn.inputStream.bufferedReader().readText()).asJsonObject["result"].asJsonObject
        setToken(result["token"].asString)
        setRealName(result["userInfo"].asJsonObject["realname"].asString)
        setUserName(result["userInfo"].asJsonObject["id"].asString)
        setLoginName(phone)
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Opens the activity that [from] started last, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        if (intent.component?.className != cls.name) throw AssertionError("started ${intent.component?.className}, not ${cls.name}")
        return open(cls, intent)
    }

    /** Opens the home screen, taps its tile [label] and opens the screen the tile started. */
    fun <T : Activity> fromHome(label: String, cls: Class<T>): T {
        val home = open(MainNewActivity::class.java)
        val tiles = home.findViewById<RecyclerView>(R.id.rvMain)
        tiles.rows().first { it.text(R.id.tvCard) == label }.performClick()
        return next(home, cls)
    }

    /** Ticks [name] in the SelectPeopleDialog now showing and confirms it. */
    fun choosePerson(name: String) {
        val dialog = shown(SelectPeopleDialog::class.java)
        val people = dialog.requireViewById<RecyclerView>(R.id.rvPeople)
        waitFor("the people") { people.rowCount() > 0 }
        people.rows().first { (it as CheckBox).text == name }.performClick()
        dialog.requireViewById<View>(R.id.tvSure).press()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    private var lastPress = 0L

    /** Taps once the app's guards against a second tap within 500 ms let it through. */
    fun View.press() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510))
        Thread.sleep(maxOf(0, lastPress + 510 - System.currentTimeMillis()))
        performClick()
        lastPress = System.currentTimeMillis()
    }

    /** Waits for a dialog of [cls] to show and gives the latest one. */
    fun <T : Dialog> shown(cls: Class<T>): T {
        waitFor("a ${cls.simpleName}") { ShadowDialog.getShownDialogs().any { cls.isInstance(it) && it.isShowing } }
        return cls.cast(ShadowDialog.getShownDialogs().last { cls.isInstance(it) && it.isShowing })
    }

    fun RecyclerView.rowCount() = adapter?.itemCount ?: 0

    /** Lays out [rv] and gives the view of row [pos]. */
    fun RecyclerView.row(pos: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 20000)
        return findViewHolderForAdapterPosition(pos)?.itemView ?: throw AssertionError("no row $pos")
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.text(id: Int) = window.decorView.text(id)

    fun RecyclerView.rows() = (0 until rowCount()).map { row(it) }

    /** Types [count] into the row of [goods] and taps its 加入. */
    fun add(list: RecyclerView, goods: String, count: String) {
        val row = list.rows().first { it.text(R.id.tvGoodsName) == goods }
        row.findViewById<EditText>(R.id.edtGoodsNum).setText(count)
        row.findViewById<View>(R.id.cvBuy).press()
    }

    /** Pulls [refresh] down to its first page of ten rows in [list], then loads more until [list] holds [rows]. */
    fun loadTwoPages(refresh: SmartRefreshLayout, list: RecyclerView, rows: Int) {
        refresh.autoRefresh()
        waitFor("the first page") { list.rowCount() == 10 && refresh.state == RefreshState.None }
        refresh.autoLoadMore()
        waitFor("the second page") { list.rowCount() == rows }
    }

    /** With [list] at its first page of ten, a load-more that the server fails ends its spinner, the next brings [list] to [rows], and a failed refresh ends its spinner. */
    fun failedLoads(refresh: SmartRefreshLayout, list: RecyclerView, rows: Int) {
        refresh.autoRefresh()
        waitFor("the first page") { list.rowCount() == 10 && refresh.state == RefreshState.None }
        failing(refresh) { refresh.autoLoadMore() }
        refresh.autoLoadMore()
        waitFor("the second page") { list.rowCount() == rows && refresh.state == RefreshState.None }
        failing(refresh) { refresh.autoRefresh() }
    }

    /** Runs [load] while the server answers every call with an error, and waits for the error and for [refresh]'s spinner to end. */
    fun failing(refresh: SmartRefreshLayout, load: () -> Unit) {
        server.failing = true
        ShadowToast.reset()
        load()
        waitFor("the server's error") { toast() == "服务器内部错误" }
        waitFor("the spinner to end") { refresh.state == RefreshState.None }
        server.failing = false
    }

    /** Runs [block] with a crash in a callback on this thread, which would otherwise only be printed, failing the test. */
    private fun <R> crashesFail(block: () -> R): R {
        val printer = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
        try {
            return block()
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = printer
        }
    }

    /** Opens [cls] with the server held until [pages] of its pages have their views, then [change]s the screen (turns it, leaves it) and lets the held answers arrive, a crash in their callbacks failing the test. Gives the controller. */
    fun <T : FragmentActivity> whileLoading(cls: Class<T>, pages: Int, intent: Intent = Intent(), change: ActivityController<T>.() -> ActivityController<T>) = crashesFail {
        val screen = synchronized(server.state) {
            val opened = Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup()
            waitFor("the pages") { opened.get().supportFragmentManager.fragments.count { it.view != null } == pages }
            opened.change()
        }
        var quiet = 0
        waitFor("the answers") {
            quiet = if (client.dispatcher.runningCallsCount() == 0) quiet + 1 else 0
            quiet == 3
        }
        screen
    }

    /** Runs [load] on [screen], destroys the views of [tabs] at once while [screen] stays open and lets the answers arrive, a crash in their callbacks failing the test. */
    fun answersWithTheViewsGone(screen: FragmentActivity, tabs: List<Fragment>, load: () -> Unit) = crashesFail {
        load()
        screen.supportFragmentManager.beginTransaction().apply { tabs.forEach { detach(it) } }.commitNow()
        waitFor("the answers") { client.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Adds [n] greens 青菜1.. to the vegetables. */
    fun moreGreens(n: Int) = synchronized(server.state) {
        server.state.goods += (1..n).map { Goods().apply { id = "${900 + it}"; relationId = 900 + it; name = "青菜$it"; image = "tomato.png"; unit = "斤"; kindId = "11"; goodsStock = 10 } }
    }

    /** failedLoads on the goods list of the add screen [add], ending at [goodsRows], then on the list of its search screen [search], ending at [foundRows]. */
    fun failedGoodsLoads(add: Activity, search: Class<out Activity>, goodsRows: Int, foundRows: Int) {
        failedLoads(add.findViewById(R.id.refreshGoods), add.findViewById(R.id.rvSortDetail), goodsRows)
        add.findViewById<View>(R.id.tvSearch).press()
        val found = next(add, search)
        failedLoads(found.findViewById(R.id.refreshSearch), found.findViewById(R.id.rvGoods), foundRows)
    }

    /** With the first ten goods on the search screen [screen], asks for the next page and types 苹 before that answer arrives: the first change the list shows is 苹果 alone, and the load-more ends. */
    fun typeWhileLoadingMore(screen: Activity) {
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshSearch)
        val list = screen.findViewById<RecyclerView>(R.id.rvGoods)
        waitFor("all goods") { list.rowCount() == 10 && client.dispatcher.runningCallsCount() == 0 && refresh.state == RefreshState.None }
        heldAnswers {
            refresh.autoLoadMore()
            waitFor("the second page asked for") { client.dispatcher.runningCallsCount() == 1 }
            screen.findViewById<EditText>(R.id.edtSearch).setText("苹")
        }
        stepUntil("the list to change") { list.rowCount() != 10 }
        assertEquals(listOf("苹果"), list.rows().map { it.text(R.id.tvGoodsName) })
        waitFor("the load-more to end") { refresh.state == RefreshState.None }
    }

    /** Runs [send] with the server held, so the requests it makes wait; then lets the server answer them in the order sent, and waits until every answer is queued on the main looper, none of them run. */
    fun heldAnswers(send: () -> Unit) {
        synchronized(server.state) { send() }
        val end = System.currentTimeMillis() + 10000
        while (client.dispatcher.runningCallsCount() > 0) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for the answers")
            Thread.sleep(20)
        }
    }

    /** Runs the main looper's tasks one at a time until [done] holds. */
    fun stepUntil(what: String, done: () -> Boolean) {
        repeat(1000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        throw AssertionError("never saw $what")
    }

    /** Leaves a lone "." as 西红柿's count in each of [lists] and taps its 加入: [refusal] shows each time. */
    fun loneDotRefused(lists: List<RecyclerView>, refusal: String) {
        for (list in lists) {
            val row = list.rows().first { it.text(R.id.tvGoodsName) == "西红柿" }
            row.findViewById<EditText>(R.id.edtGoodsNum).apply { setText("1."); text.delete(0, 1) }
            ShadowToast.reset()
            row.findViewById<View>(R.id.cvBuy).press()
            assertEquals(refusal, toast())
        }
    }

    /** In a zone whose day is not UTC's, as early in the morning east of UTC (the picker counts UTC days), the screen [open] gives keeps its proposed range when its picker is confirmed as it stands. */
    fun proposedRangeKept(open: () -> FragmentActivity) {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(if (LocalTime.now(ZoneOffset.UTC).hour >= 12) "GMT+12:00" else "GMT-12:00"))
        try {
            val screen = open()
            val proposed = screen.text(R.id.tvDate)
            screen.findViewById<View>(R.id.tvDate).press()
            waitFor("the date picker") { screen.supportFragmentManager.fragments.any { it is MaterialDatePicker<*> } }
            screen.supportFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>().single().requireDialog().findViewById<View>(R.id.confirm_button).press()
            assertEquals(proposed, screen.text(R.id.tvDate))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /** Taps [date], switches the range picker it opens to typing and types [from]..[to] (days from today); gives the picker. */
    fun typeRange(date: View, from: Long, to: Long): View {
        val screen = date.context as FragmentActivity
        date.press()
        waitFor("the date picker") { screen.supportFragmentManager.fragments.any { it is MaterialDatePicker<*> } }
        val picker = screen.supportFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>().single().requireDialog().window!!.decorView
        picker.findViewById<View>(R.id.mtrl_picker_header_toggle).performClick()
        val format = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        for ((id, day) in listOf(R.id.mtrl_picker_text_input_range_start to from, R.id.mtrl_picker_text_input_range_end to to)) {
            picker.findViewById<TextInputLayout>(id).editText!!.setText(format.format(java.sql.Date.valueOf(LocalDate.now().plusDays(day))))
        }
        return picker
    }
}
