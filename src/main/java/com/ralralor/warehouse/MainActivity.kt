/*
 * Serves as the warehouse app's home screen: a grid of square cards, each opening another screen,
 * plus a text area for push-service messages. onCreate registers a local broadcast receiver and
 * the push alias; onDestroy unregisters that receiver. Custom messages flow from MessageReceiver
 * through setCostomMsg into msgText, replacing the registration ID shown at start. The displayed
 * real name is set once in initWidgets and refreshed by EventBus events. The Utils.isForeground
 * flag is kept in step with onResume and onPause.
 */
package com.ralralor.warehouse

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.jpush.android.api.JPushInterface

import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.MemberXieyiDialog
import com.ralralor.warehouse.jpush.ExampleUtil
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.isFirstXieyi
import com.ralralor.warehouse.utils.realName
import com.ralralor.warehouse.utils.setIsFirstXieyi
import com.ralralor.warehouse.utils.token
import com.ralralor.warehouse.utils.userName

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : CfzBaseActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet, so
     * the first press always warns.
     */
    var exitTime: Long = 0
    /**
     * Created in registerMessageReceiver during onCreate and non-null from then on, which
     * onDestroy relies on when it unregisters with !!.
     */
    private var mMessageReceiver: MessageReceiver? = null

    override fun bindLayout(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any view work so push messages that arrive while the screen loads can
        // still reach msgText.
        registerMessageReceiver()
        findViewById<TextView>(R.id.msgText).text = Utils.registrationID
        Log.e("RegistrationID", Utils.registrationID)
        Log.e("账号", userName)
        // An empty user name clears the saved token; otherwise the user name becomes the push
        // alias, with 1 passed as the sequence number.
        if (userName == "") {
            token = ""
        } else {
            JPushInterface.setAlias(this, 1, userName)
        }
    }

    override fun initWidgets() {
        super.initWidgets()
        changeStatusBarColor(ContextCompat.getColor(this, R.color.red_main))
        // A factor of 1.0 makes each card's height equal its width, so the grid cells are square.
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llStoreOrder), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llPurchaseSort), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llWarehouseIncome), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llWarehouseDiff), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llOrderSort), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llToStore), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llDelivery), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llDeliveryManage), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llBuyStock), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llBuyStockManage), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llReturnManage), 1.0)
        Utils.setViewHeightByWidth(findViewById<CardView>(R.id.llSetting), 1.0)
        findViewById<TextView>(R.id.tvUserName).text = realName
        // The flag is cleared only when the dialog reports "ok"; any other result leaves it set,
        // so the dialog appears again on the next launch.
        if (isFirstXieyi()) {
            MemberXieyiDialog(this) { callback ->
                if (callback == "ok") {
                    setIsFirstXieyi(false)
                }
            }.show()
        }
        // Registration lets onEvent receive events. ThreadMode.MAIN makes the TextView
        // update run on the main thread.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        // Other actions on the shared bus are ignored here; only REFRESH_USER_NAME re-reads
        // realName into tvUserName.
        if (msg.action == Utils.REFRESH_USER_NAME) {
            findViewById<TextView>(R.id.tvUserName).text = realName
        }
    }

    override fun setListener() {
        super.setListener()
        click(findViewById<ImageView>(R.id.ivNew))
        click(findViewById<CardView>(R.id.llStoreOrder))
        click(findViewById<CardView>(R.id.llPurchaseSort))
        click(findViewById<CardView>(R.id.llWarehouseIncome))
        click(findViewById<CardView>(R.id.llWarehouseDiff))
        click(findViewById<CardView>(R.id.llOrderSort))
        click(findViewById<CardView>(R.id.llToStore))
        click(findViewById<CardView>(R.id.llDelivery))
        click(findViewById<CardView>(R.id.llDeliveryManage))
        click(findViewById<CardView>(R.id.llBuyStock))
        click(findViewById<CardView>(R.id.llBuyStockManage))
        click(findViewById<CardView>(R.id.llReturnManage))
        click(findViewById<CardView>(R.id.llSetting))
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        // Three cards open the same BatchListActivity and differ only in the "type" extra: "1" for
        // store order, "2" for purchase sort and "5" for order sort.
        when (v.id) {
            R.id.ivNew -> {
                startActivity(Intent(this, NoticeActivity::class.java))
            }
            R.id.llStoreOrder -> {
                var intent = Intent(this, BatchListActivity::class.java)
                intent.putExtra("type", "1")
                startActivity(intent)
            }
            R.id.llPurchaseSort -> {
                var intent = Intent(this, BatchListActivity::class.java)
                intent.putExtra("type", "2")
                startActivity(intent)
            }
            R.id.llWarehouseIncome -> {
                startActivity(Intent(this, WarehouseActivity::class.java))
            }
            R.id.llWarehouseDiff -> {
                startActivity(Intent(this, WarehouseDifferenceActivity::class.java))
            }
            R.id.llOrderSort -> {
                var intent = Intent(this, BatchListActivity::class.java)
                intent.putExtra("type", "5")
                startActivity(intent)
            }
            R.id.llToStore -> {
                startActivity(Intent(this, DistributionActivity::class.java))
            }
            R.id.llDelivery -> {
                startActivity(Intent(this, DeliveryAddActivity::class.java))
            }
            R.id.llDeliveryManage -> {
                startActivity(Intent(this, DeliveryActivity::class.java))
            }
            R.id.llBuyStock -> {
                startActivity(Intent(this, BuyStockAddActivity::class.java))
            }
            R.id.llBuyStockManage -> {
                startActivity(Intent(this, BuyStockActivity::class.java))
            }
            R.id.llReturnManage -> {
                startActivity(Intent(this, ReturnGoodsActivity::class.java))
            }
            R.id.llSetting -> {
                startActivity(Intent(this, SettingActivity::class.java))
            }
        }
    }

    //连续点击两次退出程序
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                // Example: with exitTime 10000, a press at 11500 gives 1500, which is not over
                // 2000, so the screen finishes; a press at 13000 gives 3000, which shows the toast
                // again and resets exitTime.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Utils.myToast("再按一次退出程序")
                    exitTime = System.currentTimeMillis()
                } else {
                    finish()
                }
            }
        }
        // True is returned for every key code, not only BACK, so each key event is reported as
        // handled.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Set true here and false in onPause, so the flag is true only while this screen is in the
        // foreground.
        Utils.isForeground = true
    }

    override fun onPause() {
        super.onPause()
        Utils.isForeground = false
    }

    override fun onDestroy() {
        super.onDestroy()
        val manager: LocalBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Pairs with the registration in onCreate; without it the LocalBroadcastManager singleton
        // would keep a reference to this destroyed activity.
        manager.unregisterReceiver(mMessageReceiver!!)
    }

    //for receive customer msg from jpush server
    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // Only this action is acted on; any other intent reaching the receiver is ignored.
                if ("cn.jiguang.demo.jpush.MESSAGE_RECEIVED_ACTION" == intent.action) {
                    var message: String? = intent.getStringExtra("message")
                    val extras: String? = intent.getStringExtra("extras")
                    // Example: message "hi" with extras "{}" produces two lines, "message : hi"
                    // and "extras : {}"; with empty extras only the first line appears.
                    val showMsg = StringBuilder()
                    showMsg.append("message : $message\n")
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : $extras\n")
                    }
                    setCostomMsg(showMsg.toString())
                }
            } catch (e: Exception) {
            }
        }
    }

    fun registerMessageReceiver() {
        mMessageReceiver = MessageReceiver()
        val filter = IntentFilter()
        // LocalBroadcastManager delivers only within this app's process, and the receiver is bound
        // to this filter's single action.
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        filter.addAction("cn.jiguang.demo.jpush.MESSAGE_RECEIVED_ACTION")
        val manager: LocalBroadcastManager = LocalBroadcastManager.getInstance(this)
        manager.registerReceiver(
            mMessageReceiver!!,
            filter
        )
    }

    fun setCostomMsg(msg: String) {
        // The lookup is null-checked so a message arriving when msgText is not in the layout does
        // nothing instead of throwing.
        if (null != findViewById<TextView>(R.id.msgText)) {
            findViewById<TextView>(R.id.msgText).text = msg
        }
    }
}
