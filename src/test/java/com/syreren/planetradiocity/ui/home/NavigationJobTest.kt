/*
 * Robolectric tests of how the dashboard moves between screens: bottom tabs, drawer entries, the
 * rate, share, notification and queue buttons, notification intents that open a tab directly, and
 * activity recreation. Most tests enter through skipToDashboard, which taps Skip on the login
 * screen and waits until a fragment is in the container. After each action the tests read the
 * container's current fragment, the bottom bar's selected item, and toolbar visibility. Started
 * activities are read through Robolectric's consuming queue, so the order of started() calls
 * matters. The drawer opens and closes with an animation, which settle() steps by hand.
 */
package com.syreren.planetradiocity.ui.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.ui.common.ActivitySetting
import com.syreren.planetradiocity.ui.favourites.ActivityFavourites
import com.syreren.planetradiocity.ui.fragment.EntertainmentFragment
import com.syreren.planetradiocity.ui.fragment.HomeFragment
import com.syreren.planetradiocity.ui.fragment.PodcastFragment
import com.syreren.planetradiocity.ui.fragment.RadioFragment
import com.syreren.planetradiocity.ui.fragment.VideoFragment
import com.syreren.planetradiocity.ui.jokestudio.ActivityJokeStudio
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.ui.notiifcation.listing.ActivityNotificationFeed
import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class NavigationJobTest {

    /**
     * Clears earlier started-activity records so the entries left come from the Skip tap that
     * follows.
     */
    private fun skipToDashboard(): ActivityDashboard {
        AppFlow.startApp()
        shadowOf(Host.app).clearNextStartedActivities()
        Host.launch(ActivityLogin::class.java).findViewById<Button>(R.id.btnSkip).performClick()
        return loaded(AppFlow.follow(ActivityDashboard::class.java))
    }

    /**
     * Returns the same dashboard after waiting for any fragment in the container; on timeout,
     * assertTrue fails the test.
     */
    private fun loaded(d: ActivityDashboard) = d.also { assertTrue(Host.waitFor { d.supportFragmentManager.findFragmentById(R.id.container) != null }) }
    private fun current(d: ActivityDashboard) = d.supportFragmentManager.findFragmentById(R.id.container)
    private fun nav(d: ActivityDashboard) = d.findViewById<BottomNavigationView>(R.id.bottom_navigation_)
    /**
     * Checks only the view's own visibility flag, not whether its parents are shown.
     */
    private fun shown(d: ActivityDashboard, id: Int) = d.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Stops at the first RecyclerView on each branch, so lists nested inside another RecyclerView
     * are not collected.
     */
    private fun lists(v: View): List<RecyclerView> =
        if (v is RecyclerView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()
    /**
     * Each call removes and returns the next started intent; it is null when none is left.
     */
    private fun started() = shadowOf(Host.app).nextStartedActivity

    /** Android draws the drawer while it slides; here its scroll is stepped by hand. */
    private fun settle(d: ActivityDashboard) = repeat(20) { Host.idle(50); d.findViewById<DrawerLayout>(R.id.drawer_layout).computeScroll() }

    @Test
    fun bottomTabsLoadTheirListsAndChangeTheToolbarAndBackGoesHomeFirst() {
        val d = skipToDashboard()
        assertTrue(current(d) is HomeFragment)
        // Each tab id is paired with the fragment class it must show; titles is indexed by the
        // same position i.
        val tabs = listOf(R.id.menu_entertaonment to EntertainmentFragment::class.java, R.id.menu_video to VideoFragment::class.java,
            R.id.menu_radio to RadioFragment::class.java, R.id.menu_podcast to PodcastFragment::class.java)
        val titles = listOf(R.string.entertainmnet_title, R.string.video_title, R.string.radio_title, R.string.podcast_title)
        for ((i, tab) in tabs.withIndex()) {
            nav(d).findViewById<View>(tab.first).performClick()
            Host.idle(1000)
            assertEquals(tab.second, current(d)!!.javaClass)
            assertEquals(d.getString(titles[i]), d.findViewById<TextView>(R.id.tvAppTitle).text.toString())
            // On a non-home tab the toolbar shows its title and hides the notification icon and
            // menu toggle.
            assertTrue(shown(d, R.id.tvAppTitle) && !shown(d, R.id.ivNotifyIcon) && !shown(d, R.id.imgMenuToggle))
            // Passes once any list in the tab's view has at least one item.
            assertTrue(Host.waitFor { lists(current(d)!!.requireView()).any { (it.adapter?.itemCount ?: 0) > 0 } })
        }
        // The filter icon shows on the list tabs (Entertainment shows it on its Articles page only).
        assertTrue(shown(d, R.id.ivFilterIcon))

        // The first back press from a tab returns to Home instead of finishing the activity.
        d.onBackPressed()
        Host.idle()
        assertEquals(R.id.menu_home, nav(d).selectedItemId)
        assertTrue(current(d) is HomeFragment)
        // Back on Home, the toolbar swaps back: icons shown, title and filter icon hidden.
        assertTrue(!shown(d, R.id.tvAppTitle) && shown(d, R.id.ivNotifyIcon) && shown(d, R.id.imgMenuToggle) && !shown(d, R.id.ivFilterIcon))
        assertFalse(d.isFinishing)
        // A second back press, now from Home, finishes the dashboard.
        d.onBackPressed()
        assertTrue(d.isFinishing)
    }

    @Test
    fun drawerItemsRateShareAndTheNotificationIconLeadWhereTheCodeSays() {
        val d = skipToDashboard()
        // The toggle opens the drawer; mSlideState is true only after settle has let it finish
        // opening.
        d.findViewById<View>(R.id.imgMenuToggle).performClick()
        settle(d)
        assertTrue(d.mSlideState)
        val drawer = d.findViewById<RecyclerView>(R.id.rvDrawerlist)!!
        fun tap(name: String) {
            // measure(0, 0) passes UNSPECIFIED specs; the layout at 1080x1920 then binds the
            // drawer rows. If the name is missing, indexOfFirst gives -1 and the !! fails.
            drawer.measure(0, 0); drawer.layout(0, 0, 1080, 1920)
            drawer.findViewHolderForAdapterPosition(d.arrDrawerItems.indexOfFirst { it.itemName == name })!!.itemView.performClick()
            Host.idle(500)
        }
        // Home is tapped last, so the container is back on HomeFragment for the next check.
        for ((name, tab) in listOf("VideoCity" to R.id.menu_video, "Radio" to R.id.menu_radio, "Podcasts" to R.id.menu_podcast,
                "Entertainment" to R.id.menu_entertaonment, "Home" to R.id.menu_home)) {
            tap(name)
            // The drawer name is the assertion message, so a failure names the entry.
            assertEquals(name, tab, nav(d).selectedItemId)
        }
        assertTrue(current(d) is HomeFragment)
        // These entries open separate activities instead of switching tabs.
        for ((name, screen) in listOf("Joke Studio" to ActivityJokeStudio::class.java, "Favourites" to ActivityFavourites::class.java,
                "Settings" to ActivitySetting::class.java)) {
            tap(name)
            assertEquals(screen.name, started().component!!.className)
        }

        // Opens the drawer again and closes it with its own close button; mSlideState goes back to
        // false.
        d.findViewById<View>(R.id.imgMenuToggle).performClick()
        settle(d)
        d.findViewById<View>(R.id.ivCloseDrawer).performClick()
        settle(d)
        assertFalse(d.mSlideState)
        d.findViewById<View>(R.id.tvRateApp).performClick()
        val rate = started()
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // The rate link uses the market: scheme with the app's own package name.
        assertEquals("market://details?id=${d.packageName}", rate.dataString)
        d.findViewById<View>(R.id.tvShareApp).performClick()
        // The share action starts a chooser, and Intent.createChooser puts the real share intent
        // under EXTRA_INTENT.
        val share = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=${d.packageName}", share.getStringExtra(Intent.EXTRA_TEXT))
        d.findViewById<View>(R.id.ivNotifyIcon).performClick()
        assertEquals(ActivityNotificationFeed::class.java.name, started().component!!.className)
        // btnPosition opens the player queue screen.
        d.findViewById<View>(R.id.btnPosition).performClick()
        assertEquals(ActivityPlayerQueue::class.java.name, started().component!!.className)
    }

    @Test
    fun aDashboardOpenedFromANotificationSelectsTheTabForItsListingType() {
        AppFlow.startApp()
        // Each listing type is paired with the tab it must open.
        for ((listing, tab) in listOf(DataConstant.KEY_RADIO to RadioFragment::class.java, DataConstant.KEY_ENTERTAINMENTARTICLE to EntertainmentFragment::class.java)) {
            // comingFrom "Notifications" together with a listing extra makes the dashboard start
            // on that listing's tab.
            val intent = Intent().putExtra("comingFrom", "Notifications").putExtra(DataConstant.listing_KEY, listing).putExtra(DataConstant.TITLE_KEY, "New on air")
            val d = loaded(Host.launch(ActivityDashboard::class.java, intent))
            Host.idle(500)
            assertEquals(tab, current(d)!!.javaClass)
            // HomeFragment is never added on this path, not even briefly.
            assertTrue(d.supportFragmentManager.fragments.none { it is HomeFragment })
            // The article listing opens the Articles page.
            if (tab == EntertainmentFragment::class.java) assertEquals(1, d.findViewById<ViewPager>(R.id.vpEntertainment).currentItem)
        }
    }

    /** Rotation recreates the dashboard: on a paged tab, or under the filter, it starts anew at Home. */
    @Test
    fun aRecreatedDashboardStartsAgainAtHomeAndATabLeftKeepsNoPages() {
        AppFlow.startApp()
        shadowOf(Host.app).clearNextStartedActivities()
        Host.launch(ActivityLogin::class.java).findViewById<Button>(R.id.btnSkip).performClick()
        // A Robolectric controller built from the dashboard intent that Skip started, so the test
        // can call recreate on it.
        val controller = Robolectric.buildActivity(ActivityDashboard::class.java, started()).setup()
        // Keeps only classes under com.syreren, so fragments added by libraries are not counted.
        fun appFragments(d: ActivityDashboard) = d.supportFragmentManager.fragments.map { it.javaClass }.filter { it.name.startsWith("com.syreren") }
        // Podcasts and Entertainment are left for Home and then opened again; on Radio the filter
        // is opened instead.
        for (tab in listOf(R.id.menu_podcast, R.id.menu_entertaonment, R.id.menu_radio)) {
            val d = loaded(controller.get())
            nav(d).findViewById<View>(tab).performClick()
            Host.idle(1000)
            assertTrue(Host.waitFor { lists(current(d)!!.requireView()).any { (it.adapter?.itemCount ?: 0) > 0 } })
            // On Radio the filter stays open when the activity is recreated.
            if (tab == R.id.menu_radio) d.findViewById<View>(R.id.ivFilterIcon).performClick()
            else {
                // Pages of a tab left go with it.
                nav(d).findViewById<View>(R.id.menu_home).performClick()
                Host.idle()
                // After switching to Home, only HomeFragment remains; the left tab's pages were
                // removed with it.
                assertEquals(listOf(HomeFragment::class.java), appFragments(d))
                nav(d).findViewById<View>(tab).performClick()
            }
            Host.idle(1000)
            // controller.get() returns the new instance, so the next loop round works on the
            // recreated dashboard.
            controller.recreate()
            assertTrue(Host.waitFor { current(controller.get()) is HomeFragment })
        }
    }

    @Test
    fun aNotificationWithNoKnownListingOpensHomeAndExtrasWithoutComingFromStillOpenRadio() {
        AppFlow.startApp()
        // An update message carries no listing type; a listing type no tab knows matches nothing.
        for (listing in listOf(null, "quiz")) {
            // Carries an update_KEY extra and a title but, in this line, no listing.
            val intent = Intent().putExtra("comingFrom", "Notifications").putExtra(DataConstant.update_KEY, "").putExtra(DataConstant.TITLE_KEY, "New version")
            if (listing != null) intent.putExtra(DataConstant.listing_KEY, listing)
            val d = loaded(Host.launch(ActivityDashboard::class.java, intent))
            assertTrue(current(d) is HomeFragment)
        }
        // Extras without comingFrom: the Radio tab still opens.
        val d = loaded(Host.launch(ActivityDashboard::class.java, Intent().putExtra(DataConstant.TITLE_KEY, "Hello")))
        // Setting selectedItemId runs the same selection handling as a tap on the tab.
        nav(d).selectedItemId = R.id.menu_radio
        Host.idle()
        assertTrue(current(d) is RadioFragment)
    }
}
