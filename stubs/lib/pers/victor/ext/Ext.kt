// Stand-in for Ext of the pers.victor.ext library (kotlin-android-lib, not served here): the app context.
package pers.victor.ext

import android.content.Context

object Ext {
    lateinit var ctx: Context
}
