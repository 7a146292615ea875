/*
 * Home screen of the warehouse app: it builds a fixed list of menu entries, shows them in a
 * three-column grid and opens a different screen for each tapped entry, chosen by the entry's
 * display name. onCreate fills the entry list, registers a local broadcast receiver for JPush
 * custom messages and binds the JPush alias. onDestroy unregisters that receiver, so the two calls
 * stay paired. EventBus events can refresh the shown real name, and a double press of back within
 * two seconds closes the activity.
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
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import cn.jpush.android.api.JPushInterface
import com.ralralor.warehouse.adapter.MainAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationGrid
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.bean.MainBean
import com.ralralor.warehouse.dialog.MemberXieyiDialog
import com.ralralor.warehouse.jpush.ExampleUtil
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.isFirstXieyi
import com.ralralor.warehouse.utils.realName
import com.ralralor.warehouse.utils.setIsFirstXieyi
import com.ralralor.warehouse.utils.token
import com.ralralor.warehouse.utils.userName
import kotlinx.android.synthetic.main.activity_main_new.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainNewActivity : CfzBaseActivity() {
    /**
     * Assigned only in initWidgets; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainAdapter: MainAdapter

    /**
     * The grid shows these entries in insertion order, and the click handler matches on each name
     * string, so renaming an entry in initTabs needs the same change in the when branches of
     * initWidgets.
     */
    var tabs = ArrayList<MainBean>()
    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint, because the current time minus 0 exceeds 2000.
     */
    var exitTime: Long = 0

    //用来接收jpush返回的信息
    private var mMessageReceiver: MessageReceiver? = null


    override fun bindLayout(): Int = R.layout.activity_main_new

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTabs()
        registerMessageReceiver()
        Log.e("RegistrationID", Utils.registrationID)
        Log.e("账号", userName)

        // An empty user name clears the stored token; otherwise the user name is bound as this
        // device's JPush alias with sequence number 1.
        if (userName.equals("")) {
            token = ""
        } else {
            JPushInterface.setAlias(this@MainNewActivity, 1, userName)
        }
    }

    /**
     * Sixteen entries in three columns give six rows, the last holding one entry (16 = 5 × 3 + 1);
     * the groups of four are not aligned with grid rows.
     */
    private fun initTabs() {
        tabs.add(MainBean().apply { name = "门店采购单"; image = R.mipmap.icon_home_store_order })
        tabs.add(MainBean().apply { name = "采购分配"; image = R.mipmap.icon_home_purchase_sort })
        tabs.add(MainBean().apply { name = "仓库入库"; image = R.mipmap.icon_home_warehouse_income })
        tabs.add(MainBean().apply { name = "入库差异"; image = R.mipmap.icon_warehouse_difference })

        tabs.add(MainBean().apply { name = "订单分拣"; image = R.mipmap.icon_home_order_sort })
        tabs.add(MainBean().apply { name = "配送分配"; image = R.mipmap.icon_home_to_store })
        tabs.add(MainBean().apply { name = "仓库配货"; image = R.mipmap.icon_home_warehouse_delivery })
        tabs.add(MainBean().apply { name = "仓库配货单"; image = R.mipmap.icon_home_warehouse_delivery_manage })

        tabs.add(MainBean().apply { name = "仓库进货"; image = R.mipmap.icon_home_warehouse_buy_stock })
        tabs.add(MainBean().apply { name = "仓库进货单"; image = R.mipmap.icon_home_warehouse_buy_stock_order })
        tabs.add(MainBean().apply { name = "退货单审核"; image = R.mipmap.icon_home_return_manage })
        tabs.add(MainBean().apply { name = "设置"; image = R.mipmap.icon_home_setting })

        tabs.add(MainBean().apply { name = "报损"; image = R.mipmap.icon_home_loss_report })
        tabs.add(MainBean().apply { name = "报损管理"; image = R.mipmap.icon_home_loss_report_manage })
        tabs.add(MainBean().apply { name = "盘点"; image = R.mipmap.icon_home_inventory })
        tabs.add(MainBean().apply { name = "盘点记录"; image = R.mipmap.icon_home_inventory_history })


    }

    override fun initWidgets() {
        super.initWidgets()
        changeStatusBarColor(ContextCompat.getColor(this, R.color.red_main))
        val layoutManager = GridLayoutManager(this, 3)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        rvMain.layoutManager = layoutManager
        // 8 dp of spacing between cells, converted to pixels for the current screen density.
        val divider = SpaceItemDecorationGrid(Utils.dip2px(this, 8))
        rvMain.addItemDecoration(divider)
        // The callback dispatches on the tapped entry's name, and a name with no branch does
        // nothing; three entries share BatchListActivity and differ only in the "type" extra ("1",
        // "2" or "5").
        mainAdapter = MainAdapter(this, tabs) { bean ->
            when (bean.name) {
                "门店采购单" -> {
                    val intent = Intent(this@MainNewActivity, BatchListActivity::class.java)
                    intent.putExtra("type", "1")
                    startActivity(intent)
                }
                "采购分配" -> {
                    val intent = Intent(this@MainNewActivity, BatchListActivity::class.java)
                    intent.putExtra("type", "2")
                    startActivity(intent)
                }
                "仓库入库" -> {
                    val intent = Intent(this@MainNewActivity, WarehouseActivity::class.java)
                    startActivity(intent)
                }
                "入库差异" -> {
                    val intent = Intent(this@MainNewActivity, WarehouseDifferenceActivity::class.java)
                    startActivity(intent)
                }
                "订单分拣" -> {
                    val intent = Intent(this@MainNewActivity, BatchListActivity::class.java)
                    intent.putExtra("type", "5")
                    startActivity(intent)
                }
                "配送分配" -> {
                    val intent = Intent(this@MainNewActivity, DistributionActivity::class.java)
                    startActivity(intent)
                }
                "仓库配货" -> {
                    val intent = Intent(this@MainNewActivity, DeliveryAddActivity::class.java)
                    startActivity(intent)
                }
                "仓库配货单" -> {
                    val intent = Intent(this@MainNewActivity, DeliveryActivity::class.java)
                    startActivity(intent)
                }
                "仓库进货" -> {
                    val intent = Intent(this@MainNewActivity, BuyStockAddActivity::class.java)
                    startActivity(intent)
                }
                "仓库进货单" -> {
                    val intent = Intent(this@MainNewActivity, BuyStockActivity::class.java)
                    startActivity(intent)
                }
                "退货单审核" -> {
                    val intent = Intent(this@MainNewActivity, ReturnGoodsActivity::class.java)
                    startActivity(intent)
                }
                "设置" -> {
                    val intent = Intent(this@MainNewActivity, SettingActivity::class.java)
                    startActivity(intent)
                }
                "报损" -> {
                    val intent = Intent(this@MainNewActivity, LossReportAddActivity::class.java)
                    startActivity(intent)
                }
                "报损管理" -> {
                    val intent = Intent(this@MainNewActivity, LossReportActivity::class.java)
                    startActivity(intent)
                }
                "盘点" -> {
                    val intent = Intent(this@MainNewActivity, InventoryAddActivity::class.java)
                    startActivity(intent)
                }
                "盘点记录" -> {
                    val intent = Intent(this@MainNewActivity, InventoryHistoryActivity::class.java)
                    startActivity(intent)
                }

            }
        }
        rvMain.adapter = mainAdapter
        tvUserName.text = realName
        // The agreement dialog appears while isFirstXieyi() is true, and only an "ok" result
        // clears the flag, so any other result shows it again the next time this runs.
        if (isFirstXieyi()) {
            MemberXieyiDialog(this) {
                if (it == "ok") {
                    setIsFirstXieyi(false)
                }
            }.show()
        }
        // Needed for onEvent to receive the REFRESH_USER_NAME events.
        registerEventBus()
    }

    /**
     * Runs on the main thread, so it can set the TextView directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        if (msg.action == Utils.REFRESH_USER_NAME) {
            tvUserName.text = realName
        }
    }

    override fun setListener() {
        super.setListener()
        click(ivNew)

    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivNew -> {
                startActivity(Intent(this, NoticeActivity::class.java))
            }
        }
    }

    /**
     * Back presses closer than 2000 ms finish the activity: exitTime 0, a press at t=10000 shows
     * the hint and sets exitTime to 10000; a press at 11500 (1500 ms later) finishes; a press at
     * 12500 instead would show the hint again. Returning true for every key code keeps all keys,
     * not only back, from the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Utils.myToast("再按一次退出程序")
                    exitTime = System.currentTimeMillis()
                } else {
                    finish()
                }
            }
        }
        return true
    }

    /**
     * The shared Utils.isForeground flag follows whether this activity is resumed: true here,
     * false in onPause.
     */
    override fun onResume() {
        super.onResume()
        Utils.isForeground = true
    }

    override fun onPause() {
        super.onPause()
        Utils.isForeground = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate; the !! throws if registerMessageReceiver had
        // not run.
        val messageLocalBroadcastManager = LocalBroadcastManager.getInstance(this)
        messageLocalBroadcastManager.unregisterReceiver(mMessageReceiver!!)
    }

    /**
     * Registering through LocalBroadcastManager means only broadcasts sent inside this app's
     * process with this action reach the receiver.
     */
    fun registerMessageReceiver() {
        mMessageReceiver = MessageReceiver()
        val filter = IntentFilter()
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        filter.addAction("cn.jiguang.demo.jpush.MESSAGE_RECEIVED_ACTION")
        val messageLocalBroadcastManager = LocalBroadcastManager.getInstance(this)
        messageLocalBroadcastManager.registerReceiver(mMessageReceiver!!, filter)
    }

    /**
     * Builds a text from the "message" extra and, when "extras" is not empty, an "extras" line;
     * for message "hi" with no extras the text is "message : hi\n". Any exception thrown while
     * doing so is caught and dropped.
     */
    class MessageReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            try {
                if ("cn.jiguang.demo.jpush.MESSAGE_RECEIVED_ACTION" == intent.action) {
                    val message = intent.getStringExtra("message")
                    val extras = intent.getStringExtra("extras")
                    val showMsg = StringBuilder()
                    showMsg.append("message : " + message + "\n")
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n")
                    }
                    MainNewActivity().setCostomMsg(showMsg.toString())
                }
            } catch (e: Exception) {
            }

        }
    }

    fun setCostomMsg(msg: String) {

    }
}
