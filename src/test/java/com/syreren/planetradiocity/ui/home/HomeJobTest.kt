/*
 * Robolectric tests that take the app from start to the dashboard and check the home list. The
 * first test checks the order of the home sections, the items in each section's horizontal list,
 * the drawer entries and the screen each kind of item opens. The other two tests start the
 * dashboard offline, then go back online and call initHome again. Before that call they edit
 * DataConstant.home so that chosen sections point at URLs ending in "-gone", which the test
 * comments say answer 404. Every lookup goes through lay(), because RecyclerView only has view
 * holders for rows that have been measured and laid out.
 */
package com.syreren.planetradiocity.ui.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.*
import com.syreren.planetradiocity.data.model.HomeItem
import com.syreren.planetradiocity.ui.fragment.HomeFragment
import com.syreren.planetradiocity.ui.jokestudio.ActivityJokeStudio
import com.syreren.planetradiocity.ui.video.ActivityVideoDetail
import com.syreren.planetradiocity.ui.webview.ActivityWebView
import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class HomeJobTest {

    /**
     * Measures with EXACTLY specs, 1080 wide and 20000 tall, so every home row gets a bound view
     * holder. With a normal screen height, findViewHolderForAdapterPosition would return null for
     * rows below the fold.
     */
    private fun lay(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 20000)
    }

    /**
     * Collects strings depth-first in child order, so index 0 is the first TextView in the tree.
     * Views that are neither TextView nor ViewGroup add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Lays the home list out again before each lookup so the holder exists for the adapter's
     * current contents. The !! fails the test when the position has no bound row.
     */
    private fun row(home: RecyclerView, position: Int): View { lay(home); return home.findViewHolderForAdapterPosition(position)!!.itemView }

    /**
     * Sections keep their inner list under rc_online_radio or under list; the first id found wins.
     */
    private fun inner(home: RecyclerView, position: Int): RecyclerView =
        row(home, position).let { it.findViewById(R.id.rc_online_radio) ?: it.findViewById(R.id.list) }

    /**
     * Robolectric's nextStartedActivity removes the entry it returns, so each call consumes one
     * started activity. It gives null when none is left.
     */
    private fun started() = shadowOf(Host.app).nextStartedActivity?.component?.className

    @Test
    fun aLoggedInUserSeesEverySectionInOrderAndItsItemsOpenTheirScreens() {
        AppFlow.startApp()
        AppFlow.login()
        val dashboard = AppFlow.follow(ActivityDashboard::class.java)
        // rvHomePage only exists once HomeFragment is in the container, so the test waits for that
        // first.
        assertTrue(Host.waitFor { dashboard.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment })
        val home = dashboard.findViewById<RecyclerView>(R.id.rvHomePage)!!
        lay(home)
        // Seven rows are expected: videos, an ad at position 1, then radio, micro activities,
        // podcasts, entertainment and the Joke Studio card.
        assertEquals(listOf(VideoHomeViewholder::class, AdViewHolder::class, RadioHomeViewHolder::class, MicroActivityViewHolder::class,
            PodcastHomeViewHolder::class, EntertainmentViewHolder::class, JockstudioViewHolder::class),
            (0 until home.adapter!!.itemCount).map { home.findViewHolderForAdapterPosition(it)!!::class })
        // Each horizontal list holds the backend's first page (3 items), within the section limits.
        val titles = listOf(0, 2, 3, 4, 5).map { p -> inner(home, p).also { lay(it) }.let { rv -> texts(rv) } }
        // titles follows the order of listOf(0, 2, 3, 4, 5): titles[0] is videos, titles[1] radio,
        // titles[3] podcasts and titles[4] entertainment. containsAll ignores order and extra text
        // such as headings.
        assertTrue(titles[0].containsAll(listOf("Live session: acoustic set", "Stand-up at the studio", "Gaana live")))
        assertTrue(titles[1].containsAll(listOf("City Beats", "Laugh Line", "Desi Dhun")))
        // Reads the micro activity row itself rather than its inner list; its first TextView holds
        // the activity title.
        assertEquals("Win concert passes", texts(row(home, 3))[0])
        // Podcasts: two Fun-Ka-Antenna items first, then the others; entertainment: two articles, then the photo stories.
        assertEquals(listOf(5, 5), listOf(4, 5).map { inner(home, it).adapter!!.itemCount })
        // texts also returns headings and other labels, so only known titles are kept. distinct
        // keeps the first occurrence of each, which is the order being asserted.
        val podcasts = titles[3].filter { it.startsWith("Antenna") || it in listOf("Music Talk", "Kahaniyan", "Weekend Laughs") }
        assertEquals(listOf("Antenna Mornings", "Antenna Nights", "Music Talk", "Kahaniyan", "Weekend Laughs"), podcasts.distinct())
        // "Filmi geet ki kahani" is in the filter set but not in the expected list, so the
        // assertion also proves it is not shown.
        assertEquals(listOf("Ten songs for a rainy day", "Studio diaries: week one", "Concert night", "Radio mela", "Street food walk"),
            titles[4].filter { it in listOf("Ten songs for a rainy day", "Studio diaries: week one", "Filmi geet ki kahani", "Concert night", "Radio mela", "Street food walk") }.distinct())
        // Eight drawer entries, one per loaded section plus Home, Favourites and Settings.
        assertEquals(listOf("Home", "VideoCity", "Radio", "Podcasts", "Entertainment", "Joke Studio", "Favourites", "Settings"),
            dashboard.arrDrawerItems.map { it.itemName })

        // A video opens its detail screen, a micro activity its web page, the card Joke Studio.
        inner(home, 0).also { lay(it) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(ActivityVideoDetail::class.java.name, started())
        // Clicks position 1 of the micro activity list; its web page must carry the title "Sing
        // with us".
        inner(home, 3).also { lay(it) }.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val web = shadowOf(Host.app).nextStartedActivity
        assertEquals(ActivityWebView::class.java.name, web.component!!.className)
        assertEquals("Sing with us", web.getStringExtra("webpage_title"))
        // Row 6 is the Joke Studio card; a click on the whole row opens the studio.
        row(home, 6).performClick()
        assertEquals(ActivityJokeStudio::class.java.name, started())
        // A section's arrow opens its tab.
        row(home, 2).findViewById<View>(R.id.imgNext).performClick()
        // Lets posted work finish before reading the bottom bar's selected item.
        Host.idle()
        assertEquals(R.id.menu_radio, dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId)
    }

    @Test
    fun aFailedSectionStillLetsTheOthersShow() {
        AppFlow.startApp()
        // The dashboard is set up offline, so its first load shows the no_internet toast. The test
        // then goes back online and triggers a second load itself.
        Host.offline()
        val dashboard = Robolectric.buildActivity(ActivityDashboard::class.java).setup().get()
        assertEquals(dashboard.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        Host.online()
        // The videos section answers 404; the six others load.
        DataConstant.home = DataConstant.home.copy(home_item = DataConstant.home.home_item.map {
            // Keeps the label and adds "-gone" to the URL, so only the videos request fails.
            if (it.label == "videos") HomeItem(it.label, it.media_url + "-gone") else it })
        // Loads the home data again with the edited DataConstant.home.
        dashboard.initHome()
        assertTrue(Host.waitFor { dashboard.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment })
        val home = dashboard.findViewById<RecyclerView>(R.id.rvHomePage)!!
        lay(home)
        // With videos gone, radio moves to position 0 and the ad still sits at position 1, giving
        // six rows.
        assertEquals(listOf(RadioHomeViewHolder::class, AdViewHolder::class, MicroActivityViewHolder::class, PodcastHomeViewHolder::class,
            EntertainmentViewHolder::class, JockstudioViewHolder::class),
            (0 until home.adapter!!.itemCount).map { home.findViewHolderForAdapterPosition(it)!!::class })
        // The VideoCity drawer entry goes away along with the failed videos section.
        assertEquals(listOf("Home", "Radio", "Podcasts", "Entertainment", "Joke Studio", "Favourites", "Settings"), dashboard.arrDrawerItems.map { it.itemName })
    }

    @Test
    fun anEmptySectionShowsAsAnEmptyRowAndTheOthersStillShow() {
        AppFlow.startApp()
        Host.offline()
        val dashboard = Robolectric.buildActivity(ActivityDashboard::class.java).setup().get()
        Host.online()
        // Both podcast lists answer 404, so the podcast section (always added) has no items.
        DataConstant.home = DataConstant.home.copy(home_item = DataConstant.home.home_item.map {
            // Both podcast sources fail, so the podcast row is left with no items.
            if (it.label == "podcast" || it.label == "podcast_fka") HomeItem(it.label, it.media_url + "-gone") else it })
        dashboard.initHome()
        assertTrue(Host.waitFor { dashboard.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment })
        val home = dashboard.findViewById<RecyclerView>(R.id.rvHomePage)!!
        lay(home)
        // Bound holders for every row; six rows are expected (four, then the empty one, then two).
        val rows = (0 until home.adapter!!.itemCount).map { home.findViewHolderForAdapterPosition(it)!! }
        assertEquals(listOf(VideoHomeViewholder::class, AdViewHolder::class, RadioHomeViewHolder::class, MicroActivityViewHolder::class),
            rows.take(4).map { it::class })
        // Row 4 is the podcast row; it is still present but contains no text at all, not even a
        // heading.
        assertEquals(emptyList<String>(), texts(rows[4].itemView))
        assertEquals(listOf(EntertainmentViewHolder::class, JockstudioViewHolder::class), rows.drop(5).map { it::class })
    }
}
