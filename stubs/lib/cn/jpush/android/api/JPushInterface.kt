// Stand-in for JPushInterface of the JPush Android SDK, which the Maven registry here does not serve: its one JPush
// artifact, io.github.jpush:jiguang-sdk 5.1.17, is JPush's server-side REST client (cn.jiguang.sdk.*, on Feign and
// OkHttp) and holds no cn.jpush.android.api.JPushInterface. Push is not available, so calls do nothing.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String) {
    }
}
