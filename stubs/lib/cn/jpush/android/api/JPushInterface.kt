// Stand-in for JPushInterface of the JPush Android SDK (not served here): push is not available, so calls do nothing.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String) {
    }
}
