package com.ralralor.warehouse

import android.app.Application
import pers.victor.ext.Ext

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Toasts and the stored settings (sp* helpers) use this context.
        Ext.ctx = this
    }
}
