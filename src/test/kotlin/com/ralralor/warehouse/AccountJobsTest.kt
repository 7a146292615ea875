/*
 * Drives the account screens under Robolectric against AppTest's stub server. Each test sets
 * server state first, opens an activity, then types and taps as a user would. It then checks the
 * toast, the activity started next and the server's records. A screen changes only after an answer
 * from the server arrives, so started() waits for the start intent before next() takes it and
 * opens the new screen; next() would fail if called first. signIn() stores a session without the
 * UI, so tests that are not about logging in begin already signed in.
 */
package com.ralralor.warehouse

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.dialog.DownLoadDialog
import com.ralralor.warehouse.fragment.notice.UnreadFragment
import com.ralralor.warehouse.stub.Message
import com.ralralor.warehouse.utils.getToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J01-J06: start, log in, log out, change password, settings, notices. */
class AccountJobsTest : AppTest() {

    /**
     * Sets the text directly rather than through key events; setText still notifies the field's
     * TextWatchers.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Runs the main looper through waitFor until the activity has queued a start intent. peek
     * leaves that intent queued, so next() can still take it.
     */
    private fun started(from: Activity) = waitFor("${from.javaClass.simpleName} to go on") { shadowOf(from).peekNextStartedActivity() != null }

    /** Types [phone] and [password] on [login], agrees to the terms and taps 登录. */
    private fun logIn(login: LoginActivity, phone: String, password: String, remember: Boolean = false) {
        login.type(R.id.edtPhone, phone)
        login.type(R.id.edtPwd, password)
        // With remember set, logInLandsOnTheHomeGridAndRemembersThePassword shows that a later
        // LoginActivity refills phone and password.
        login.findViewById<CheckBox>(R.id.boxPwd).isChecked = remember
        // The agreement box is ticked on every call; no test in this class leaves it unticked.
        login.findViewById<CheckBox>(R.id.tvAgreement).isChecked = true
        // performClick returns at once; callers wait for the result with started() or waitFor on a
        // toast.
        login.findViewById<View>(R.id.btnLogin).performClick()
    }

    @Test
    fun startGoesToLoginThenHomeOnceSignedIn() {
        // Nothing is stored yet, so the splash goes on to the login screen.
        val splash = open(SplashActivity::class.java)
        started(splash)
        next(splash, LoginActivity::class.java)

        // Stores the default user's token and names (13800000001, 张明), so the same splash now goes
        // straight to home.
        signIn()
        val again = open(SplashActivity::class.java)
        started(again)
        val home = next(again, MainNewActivity::class.java)
        assertEquals("张明", home.text(R.id.tvUserName))
    }

