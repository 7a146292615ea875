/*
 * Base fragment that, on attach, stores the host's MyApp and uses the host activity as mContext,
 * with the same token login check as the activity base.
 */
package com.ralralor.warehouse.base

import android.content.Context
import android.view.View
import com.ralralor.warehouse.MyApp
import com.ralralor.warehouse.utils.token

abstract class CfzBaseFragment : BaseFragment() {

    var myApp: MyApp? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        myApp = activity?.application as MyApp
        // The cast throws if the host activity is not a BaseActivity.
        mContext = context as BaseActivity
    }

    //是否已登录
    fun isLogin(): Boolean{
        return token!="" && token!="login"
    }

    override fun bindLayout(): Int {
        return 0
    }

    override fun initWidgets() {
    }

    override fun onWidgetsClick(v: View) {
    }

    override fun setListener() {
    }

}
