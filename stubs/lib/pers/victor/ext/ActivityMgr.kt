// Stand-in for ActivityMgr of the pers.victor.ext library (kotlin-android-lib, not served here): the stack of open activities.
package pers.victor.ext

import android.app.Activity
import kotlin.reflect.KClass

object ActivityMgr {
    private val activities = ArrayList<Activity>()

    fun add(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAll() {
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    fun finishExcept(vararg clazz: KClass<out Activity>) {
        activities.filter { a -> clazz.none { it.java == a.javaClass } }.forEach {
            it.finish()
            activities.remove(it)
        }
    }
}