    @Test
    fun newerEditionOffersTheApkDownload() {
        // A server edition other than the app's 1.0 makes the splash show DownLoadDialog instead
        // of moving on.
        server.state.editions[0].edition = "2"
        val splash = open(SplashActivity::class.java)
        val dialog = shown(DownLoadDialog::class.java)
        assertEquals("修复已知问题，提升稳定性。", dialog.window!!.decorView.text(R.id.tvContent))
        // Confirming starts the download; when it ends, the splash starts the install intent
        // checked below.
        dialog.findViewById<View>(R.id.tvSure)!!.performClick()

        started(splash)
        val install = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // ACTION_VIEW with the APK MIME type is the package installer's intent.
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("下载成功", toast())
        val apk = File(splash.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Storehouse.apk")
        // The saved Storehouse.apk must hold exactly the bytes the stub serves as
        // warehouse-1.0.apk, the file the unchanged edition url points to.
        assertEquals(String(server.state.files["warehouse-1.0.apk"]!!), apk.readText())
    }

    @Test
    fun aFailedApkDownloadIsReported() {
        // The url names a file the stub does not have. In the first round the server answers with
        // a failure; in the second it is stopped, so the request cannot connect.
        server.state.editions[0].apply { edition = "2"; url = "missing.apk" }
        for (stop in listOf(false, true)) {
            // Both rounds expect the same toast text, so the earlier round's toast is cleared
            // first.
            ShadowToast.reset()
            open(SplashActivity::class.java)
            val dialog = shown(DownLoadDialog::class.java)
            if (stop) server.stop()
            dialog.findViewById<View>(R.id.tvSure)!!.performClick()
            // Requires both the failure toast and no ProgressDialog still showing, so a spinner
            // left open after the failure fails the test.
            waitFor("the failed download") { toast() == "下载失败,请稍后再试！" && ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }
        }
        // Starts the server again after the second round stopped it, so it is running when the
        // @After stop runs.
        server.start()
    }

    @Test
    fun startGoesOnWhenThereIsNoUpdateToDownload() {
        // An empty url with the edition left unchanged offers no download, so the splash moves on.
        server.state.editions[0].url = ""
        val splash = open(SplashActivity::class.java)
        started(splash)
        next(splash, LoginActivity::class.java)
    }

    @Test
    fun startGoesToLoginWhenTheVersionCheckFails() {
        // The stub answers every call with an error; the splash shows that error and still goes to
        // login.
        server.failing = true
        val splash = open(SplashActivity::class.java)
        started(splash)
        assertEquals("服务器内部错误", toast())
        next(splash, LoginActivity::class.java)
    }

    @Test
    fun logInLandsOnTheHomeGridAndRemembersThePassword() {
        val login = open(LoginActivity::class.java)
        // 13800000002 is the stub's second user, 李华.
        logIn(login, "13800000002", "123456", remember = true)
        started(login)
        assertEquals("登录成功", toast())
        val home = next(login, MainNewActivity::class.java)
        assertEquals("李华", home.text(R.id.tvUserName))
        val tiles = home.findViewById<RecyclerView>(R.id.rvMain)
        // The home grid has 16 tiles, from 门店采购单 at row 0 to 盘点记录 at row 15.
        assertEquals(16, tiles.rowCount())
        assertEquals("门店采购单", tiles.row(0).text(R.id.tvCard))
        assertEquals("盘点记录", tiles.row(15).text(R.id.tvCard))
        // The stored token must be the key of 李华's session on the server, which proves the login
        // kept the server's token.
        assertEquals("李华", server.state.tokens[getToken()]!!.realname)

        // A fresh LoginActivity reads back what the checked boxPwd saved.
        val back = open(LoginActivity::class.java)
        assertEquals("13800000002", back.findViewById<EditText>(R.id.edtPhone).text.toString())
        assertEquals("123456", back.findViewById<EditText>(R.id.edtPwd).text.toString())
        assertTrue(back.findViewById<CheckBox>(R.id.boxPwd).isChecked)
    }

    @Test
    fun shortOrWrongPasswordLogsNobodyIn() {
        val login = open(LoginActivity::class.java)
        logIn(login, "13800000001", "12345")
        // The length check runs before any request, so its toast is already there without waiting.
        assertEquals("密码不能少于6位", toast())

        val again = open(LoginActivity::class.java)
        logIn(again, "13800000001", "000000")
        // A wrong password is refused by the server, so its toast arrives only with the answer.
        waitFor("the server's answer") { toast() == "用户名或密码错误" }
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertNull(shadowOf(again).peekNextStartedActivity())
        // Neither attempt created a server session.
        assertTrue(server.state.tokens.isEmpty())
    }

    @Test
    fun logOutReturnsToLoginWithoutToken() {
        signIn()
        // Kept so the test can check afterwards that the server dropped this session.
        val token = getToken()
        val setting = fromHome("设置", SettingActivity::class.java)
        assertEquals("张明", setting.text(R.id.tvRealName))
        setting.findViewById<View>(R.id.btnQuit).performClick()

        started(setting)
        next(setting, LoginActivity::class.java)
        assertEquals("退出登录成功", toast())
        // Logging out leaves an empty stored token, as well as removing the server session.
        assertEquals("", getToken())
        assertFalse(server.state.tokens.containsKey(token))
    }

    /** Opens 设置 from home and taps [row] there (a fresh screen: the app drops a second tap within 500 ms). */
    private fun <T : Activity> setting(row: Int, cls: Class<T>): T {
        val setting = fromHome("设置", SettingActivity::class.java)
        // Each call opens its own 设置 screen, so several taps in one test do not hit the 500 ms
        // guard.
        setting.findViewById<View>(row).performClick()
        return next(setting, cls)
    }

    private fun modifyPassword(): ModifyLoginPwdActivity {
        signIn()
        // Signs in as 13800000001, whose stub password is 123456.
        return setting(R.id.tvModifyPwd, ModifyLoginPwdActivity::class.java)
    }

    @Test
    fun changedPasswordLogsInAndTheOldOneNoLonger() {
        val modify = modifyPassword()
        // edtPwd takes the current password; the new one is typed twice below.
        modify.type(R.id.edtPwd, "123456")
        modify.type(R.id.edtNewPwd, "abc8888")
        modify.type(R.id.edtPwdAgain, "abc8888")
        modify.findViewById<View>(R.id.btnReSet).performClick()

        started(modify)
        assertEquals("密码修改成功", toast())
        // The server now holds the new password for this user.
        assertEquals("abc8888", server.state.users.first { it.username == "13800000001" }.password)
        val login = next(modify, LoginActivity::class.java)
        assertEquals("13800000001", login.findViewById<EditText>(R.id.edtPhone).text.toString())
        // After the change, the login screen refills the phone but leaves the password field
        // empty.
        assertEquals("", login.findViewById<EditText>(R.id.edtPwd).text.toString())

        // The old password 123456 is now refused; the new one then reaches home.
        logIn(login, "13800000001", "123456")
        waitFor("the old password to be refused") { toast() == "用户名或密码错误" }
        val again = open(LoginActivity::class.java)
        logIn(again, "13800000001", "abc8888")
        started(again)
        next(again, MainNewActivity::class.java)
    }

    @Test
    fun mismatchedNewPasswordsChangeNothing() {
        val modify = modifyPassword()
        modify.type(R.id.edtPwd, "123456")
        modify.type(R.id.edtNewPwd, "abc8888")
        // The repeat differs from the new password, so the app refuses it locally.
        modify.type(R.id.edtPwdAgain, "abc9999")
        modify.findViewById<View>(R.id.btnReSet).performClick()

        assertEquals("两次密码不一致!", toast())
        assertNull(shadowOf(modify).peekNextStartedActivity())
        // The server password is still the original 123456.
        assertEquals("123456", server.state.users.first { it.username == "13800000001" }.password)
    }

    @Test
    fun settingsCheckTheVersionShowTheAgreementAndTakeFeedback() {
        signIn()
        val setting = fromHome("设置", SettingActivity::class.java)
        // The screen shows the app's version, 1.0, the same as the stub's edition, so the check
        // answers 已是最新版本.
        assertEquals("1.0", setting.text(R.id.tvVision))
        setting.findViewById<View>(R.id.llVersion).performClick()
        waitFor("the version answer") { toast() == "已是最新版本" }

        val web = setting(R.id.llXieyi, WebViewActivity::class.java)
        assertEquals("示例用户协议及隐私政策", web.text(R.id.tvTitle))
        // The agreement page loads a fixed url taken from the stubbed server.
        assertEquals("https://api.example/company/contentInfo.do?action=10002", shadowOf(web.findViewById<WebView>(R.id.wvView)).lastLoadedUrl)

        val feedback = setting(R.id.llFankui, FeedbackActivity::class.java)
        feedback.type(R.id.edtFeedback, "扫码入库更快就好了")
        feedback.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("反馈成功!", toast())
    }

    @Test
    fun blankFeedbackShowsItsHint() {
        signIn()
        val feedback = setting(R.id.llFankui, FeedbackActivity::class.java)
        // Input made only of spaces counts as blank and gets the hint.
        feedback.type(R.id.edtFeedback, "  ")
        feedback.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("请输入您要反馈的内容", toast())
    }

    @Test
    fun readNotices() {
        signIn()
        val home = open(MainNewActivity::class.java)
        // The ivNew icon on home opens the notices.
        home.findViewById<View>(R.id.ivNew).performClick()
        val notices = next(home, NoticeActivity::class.java)
        // The pager adds its fragments after the activity is set up, so the test waits before
        // searching them.
        waitFor("the notice page") { notices.supportFragmentManager.fragments.isNotEmpty() }
        val page = notices.supportFragmentManager.fragments.first { it is UnreadFragment }.requireView()
        val list = page.findViewById<RecyclerView>(R.id.rvNotice)
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refreshNotice)
        // The first page has 20 rows. RefreshState.None shows the loading spinner has stopped.
        waitFor("the first page") { list.rowCount() == 20 && refresh.state == RefreshState.None }
        assertEquals("仓库盘点通知", list.row(0).text(R.id.tvNoticeTitle))

        refresh.autoLoadMore()
        // Loading more adds the remaining 5 of the stub's 25 messages, so the list reaches 25.
        waitFor("the second page") { list.rowCount() == 25 && refresh.state == RefreshState.None }
        assertEquals("季度表彰", list.row(24).text(R.id.tvNoticeTitle))

        // Its createTime is later than every other message, and after the refresh it appears at
        // row 0.
        server.state.messages += Message().apply {
            id = "399"; msgTitle = "临时停电通知"; msgContent = "今晚冷库检修"; createName = "仓库主管"; createTime = "2999-01-01 08:00:00"
        }
        refresh.autoRefresh()
        // A refresh replaces the list with the first page, so the count returns to 20 with the new
        // notice on top.
        waitFor("the refreshed first page") { list.rowCount() == 20 && list.row(0).text(R.id.tvNoticeTitle) == "临时停电通知" }

        // Row 1 now holds the notice that was first before, 仓库盘点通知 (id 304).
        list.row(1).performClick()
        val detail = next(notices, NoticeDetailActivity::class.java)
        waitFor("the notice") { detail.text(R.id.tvMsgTitle) == "仓库盘点通知" }
        assertEquals("仓库盘点通知：请相关人员及时查看并处理，如有疑问请联系仓库主管。", detail.text(R.id.tvContent))
        assertEquals("推送人：仓库主管", detail.text(R.id.tvPerson))
        assertEquals("推送时间：" + server.state.messages.first { it.id == "304" }.createTime, detail.text(R.id.tvTime))
    }

