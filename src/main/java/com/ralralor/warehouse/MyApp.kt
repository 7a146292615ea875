package com.ralralor.warehouse

import android.app.Application
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import pers.victor.ext.Ext

class MyApp : Application() {

    init {
        // Pull-to-refresh lists get the classic header and footer unless their layout names one.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }

    override fun onCreate() {
        super.onCreate()
        // Toasts and the stored settings (sp* helpers) use this context.
        Ext.ctx = this
    }
}
