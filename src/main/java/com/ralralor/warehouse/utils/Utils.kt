/*
 * Gathers helpers shared across the app: one reused toast, runtime-permission checks and requests,
 * a phone-number pattern check, view heights set once width is measured, soft-keyboard hiding,
 * dp/px conversion, an APK install intent and an EditText watcher that strips spaces. The object
 * also holds shared mutable state (the toast, a foreground flag, a registration ID, an image base
 * URL) and integer codes that screens pass around to ask for refreshes or closing. Most methods
 * stand alone. checkPermissions can decide whether requestPermissions is needed, and the sizing
 * helpers must be called before the view's next draw.
 */
package com.ralralor.warehouse.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import java.io.File
import java.util.regex.Pattern

import pers.victor.ext.Ext

object Utils {

    /**
     * ----------------------------极光推送----------------------------
     */
    const val KEY_TITLE = "title"

    const val KEY_MESSAGE = "message"

    const val KEY_EXTRAS = "extras"

    /**
     * Shared mutable flag that nothing in this object reads or writes, so callers decide its
     * meaning.
     */
    var isForeground = false

    const val MESSAGE_RECEIVED_ACTION = "cn.jiguang.demo.jpush.MESSAGE_RECEIVED_ACTION"


    /**
     * 吐司
     */
    private var toast: Toast? = null

    /**
     * 极光ID
     */
    var registrationID = ""

    /**
     * One Toast is kept and reused, so quick repeated calls replace the text instead of queueing
     * new toasts. gravity 0 centres it, 1 puts it at the bottom and 2 at the top; any other value
     * keeps the gravity the toast already had.
     */
    fun myToast(msg: String, gravity: Int = 0, isShort: Boolean = true) {
        if (toast == null) {
            toast = Toast.makeText(Ext.ctx, msg, Toast.LENGTH_LONG)
        } else {
            toast!!.setText(msg)
        }
        // Overwrites the LENGTH_LONG used at creation, so the default isShort=true gives a short
        // toast even on the first call.
        toast!!.duration = if (isShort) {
            Toast.LENGTH_SHORT
        } else {
            Toast.LENGTH_LONG
        }
        if (gravity == 0) {
            toast!!.setGravity(Gravity.CENTER, 0, 0)
        } else if (gravity == 1) {
            toast!!.setGravity(Gravity.BOTTOM, 0, 0)
        } else if (gravity == 2) {
            toast!!.setGravity(Gravity.TOP, 0, 0)
        }
        toast!!.show()
    }