    /** The notice page of [notices] once it has its view. */
    private fun noticePage(notices: NoticeActivity): View {
        // requireView would throw before the fragment has a view, so the test waits for one.
        waitFor("the notice page") { notices.supportFragmentManager.fragments.any { it is UnreadFragment && it.view != null } }
        return notices.supportFragmentManager.fragments.first { it is UnreadFragment }.requireView()
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun noticesAreEightDpApart() {
        signIn()
        val list = noticePage(open(NoticeActivity::class.java)).findViewById<RecyclerView>(R.id.rvNotice)
        waitFor("the first page") { list.rowCount() == 20 }
        // The gap is read from the top decoration of the second row.
        assertEquals(16, list.layoutManager!!.getTopDecorationHeight(list.row(1)))
    }

    @Test
    fun failedLoadsOfTheNotices() {
        signIn()
        val page = noticePage(open(NoticeActivity::class.java))
        val list = page.findViewById<RecyclerView>(R.id.rvNotice)
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refreshNotice)
        waitFor("the first page") { list.rowCount() == 20 && refresh.state == RefreshState.None }
        // A load-more that fails stops its spinner; the next attempt succeeds and brings the list
        // from 20 to 25.
        failing(refresh) { refresh.autoLoadMore() }
        refresh.autoLoadMore()
        waitFor("the second page") { list.rowCount() == 25 && refresh.state == RefreshState.None }
        failing(refresh) { refresh.autoRefresh() }
    }

    @Test
    fun turningTheNoticesWhileTheyLoad() {
        signIn()
        // The activity is recreated while the first page's answer is held. After the answer
        // arrives, the recreated screen's page must still show 20 rows, and any crash in a
        // callback fails the test.
        val list = noticePage(whileLoading(NoticeActivity::class.java, 1) { recreate() }.get()).findViewById<RecyclerView>(R.id.rvNotice)
        assertEquals(20, list.rowCount())
    }
}
