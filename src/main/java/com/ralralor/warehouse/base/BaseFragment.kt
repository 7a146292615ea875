/*
 * Base for fragments that mirrors BaseActivity: bindLayout's layout is inflated in onCreateView,
 * and once the view exists initWidgets, initData, loadData and setListener run in order. Clicks on
 * views given to click() are debounced with a 500 ms window. Loading-dialog calls are passed to
 * the host activity, and EventBus registration, if requested, follows the view's lifetime.
 */
package com.ralralor.warehouse.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), View.OnClickListener {
    private var lastClickTime: Long = 0
    var mContext: BaseActivity? = null
        protected set
    private var registerEventBus: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Every host must be a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        mContext = context as BaseActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(bindLayout(), container, false)
    }

    protected abstract fun bindLayout(): Int

    protected abstract fun initWidgets()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidgets()
        initData()
        loadData()
        setListener()
        // Registration is paired with onDestroyView, so it repeats each time the view is rebuilt.
        // registerEventBus() must be called before this point.
        if (registerEventBus) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (registerEventBus) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onClick(v: View) {
        Log.v("当前时间---",System.currentTimeMillis().toString())
        Log.v("当前时间差---",(System.currentTimeMillis() - lastClickTime).toString())
        // This is the same 500 ms window as the activity's, but with its own lastClickTime.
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

    protected abstract fun onWidgetsClick(v: View)

    protected abstract fun setListener(): Unit

    protected open fun initData() {

    }

    protected open fun loadData() {

    }

    /**
     * Marks this fragment to be registered with EventBus at the end of onViewCreated()
     * and unregistered in onDestroyView().
     */
    protected fun registerEventBus() {
        registerEventBus = true
    }

    protected fun showLoadingDialog(cancelable: Boolean = false) {
        // This does nothing while mContext is still null, before the first onAttach.
        mContext?.showLoadingDialog(cancelable)
    }

    protected fun showLoadingDialog(cancelable: Boolean = false, msg: String) {
        mContext?.showLoadingDialog(cancelable, msg)
    }

    fun dismissLoadingDialog() {
        mContext?.dismissLoadingDialog()
    }
}
