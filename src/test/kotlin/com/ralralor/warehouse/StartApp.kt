/*
 * Starts the splash screen, waits until it launches another activity, and opens the class named in
 * that launch intent. It then prints the screen's name and its visible texts. When the phone
 * property is set and that screen is LoginActivity, it fills in the phone, password and agreement
 * box and taps login. It then prints the toast and, if login launched anything, moves on to
 * MainNewActivity and prints that screen too.
 */
package com.ralralor.warehouse

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs the launcher activity against the stub backend and prints the screen it reaches.
 * `mvn -B test -Dtest=StartApp` ; with `-Dphone=... -Dpassword=...` it also logs in on the login screen.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val splash = open(SplashActivity::class.java)
        waitFor("the splash screen to move on") { shadowOf(splash).peekNextStartedActivity() != null }
        var screen: Activity = open(Class.forName(shadowOf(splash).nextStartedActivity.component!!.className) as Class<Activity>)
        show(screen)
        // Without -Dphone the run ends after the first screen.
        val phone = System.getProperty("phone") ?: return
        if (screen is LoginActivity) {
            screen.findViewById<EditText>(R.id.edtPhone).setText(phone)
            screen.findViewById<EditText>(R.id.edtPwd).setText(System.getProperty("password") ?: "")
            screen.findViewById<CheckBox>(R.id.tvAgreement).isChecked = true
            screen.findViewById<View>(R.id.btnLogin).performClick()
            val login = screen
            waitFor("the login to answer") { toast() != null }
            println("toast: ${toast()}")
            // If the login launched no activity, the run ends here with only the toast printed.
            shadowOf(login).peekNextStartedActivity() ?: return
            screen = next(login, MainNewActivity::class.java)
            waitFor("the home screen to load") { true }
            show(screen)
        }
    }

    private fun show(screen: Activity) {
        println("screen: ${screen.javaClass.simpleName}")
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // A view that is not VISIBLE is skipped along with its whole subtree. Texts are
            // collected depth-first in child order, and EditTexts and buttons count too, being
            // TextViews.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(screen.window.decorView)
        println("shows: " + texts.joinToString(" | "))
    }
}
