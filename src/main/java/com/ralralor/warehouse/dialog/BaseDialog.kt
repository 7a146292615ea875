/*
 * Base for AlertDialog subclasses that inflate their own layout in onCreate and then run initData,
 * initWidgets and setListener in that order, so views are ready from initWidgets onward. Views
 * registered through click() send taps to onClick, which drops any tap within 300 ms of the last
 * accepted one before passing it to onWidgetsClick.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog

abstract class BaseDialog : AlertDialog, View.OnClickListener {

    constructor(content: Context) : super(content)

    constructor(content: Context, themeResId: Int) : super(content, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutView = LayoutInflater.from(context).inflate(bindLayout(), null)
        setContentView(layoutView)
        initData()
        initWidgets()
        setListener()
    }

    private var lastClickTime: Long = 0

    /**
     * The 300 ms window is one timestamp shared by every registered view, so a fast tap on a
     * second view is dropped too.
     */
    override fun onClick(v: View) {
        if (System.currentTimeMillis() - lastClickTime > 300) {
            lastClickTime = System.currentTimeMillis()
        } else {
            return
        }
        onWidgetsClick(v)
    }

    protected open fun initData() {}

    protected abstract fun initWidgets()

    protected abstract fun bindLayout(): Int

    protected abstract fun setListener()

    // Action listener method
    protected abstract fun onWidgetsClick(v: View)

    protected fun click(vararg views: View) {
        for (v in views)
            v.setOnClickListener(this)
    }
}
