/*
 * Checks how the splash screen routes and how it loads the home feed. On first run the feed is
 * fetched into DataConstant.home and stored as JSON under KEY_HOMEFEED, then GDPR, Login or the
 * Dashboard opens, depending on the stored consent and user. restart relaunches the splash screen
 * on the same device state. Between runs, tests go offline, clear the in-memory feed or point the
 * feed request at a failing path, then check that the cached feed comes back.
 */
package com.syreren.planetradiocity.ui.common

import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.HomeFeed
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class StartJobTest {

    private val prefs get() = PrefrenceHelper(Host.app)

    /** Starts the splash screen again on the same device; returns the activity it opened. */
    private fun restart(): String {
        // Clearing first makes the returned class name the one this launch started, not one left
        // over from earlier steps.
        shadowOf(Host.app).clearNextStartedActivities()
        val splash = Host.launch(ActivitySplash::class.java)
        assertTrue(Host.waitFor { shadowOf(Host.app).peekNextStartedActivity() != null })
        assertTrue(splash.isFinishing)
        return shadowOf(Host.app).nextStartedActivity.component!!.className
    }

    @Test
    fun firstRunFetchesAndStoresTheFeedThenOpensGdpr() {
        val splash = AppFlow.startApp()
        assertEquals(ActivityGDPR::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertEquals(Host.backend.baseUrl, DataConstant.home.base_url)
        // Parses the stored JSON back with Gson to compare its base_url and item count with the
        // feed held in memory.
        val stored = Gson().fromJson(prefs.getPreferencesString(DataConstant.KEY_HOMEFEED), HomeFeed::class.java)
        assertEquals(Host.backend.baseUrl, stored.base_url)
        assertEquals(DataConstant.home.home_item.size, stored.home_item.size)
    }

    @Test
    fun gdprAcceptedWithoutAUserOpensLoginAndAStoredUserOpensTheDashboard() {
        AppFlow.startApp()
        prefs.savePreferencesString(DataConstant.KEY_GDPR, "1")
        assertEquals(ActivityLogin::class.java.name, restart())
        AppFlow.login()
        assertEquals(ActivityDashboard::class.java.name, restart())
    }

    @Test
    fun offlineTheCachedFeedIsRestoredAndRoutingStillHappens() {
        AppFlow.startApp()
        val fetched = DataConstant.home
        Host.offline()
        assertEquals(ActivityGDPR::class.java.name, restart())
        // assertNotSame shows that DataConstant.home was replaced by a new object, while its
        // base_url and labels match the fetched feed.
        assertNotSame(fetched, DataConstant.home)
        assertEquals(Host.backend.baseUrl, DataConstant.home.base_url)
        assertEquals(fetched.home_item.map { it.label }, DataConstant.home.home_item.map { it.label })
    }

    @Test
    fun offlineFirstRunWithNothingCachedShowsGdprWithoutLinksAndAcceptStillWorks() {
        Host.start()
        // Empties the in-memory feed so nothing fetched earlier is available while offline.
        DataConstant.home = null
        Host.offline()
        assertEquals(ActivityGDPR::class.java.name, restart())
        val gdpr = Host.launch(ActivityGDPR::class.java)
        // With no feed there are no link targets, so the text is gdpr_message alone.
        assertEquals(gdpr.getString(R.string.gdpr_message), gdpr.findViewById<TextView>(R.id.tvGDPR).text.toString())
        gdpr.findViewById<Button>(R.id.btnAcceptGDPR).performClick()
        assertEquals(ActivityLogin::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedFeedRequestGoesOnWithTheCachedFeed() {
        AppFlow.startApp()
        val fetched = DataConstant.home
        // A new process (nothing in memory) whose feed request the backend answers with 404.
        DataConstant.home = null
        // The finally puts "homefeed" back even if the assert fails, because later tests read the
        // same static path.
        DataConstant.homeFeedString = "homefeed-gone"
        try {
            assertEquals(ActivityGDPR::class.java.name, restart())
        } finally {
            DataConstant.homeFeedString = "homefeed"
        }
        assertEquals(Host.backend.baseUrl, DataConstant.home.base_url)
        assertEquals(fetched.home_item.map { it.label }, DataConstant.home.home_item.map { it.label })
    }
}
