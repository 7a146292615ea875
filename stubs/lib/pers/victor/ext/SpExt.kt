// Stand-in for the sp* preference functions of the pers.victor.ext library (kotlin-android-lib, not served here).
package pers.victor.ext

import android.content.SharedPreferences
import android.preference.PreferenceManager

private val sp: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(Ext.ctx)

fun spGetString(key: String, defaultValue: String): String = sp.getString(key, defaultValue) ?: defaultValue

fun spSetString(key: String, value: String) {
    sp.edit().putString(key, value).apply()
}

fun spGetBoolean(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)

fun spSetBoolean(key: String, value: Boolean) {
    sp.edit().putBoolean(key, value).apply()
}