    /**
     * 动态权限验证
     */
    fun checkPermissions(context: Context, perms: Array<String>): Boolean {
        // Below API 23 permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        var allGranted = true
        for (permission in perms) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, permission)) {
                allGranted = false
                // Stops at the first denied permission; an empty array leaves allGranted true.
                break
            }
        }
        return allGranted
    }

    const val REQUEST_PERMISSION = 1000

    /**
     * 动态权限申请
     */
    fun requestPermissions(activity: Activity, perms: Array<String>, requestCode: Int) {
        // The user's answer comes back to the activity's onRequestPermissionsResult with this
        // requestCode, for example REQUEST_PERMISSION.
        ActivityCompat.requestPermissions(activity, perms, requestCode)
    }

    /**
     * 判断手机号码是否正确
     */
    fun checkPhoneNum(num: String): Boolean {
        val regex =
            "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[5-9])|(166)|(19[8,9])|)\\d{8}$"
        // The pattern is compiled on every call. Example: "13812345678" matches because "138" fits
        // 13[0-9] and the remaining "12345678" fills \d{8}.
        return Pattern.compile(regex).matcher(num).matches()
    }

    /**
     * 获取状态栏的高度　若无则返回０
     */
    fun getNavBarHeight(context: Context): Int {
        // Looks up the status bar height dimension by name in the platform's resources; an id of 0
        // means it was not found, so 0 is returned.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) {
            context.resources.getDimensionPixelSize(id)
        } else 0
    }

    /**
     * 设置imageView的高度等于宽度乘以某个比率
     *
     * @param view
     * @param ratio     view的宽 * ratio 即为view的高
     */
    fun setViewHeightByWidth(view: ImageView, ratio: Double) {
        val vto = view.viewTreeObserver
        // measuredWidth is only valid after layout, so the height is set just before the next
        // draw. Example: width 300 and ratio 0.5 give a height of 150. The listener removes itself
        // so it runs once, and returning true lets that draw go ahead.
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val params = view.layoutParams
                params.height = (view.measuredWidth * ratio).toInt()
                view.layoutParams = params
                val observer = view.viewTreeObserver
                observer.removeOnPreDrawListener(this)
                return true
            }
        })
    }

    /**
     * 设置linearLayout的高度等于宽度乘以某个比率
     *
     * @param view
     * @param ratio        view的宽 * ratio 即为view的高
     */
    fun setViewHeightByWidth(view: LinearLayout, ratio: Double) {
        // Same one-shot pre-draw sizing as the ImageView overload.
        val vto = view.viewTreeObserver
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val params = view.layoutParams
                params.height = (view.measuredWidth * ratio).toInt()
                view.layoutParams = params
                val observer = view.viewTreeObserver
                observer.removeOnPreDrawListener(this)
                return true
            }
        })
    }

    /**
     * 设置CardView的高度等于宽度乘以某个比率
     *
     * @param view
     * @param ratio    view的宽 * ratio 即为view的高
     */
    fun setViewHeightByWidth(view: CardView, ratio: Double) {
        // Same one-shot pre-draw sizing as the ImageView overload.
        val vto = view.viewTreeObserver
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val params = view.layoutParams
                params.height = (view.measuredWidth * ratio).toInt()
                view.layoutParams = params
                val observer = view.viewTreeObserver
                observer.removeOnPreDrawListener(this)
                return true
            }
        })
    }

    /**
     * 隐藏软键盘
     */
    fun hideSoftKeyboard(activity: Activity) {
        // Uses the window token of the focused view; if nothing has focus, nothing is hidden.
        val localView = activity.currentFocus
        if (localView != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                localView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * 隐藏软键盘
     */
    fun hideSoftKeyboard(context: Context, viewList: List<View>?) {
        // A null list does nothing; the keyboard is asked to hide for each view's window in turn.
        if (viewList == null) {
            return
        }
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        for (i in viewList.indices) {
            imm.hideSoftInputFromWindow(
                viewList[i].windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * 检验Activity是否已经销毁
     */
    fun activityIsDestroy(mActivity: Context): Boolean {
        // The Context is cast to Activity, so a non-Activity context throws ClassCastException.
        // isDestroyed is only consulted on API 17 and above.
        return (mActivity as Activity).isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed
    }

    fun dip2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px.
        return (dpValue * scale + 0.5f).toInt()
    }


    fun px2dip(context: Context, pxValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Inverse rounding: 28px at density 2.75 gives 10.18 + 0.5, which truncates to 10dp.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * A "warehouse.images" system property overrides the built-in base address.
     */
    var imageUrl = System.getProperty("warehouse.images") ?: "http://cdn.warehouse.example/files/"

    fun showInstallActivity(apkfile: File, context: Activity) {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val contentUri = FileProvider.getUriForFile(
                context,
                "com.ralralor.warehouse.fileProvider",//（由application的ID决定）
                apkfile
            )
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            intent.action = Intent.ACTION_VIEW

        } else {
            // Older versions accept a plain file URI; NEW_TASK is set here only, while the newer
            // branch sets just the read grant.
            intent.setDataAndType(
                Uri.fromFile(apkfile),
                "application/vnd.android.package-archive"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = Intent.ACTION_VIEW
        }
        context.startActivity(intent)
    }

    /**
     * These are vars, so any caller can reassign them. Receivers tell requests apart only by their
     * values, so the values must stay distinct.
     */
    var REFRESH_USER_NAME = 10001//修改名称

    var REFRESH_PURCHASE_SORT = 10002//刷新采购单列表

    var REFRESH_WAREHOUSE_SORT = 10003//刷新出入库列表

    var REFRESH_SORT_SORT = 10004//刷新分货

    var FINISH = 99999//关闭页面

    var REFRESH_DELIVER_SORT = 10005//返回的时候   刷新分货单列表

    var REFRESH_BUY_STOCK_SORT = 10006//返回的时候   刷新备货单列表

    var REFRESH_STORE_ORDER = 10007//返回的时候   刷新分店订单列表

    var REFRESH_SHOP_CAR_DELIVERY = 10010//刷新购物车   分货单

    var REFRESH_SHOP_CAR_BUY_STOCK = 10011//刷新购物车   备货单

    var REFRESH_LOSS_REPORT_SHOP_CAR = 10020//刷新购物车   损益上报差错货单

    var REFRESH_LOSS_REPORT_ORDER = 10021//刷新损益上报列表

    var REFRESH_RETURN_ORDER = 10031//刷新退货列表

    var REFRESH_INVENTORY_SHOP_CAR = 10100//盘点的时候刷新购物车

    var SAVE_CACHE = 10101//保存盘点缓存


    /**
     * 输入时去掉所有空格
     */
    fun textWatcher(editText: EditText): TextWatcher {
        // Calling setText inside onTextChanged fires this watcher again; the second pass finds no
        // spaces and stops, so the recursion is one level deep.
        return object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString()
                if (str.contains(" ")) {
                    var temp = ""
                    val split=str.split(" ")
                    // Splitting on spaces and joining the pieces removes every space: "a b c"
                    // becomes "abc", and the cursor is moved to the end.
                    for (str in split) {
                        temp += str
                    }
                    if (temp.length > 0) {
                        editText.setText(temp)
                        editText.setSelection(temp.length)
                    } else {
                        // Text made only of spaces becomes empty.
                        editText.setText("")
                    }

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        }
    }
}
