/*
 * Exercises ActivitySetting in the state a user reaches it. openSettings goes through the whole
 * first run on the app's own screens, either logging in or skipping, and then opens Settings from
 * the dashboard drawer. The tests cover the web pages, logout through its confirm dialog, the
 * notification switch's topic subscription, and the screen without a user. On confirm, logout
 * should clear the user, the consent flag, the Firebase user, the playlist and the task;
 * cancelling keeps all of them. Each step follows the intent the previous step queued on Host's
 * application.
 */
package com.syreren.planetradiocity.ui.common

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.DrawerViewHolder
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.playerui.Player
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.ui.webview.ActivityWebView
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {

    private val prefs get() = PrefrenceHelper(Host.app)

    /** First run: GDPR Accept, then Login (or Skip), the Dashboard, and drawer → Settings. */
    private fun openSettings(logIn: Boolean): ActivitySetting {
        AppFlow.startApp()
        // Accepts on the followed GDPR instance; Host.idle lets that work finish before Login is
        // followed.
        AppFlow.follow(ActivityGDPR::class.java).findViewById<Button>(R.id.btnAcceptGDPR).performClick()
        Host.idle()
        val login = AppFlow.follow(ActivityLogin::class.java)
        if (logIn) {
            login.findViewById<EditText>(R.id.etName).setText("Asha")
            login.findViewById<EditText>(R.id.etEmail).setText("asha@example.com")
            login.findViewById<Button>(R.id.btnLogin).performClick()
        } else login.findViewById<Button>(R.id.btnSkip).performClick()
        assertTrue(Host.waitFor { shadowOf(Host.app).peekNextStartedActivity() != null })
        val drawer = AppFlow.follow(ActivityDashboard::class.java).findViewById<RecyclerView>(R.id.rvDrawerlist)
        // The drawer adapter fills asynchronously; waiting for items avoids searching an empty
        // list.
        assertTrue(Host.waitFor { (drawer.adapter?.itemCount ?: 0) > 0 })
        // Measuring and laying out in a 1080×1920 box creates view holders for the rows. Without
        // this pass findViewHolderForAdapterPosition returns null and the cast fails.
        drawer.measure(0, 0)
        drawer.layout(0, 0, 1080, 1920)
        (0 until drawer.adapter!!.itemCount).map { drawer.findViewHolderForAdapterPosition(it) as DrawerViewHolder }
            .first { it.tvDrawer.text == "Settings" }.itemView.performClick()
        // The Settings row is found by its text rather than a fixed position, and its click is
        // then followed to ActivitySetting.
        return AppFlow.follow(ActivitySetting::class.java)
    }

    /**
     * Requires the logout entry to be visible, clicks it, and returns the newest dialog
     * Robolectric has tracked as an AlertDialog.
     */
    private fun logoutDialog(settings: ActivitySetting): AlertDialog {
        val logout = settings.findViewById<TextView>(R.id.tvLogout)
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun loggedInUserOpensPrivacyThenLogsOutBackToGdpr() {
        // What BaseActivity's network callback records when Android reports the network; on a
        // phone that comes before the player's MediaBrowser connects, here only after launch.
        DataConstant.interNetAvailable = true
        val settings = openSettings(logIn = true)
        settings.findViewById<TextView>(R.id.tvPrivacy).performClick()
        val privacy = shadowOf(Host.app).nextStartedActivity
        assertEquals(ActivityWebView::class.java.name, privacy.component!!.className)
        assertEquals(Host.backend.baseUrl + "privacy", privacy.getStringExtra("webpage_url"))
        assertEquals("Privacy Policy", privacy.getStringExtra("webpage_title"))

        val base = Host.backend.baseUrl
        // A track plays first so the test can check that logout empties playList and stops the
        // player.
        Player.playList = arrayListOf(IPlayer.Track("1", base + "media/audio/a.mp3", "First", "summary", "Radio", base + "media/img/a.png"))
        Player.switch(0)
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY })
        // The uid is kept so the test can require a different Firebase user after logout.
        val uid = FirebaseAuth.getInstance().currentUser.uid

        logoutDialog(settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertEquals("", prefs.getPreferencesString(DataConstant.KEY_USER))
        assertEquals("", prefs.getPreferencesString(DataConstant.KEY_GDPR))
        assertNotEquals(uid, FirebaseAuth.getInstance().currentUser.uid)
        assertTrue(Player.playList!!.isEmpty())
        // The player's state changes asynchronously, so STOP is polled for, while the emptied list
        // is checked at once.
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.STOP })
        assertEquals(settings.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast())
        // The task is cleared: a new task holding only the GDPR screen.
        val cleared = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking ignores any other flags on the intent; both NEW_TASK and CLEAR_TASK must be set.
        assertEquals(cleared, shadowOf(Host.app).peekNextStartedActivity().flags and cleared)
        AppFlow.follow(ActivityGDPR::class.java)

        // A new start asks for GDPR again.
        Host.launch(ActivitySplash::class.java)
        // Logout cleared KEY_GDPR, so the relaunched splash should route to ActivityGDPR again.
        assertTrue(Host.waitFor { shadowOf(Host.app).peekNextStartedActivity() != null })
        AppFlow.follow(ActivityGDPR::class.java)
    }

    @Test
    fun notificationSwitchStartsFromTheStoredValueAndUnsubscribesAndSubscribes() {
        val settings = openSettings(logIn = true)
        val topic = settings.getString(R.string.app_notiification_topic)
        val switch = settings.findViewById<SwitchCompat>(R.id.switchNotification)
        // The switch starts checked because accepting GDPR in openSettings stored isSubscribed as
        // "1".
        assertTrue(switch.isChecked)
        switch.performClick()
        // Lets the unsubscribe and the preference write finish; afterwards isSubscribed reads back
        // as "".
        Host.idle()
        assertTrue(!FirebaseMessaging.getInstance().topics.contains(topic))
        assertEquals("", prefs.getPreferencesString(DataConstant.isSubscribed))
        assertEquals(settings.getString(R.string.msg_un_subscribed), ShadowToast.getTextOfLatestToast())
        switch.performClick()
        Host.idle()
        assertTrue(FirebaseMessaging.getInstance().topics.contains(topic))
        assertEquals("1", prefs.getPreferencesString(DataConstant.isSubscribed))
        assertEquals(settings.getString(R.string.msg_subscribed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancellingLogoutKeepsEverything() {
        val settings = openSettings(logIn = true)
        val user = prefs.getPreferencesString(DataConstant.KEY_USER)
        val uid = FirebaseAuth.getInstance().currentUser.uid
        val dialog = logoutDialog(settings)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Host.idle()
        assertTrue(!dialog.isShowing)
        assertEquals(user, prefs.getPreferencesString(DataConstant.KEY_USER))
        assertEquals("1", prefs.getPreferencesString(DataConstant.KEY_GDPR))
        assertEquals(uid, FirebaseAuth.getInstance().currentUser.uid)
        // nextStartedActivity is null when nothing was queued, which shows Cancel started no
        // screen.
        assertEquals(null, shadowOf(Host.app).nextStartedActivity)
        assertTrue(!settings.isFinishing)
    }

    @Test
    fun withoutAUserLogoutIsHiddenWhileAboutAndFeedbackWork() {
        val settings = openSettings(logIn = false)
        assertEquals(View.GONE, settings.findViewById<TextView>(R.id.tvLogout).visibility)

        settings.findViewById<TextView>(R.id.tvAbout).performClick()
        val about = shadowOf(Host.app).nextStartedActivity
        assertEquals(ActivityWebView::class.java.name, about.component!!.className)
        assertEquals(Host.backend.baseUrl + "aboutus", about.getStringExtra("webpage_url"))
        assertEquals("About Us", about.getStringExtra("webpage_title"))

        settings.findViewById<TextView>(R.id.tvFeedback).performClick()
        val chooser = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf(DataConstant.planetradiocityemail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The subject holds version name 1.0 and version code 1, followed by the device brand,
        // which varies, so only the prefix is compared.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("Feedback (Version name :1.0 & Version code :1 & Brand = "))
    }
}
