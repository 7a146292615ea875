// Stand-in for the View and Fragment extensions of the pers.victor.ext library (kotlin-android-lib, not served here).
package pers.victor.ext

import android.view.View
import androidx.fragment.app.Fragment

fun View.setWidth(value: Int) {
    val lp = layoutParams ?: return
    lp.width = value
    layoutParams = lp
}

fun View.setHeight(value: Int) {
    val lp = layoutParams ?: return
    lp.height = value
    layoutParams = lp
}

fun Fragment.finish() {
    activity?.finish()
}
