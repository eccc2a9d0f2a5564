/*
 * Robolectric tests for the three ways out of the login screen: a backend login that returns a
 * user and opens the dashboard, an empty e-mail that is refused, and a skip that opens the
 * dashboard with no stored user. Each test starts from a started app with the application's queue
 * of started activities emptied, so the first nextStartedActivity read belongs to the action under
 * test.
 */
package com.syreren.planetradiocity.ui.login

import android.widget.Button
import com.google.gson.Gson
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class LoginJobTest {

    @Before
    fun startApp() {
        AppFlow.startApp()
        // Drops activities started during startup; without this the app's first screen would be
        // read instead of the one the test triggers.
        shadowOf(Host.app).clearNextStartedActivities()
    }

    @Test
    fun loginStoresTheBackendsUserAndOpensTheDashboard() {
        // AppFlow.login returns the backend's raw JSON reply, which Gson decodes into
        // LoginResponse to read status and userID.
        val first = Gson().fromJson(AppFlow.login(email = "ravi@example.com"), LoginResponse::class.java)
        assertTrue(first.status)
        // nextStartedActivity removes the intent it returns from the queue, so each start can be
        // read only once.
        assertEquals(ActivityDashboard::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
        // The same e-mail is the same backend user.
        assertEquals(first.userID, Gson().fromJson(AppFlow.login(email = "ravi@example.com"), LoginResponse::class.java).userID)
    }

    @Test
    fun emptyEmailShowsAMessageAndSendsNothing() {
        val login = Host.launch(ActivityLogin::class.java)
        // Only the name is filled in, which leaves the e-mail empty.
        login.findViewById<android.widget.EditText>(R.id.etName).setText("Ravi")
        login.findViewById<Button>(R.id.btnLogin).performClick()
        // Runs queued main-thread work before the toast is read.
        Host.idle()
        assertEquals(login.getString(R.string.login_required), ShadowToast.getTextOfLatestToast())
        // isNullOrEmpty treats both a missing key and an empty stored string as no user.
        assertTrue(PrefrenceHelper(Host.app).getPreferencesString(DataConstant.KEY_USER).isNullOrEmpty())
        // null means the click started no activity after the queue was emptied.
        assertEquals(null, shadowOf(Host.app).nextStartedActivity)
    }

    @Test
    fun skipOpensTheDashboardWithoutAUser() {
        val login = Host.launch(ActivityLogin::class.java)
        login.findViewById<Button>(R.id.btnSkip).performClick()
        assertEquals(ActivityDashboard::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
        assertTrue(PrefrenceHelper(Host.app).getPreferencesString(DataConstant.KEY_USER).isNullOrEmpty())
    }
}
