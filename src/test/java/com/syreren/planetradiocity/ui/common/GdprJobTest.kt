/*
 * Covers the consent screen reached on first run. Setup starts the app and follows the splash
 * screen's redirect, and each test works on that ActivityGDPR instance. One test accepts and
 * follows the chain through topic subscription, the stored flags, login and the dashboard, then
 * relaunches the splash screen, which should skip straight to the dashboard. The other test reads
 * the consent text's two ClickableSpans and the ActivityWebView intents they start, and checks
 * that tapping a link does not count as acceptance.
 */
package com.syreren.planetradiocity.ui.common

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.ui.webview.ActivityWebView
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class GdprJobTest {

    private lateinit var gdpr: ActivityGDPR
    /**
     * A getter, so each use builds a PrefrenceHelper on the current Host.app rather than keeping
     * one made before setup ran.
     */
    private val prefs get() = PrefrenceHelper(Host.app)

    @Before
    fun firstRun() {
        AppFlow.startApp()
        gdpr = AppFlow.follow(ActivityGDPR::class.java)
    }

    @Test
    fun acceptSubscribesAndLeadsThroughLoginToTheDashboardForGood() {
        val topic = gdpr.getString(R.string.app_notiification_topic)
        // Unsubscribing first means the later contains(topic) check can only pass if Accept
        // subscribed.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
        gdpr.findViewById<Button>(R.id.btnAcceptGDPR).performClick()
        // Lets the subscription and the preference writes started by the click finish before they
        // are read.
        Host.idle()
        assertTrue(FirebaseMessaging.getInstance().topics.contains(topic))
        assertEquals("1", prefs.getPreferencesString(DataConstant.KEY_GDPR))
        assertEquals("1", prefs.getPreferencesString(DataConstant.isSubscribed))
        assertEquals(gdpr.getString(R.string.msg_subscribed), ShadowToast.getTextOfLatestToast())
        // GDPR leaves the back stack, so Back from Login does not return to it.
        assertTrue(gdpr.isFinishing)

        val login = AppFlow.follow(ActivityLogin::class.java)
        login.findViewById<EditText>(R.id.etName).setText("Mira")
        login.findViewById<EditText>(R.id.etEmail).setText("mira@example.com")
        login.findViewById<Button>(R.id.btnLogin).performClick()
        // Login starts the next screen asynchronously, so the test waits until an intent is queued
        // before following it.
        assertTrue(Host.waitFor { shadowOf(Host.app).peekNextStartedActivity() != null })
        AppFlow.follow(ActivityDashboard::class.java)

        // Quitting and starting again goes straight to the Dashboard.
        val splash = Host.launch(ActivitySplash::class.java)
        assertTrue(Host.waitFor { shadowOf(Host.app).peekNextStartedActivity() != null })
        // The relaunched splash should route to ActivityDashboard and finish itself.
        assertEquals(ActivityDashboard::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun consentTextEndsWithAPrivacyAndACookieLinkEachOpeningItsPage() {
        val text = gdpr.findViewById<TextView>(R.id.tvGDPR)
        val spanned = text.text as Spanned
        // The text is gdpr_message followed by the two link labels; the first label keeps a
        // leading space, which is why the first span covers " Privacy Policy".
        assertTrue(spanned.toString().startsWith(gdpr.getString(R.string.gdpr_message)))
        assertTrue(spanned.toString().endsWith(" Privacy Policy & Cookie Policy"))
        val links = spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .sortedBy { spanned.getSpanStart(it) }
        assertEquals(listOf(" Privacy Policy", "Cookie Policy"),
            links.map { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() })
        // Pairs each link with its backend path and title: privacy gives baseUrl + "privacy",
        // cookiepolicy gives baseUrl + "cookiepolicy"; the title is trimmed because it may keep
        // the label's leading space.
        for ((link, page) in links.zip(listOf("privacy" to "Privacy Policy", "cookiepolicy" to "Cookie Policy"))) {
            link.onClick(text)
            // nextStartedActivity removes the intent from the queue, so each round reads the
            // intent started by its own click.
            val intent = shadowOf(Host.app).nextStartedActivity
            assertEquals(ActivityWebView::class.java.name, intent.component!!.className)
            assertEquals(Host.backend.baseUrl + page.first, intent.getStringExtra("webpage_url"))
            assertEquals(page.second, intent.getStringExtra("webpage_title")!!.trim())
        }
        // A link does not accept: nothing stored, the screen stays.
        assertEquals("", prefs.getPreferencesString(DataConstant.KEY_GDPR))
        assertFalse(gdpr.isFinishing)
    }
}
