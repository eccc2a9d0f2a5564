package com.syreren.planetradiocity

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.syreren.planetradiocity.ui.common.ActivitySplash
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stub.host.Host

/** The steps most jobs begin with, taken through the app's own screens. */
object AppFlow {

    /** A fresh device, then the splash screen fetches the home feed into DataConstant.home. */
    fun startApp(): Activity {
        Host.start()
        val splash = Host.launch(ActivitySplash::class.java)
        assertTrue(Host.waitFor { shadowOf(Host.app).peekNextStartedActivity() != null })
        return splash
    }

    /** Logs in through ActivityLogin as the backend's user for [email]; returns the stored user JSON. */
    fun login(name: String = "Asha", email: String = "asha@example.com"): String {
        val prefs = PrefrenceHelper(Host.app)
        prefs.savePreferencesString(DataConstant.KEY_USER, "")
        val login = Host.launch(ActivityLogin::class.java)
        login.findViewById<EditText>(R.id.etName).setText(name)
        login.findViewById<EditText>(R.id.etEmail).setText(email)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        assertTrue(Host.waitFor { !prefs.getPreferencesString(DataConstant.KEY_USER).isNullOrEmpty() })
        return prefs.getPreferencesString(DataConstant.KEY_USER)!!
    }

    /** The activity the app asked Android to start last, started the way Android would. */
    fun <T : Activity> follow(expected: Class<T>): T {
        val intent = shadowOf(Host.app).nextStartedActivity
        assertTrue("expected $expected, got ${intent?.component}", intent?.component?.className == expected.name)
        return Host.launch(expected, intent)
    }
}
