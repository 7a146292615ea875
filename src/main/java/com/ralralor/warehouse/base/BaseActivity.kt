/*
 * Base for activities that fixes portrait orientation, owns a loading dialog and runs a set
 * sequence in onCreate: bindLayout gives the layout, then initWidgets, initData, loadData and
 * setListener are called in that order. Views passed to click() share one listener that drops
 * clicks arriving too soon after the last accepted one. The activity joins ActivityMgr on
 * creation, leaves it on destroy, and can opt in to EventBus for its lifetime.
 */
package com.ralralor.warehouse.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.ralralor.warehouse.dialog.LoadingDialogNew

import org.greenrobot.eventbus.EventBus

import pers.victor.ext.ActivityMgr

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    private var lastClickTime: Long = 0
    private lateinit var layoutMain: LinearLayout
    private lateinit var loadingDialog: LoadingDialogNew
    private var registerEventBus: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The dialog is created before the early return so that onPause, which reads it, always
        // finds it set.
        loadingDialog = LoadingDialogNew(this)
        // An instance brought to front by this flag finishes at once, without a layout,
        // ActivityMgr entry or EventBus registration.
        if(intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0){
            finish()
            return
        }
        setContentView(bindLayout())
        ActivityMgr.add(this)
        initWidgets()
        initData()
        loadData()
        setListener()
        // The flag is read only here, so registerEventBus() must be called before this point, for
        // example from a setup hook, to take effect.
        if (registerEventBus) {
            EventBus.getDefault().register(this)
        }
    }

    fun showLoadingDialog(cancelable: Boolean = false) {
        // While the dialog is showing, a second call is ignored and the first call's settings
        // stay.
        if (loadingDialog.isShowing) {
            return
        }
        loadingDialog.setCancelable(cancelable)
        loadingDialog.setCanceledOnTouchOutside(cancelable)
        loadingDialog.show()
    }

    fun showLoadingDialog(cancelable: Boolean=false, msg: String) {
        if (loadingDialog.isShowing) {
            return
        }
        loadingDialog.setCancelable(cancelable)
        loadingDialog.setCanceledOnTouchOutside(cancelable)
        loadingDialog.show(msg)
    }

    fun dismissLoadingDialog() {
        loadingDialog.dismiss()
    }

    override fun onPause() {
        super.onPause()
        if (loadingDialog.isShowing) {
            dismissLoadingDialog()
        }
    }

    protected abstract fun bindLayout(): Int

    protected abstract fun initWidgets()

    protected open fun initData() {

    }

    protected open fun loadData() {

    }

    protected abstract fun setListener(): Unit

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
    }

    override fun onClick(v: View) {
        Log.e("当前时间---",System.currentTimeMillis().toString())
        // lastClickTime starts at 0 and changes only on accepted clicks. With one accepted at
        // t=1000, a click at 1300 (gap 300) is dropped and one at 1600 (gap 600) goes through.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            onWidgetsClick(v)
        }
    }

    protected fun click(vararg views: View) {
        for (view in views) {
            view.setOnClickListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (registerEventBus) {
            EventBus.getDefault().unregister(this)
        }
        ActivityMgr.remove(this)
        Log.e("BaseActivity", "onDestroy")
    }

    protected abstract fun onWidgetsClick(v: View)

    /**
     * Marks this activity to be registered with EventBus at the end of onCreate()
     * and unregistered in onDestroy().
     */
    protected fun registerEventBus() {
        registerEventBus = true
    }
}
