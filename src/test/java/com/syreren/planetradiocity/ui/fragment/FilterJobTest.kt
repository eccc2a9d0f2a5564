/*
 * Robolectric tests for the filter dialog on the radio, video, entertainment article, podcast and
 * Joke Studio lists. dashboard skips login and waits for a fragment in the container, and tab
 * switches the bottom navigation. filter opens the dialog tagged "dialog" from ivFilterIcon,
 * clicks chips by their text and taps Apply, optionally running a step before idling. shows polls
 * a fragment's visible text until the titles match, comparing only against a known list so other
 * text on screen is ignored. Some tests also read the stored language id back from
 * PrefrenceHelper.
 */
package com.syreren.planetradiocity.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.ui.entertainment.ArticleListFragment
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.jokestudio.ActivityJokeStudio
import com.syreren.planetradiocity.ui.jokestudio.JokeStudioPodcastFragment
import com.syreren.planetradiocity.ui.jokestudio.JokeStudioVideoFragment
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.ui.podcast.PodcastListFragment
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class FilterJobTest {

    /**
     * Known titles in their unfiltered order; with whole set, shows compares titles in on-screen
     * order.
     */
    private val radios = listOf("City Beats", "Laugh Line", "Desi Dhun", "Retro Raag")
    private val videos = listOf("Live session: acoustic set", "Stand-up at the studio", "Gaana live", "Hasi ke pal")

    private fun dashboard(): ActivityDashboard {
        AppFlow.startApp()
        shadowOf(Host.app).clearNextStartedActivities()
        Host.launch(ActivityLogin::class.java).findViewById<Button>(R.id.btnSkip).performClick()
        // Returns only once a fragment sits in the container.
        return AppFlow.follow(ActivityDashboard::class.java).also { d -> assertTrue(Host.waitFor { d.supportFragmentManager.findFragmentById(R.id.container) != null }) }
    }

    private fun tab(d: ActivityDashboard, id: Int) {
        d.findViewById<BottomNavigationView>(R.id.bottom_navigation_).findViewById<View>(id).performClick()
        // Idles 500 ms so the new tab's fragment can load.
        Host.idle(500)
    }

    /**
     * Collects text recursively; Button and Chip extend TextView, so their text is collected too,
     * and any other view adds nothing.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> {
            // An exact 1080×20000 size lets a RecyclerView bind far more rows than a screen would,
            // so items lower in the list are seen.
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            v.layout(0, 0, 1080, 20000)
            (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        }
        else -> emptyList()
    }

    /** Waits until [fragment]'s list shows exactly [expected] of the [known] titles (or, unless [whole], at least them). */
    private fun shows(fragment: () -> Fragment?, known: List<String>, expected: List<String>, whole: Boolean = true) {
        // seen is set inside the wait so the assertion afterwards reports the last list observed;
        // distinct removes repeated titles.
        var seen = emptyList<String>()
        Host.waitFor { seen = texts(fragment()?.view).filter { it in known }.distinct(); if (whole) seen == expected else seen.containsAll(expected) }
        // With whole false, extra titles from later pages are allowed, for example radios.take(3)
        // passes while a fourth station is also shown.
        if (whole) assertEquals(expected, seen) else assertTrue("$seen", seen.containsAll(expected))
    }

    /** Taps the filter icon, waits for the chips, taps the named ones, then Apply, and does [then] before the answer comes. */
    private fun filter(a: AppCompatActivity, lang: String? = null, category: String? = null, then: () -> Unit = {}) {
        a.findViewById<View>(R.id.ivFilterIcon).performClick()
        Host.idle()
        // requireView throws if the dialog fragment has no view yet.
        val v = a.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        fun chip(group: Int, name: String): Chip {
            val g = v.findViewById<ChipGroup>(group)
            // Chips arrive after the dialog opens, so this waits for the named chip; every child
            // is cast to Chip.
            assertTrue(Host.waitFor { (0 until g.childCount).any { (g.getChildAt(it) as Chip).text == name } })
            return (0 until g.childCount).map { g.getChildAt(it) as Chip }.first { it.text == name }
        }
        lang?.let { chip(R.id.chipGrpFilterLanguage, it).performClick() }
        category?.let { chip(R.id.chipGrpFilterCategory, it).performClick() }
        Host.idle()
        v.findViewById<View>(R.id.tvApplyFilter).performClick()
        // Runs right after Apply and before the idle, so the step happens before the filtered
        // answer arrives.
        then()
        Host.idle(500)
    }

    @Test
    fun choosingALanguageOnRadioAndVideoLeavesOnlyItsItemsAndAllBringsThemBack() {
        val d = dashboard()
        val list = { d.supportFragmentManager.findFragmentById(R.id.container) }
        tab(d, R.id.menu_radio)
        // Unfiltered, each list begins with the backend's first page (later pages may follow).
        shows(list, radios, radios.take(3), whole = false)
        filter(d, lang = "Hindi")
        shows(list, radios, listOf("Desi Dhun", "Retro Raag"))
        // Choosing Hindi stores language id "2".
        assertEquals("2", PrefrenceHelper(d).getPreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID))
        filter(d, lang = "All")
        shows(list, radios, radios.take(3), whole = false)

        tab(d, R.id.menu_video)
        shows(list, videos, videos.take(3), whole = false)
        filter(d, lang = "Hindi")
        shows(list, videos, listOf("Gaana live", "Hasi ke pal"))
        // A language and a category chip are combined in one Apply.
        filter(d, lang = "English", category = "Comedy")
        shows(list, videos, listOf("Stand-up at the studio"))
    }

    @Test
    @Config(qualifiers = "land")
    fun scrollingBeforeTheFilteredListArrivesKeepsTheListWhole() {
        val d = dashboard()
        val list = { d.supportFragmentManager.findFragmentById(R.id.container) }
        // Held sideways, radio and video lists run past the screen and scroll.
        for ((tab, id, known) in listOf(Triple(R.id.menu_radio, R.id.rvRadioList, radios), Triple(R.id.menu_video, R.id.rvVideoList, videos))) {
            tab(d, tab)
            val rv = d.findViewById<RecyclerView>(id)
            // Waits for rows, then idles so the list is settled before filtering.
            assertTrue(Host.waitFor { (rv.adapter?.itemCount ?: 0) > 0 })
            Host.idle()
            // Scrolls 300 px while the filtered request is still pending.
            filter(d, lang = "Hindi") { rv.scrollBy(0, 300) }
            // Items from index 2 onward are the Hindi ones: Desi Dhun and Retro Raag, or Gaana
            // live and Hasi ke pal.
            shows(list, known, known.filterIndexed { i, _ -> i >= 2 })
        }
    }

    @Test
    fun applyingWithNothingChosenKeepsTheList() {
        val d = dashboard()
        val list = { d.supportFragmentManager.findFragmentById(R.id.container) }
        tab(d, R.id.menu_video)
        shows(list, videos, videos.take(3), whole = false)
        filter(d)
        shows(list, videos, videos.take(3), whole = false)
        // Applying with no chip chosen stores an empty language id.
        assertEquals("", PrefrenceHelper(d).getPreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID))
        // A chosen language comes back checked, so Apply alone keeps that filtered list.
        filter(d, lang = "Hindi")
        shows(list, videos, listOf("Gaana live", "Hasi ke pal"))
        filter(d)
        shows(list, videos, listOf("Gaana live", "Hasi ke pal"))
    }

    @Test
    fun entertainmentArticlesFilterByCategoryAndPodcastsByLanguage() {
        val d = dashboard()
        val articles = listOf("Ten songs for a rainy day", "Studio diaries: week one", "Filmi geet ki kahani", "Subah ki chai")
        val podcasts = listOf("Music Talk", "Kahaniyan", "Weekend Laughs")
        // Takes the last child fragment of the requested class that is added and not detached,
        // since the tab pager can hold more than one.
        fun <T : Fragment> attached(c: Class<T>) = { d.supportFragmentManager.findFragmentById(R.id.container)?.childFragmentManager?.fragments.orEmpty().filterIsInstance(c).lastOrNull { it.isAdded && !it.isDetached } }
        tab(d, R.id.menu_entertaonment)
        // Tab 1 of the entertainment tabs holds the article list.
        d.findViewById<TabLayout>(R.id.tabsEntertainment).getTabAt(1)!!.select()
        Host.idle(500)
        shows(attached(ArticleListFragment::class.java), articles, articles.take(3), whole = false)
        filter(d, category = "Lifestyle")
        shows(attached(ArticleListFragment::class.java), articles, listOf("Studio diaries: week one", "Subah ki chai"))

        tab(d, R.id.menu_podcast)
        // Expects the whole podcast list.
        shows(attached(PodcastListFragment::class.java), podcasts, podcasts)
        filter(d, lang = "Hindi")
        shows(attached(PodcastListFragment::class.java), podcasts, listOf("Kahaniyan"))
    }

    @Test
    fun jokeStudioSendsTheLanguageIdsAndAllForAll() {
        val home = dashboard().findViewById<RecyclerView>(R.id.rvHomePage)!!
        // Lays the home list out so position 6 has a bound view holder to click.
        texts(home)
        home.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        val js = AppFlow.follow(ActivityJokeStudio::class.java)
        val jsVideos = listOf("The printer joke", "Chai break", "Monday again")
        val video = { js.supportFragmentManager.fragments.filterIsInstance<JokeStudioVideoFragment>().firstOrNull() }
        shows(video, jsVideos, jsVideos)
        filter(js, lang = "Hindi")
        shows(video, jsVideos, listOf("Chai break"))
        // The fragment's own langageId holds the chosen id.
        assertEquals("2", video()!!.langageId)
        assertEquals("2", PrefrenceHelper(js).getPreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID_VIDEOS))
        filter(js, lang = "All")
        // For "All" the fragment holds the word "all" rather than a numeric id.
        assertEquals("all", video()!!.langageId)
        shows(video, jsVideos, jsVideos)

        js.findViewById<TabLayout>(R.id.tabsJokestudio).getTabAt(1)!!.select()
        Host.idle(500)
        val jsPodcasts = listOf("Office Jokes", "Ghar ke chutkule", "School Days")
        val podcast = { js.supportFragmentManager.fragments.filterIsInstance<JokeStudioPodcastFragment>().firstOrNull() }
        // The chosen tab's fragment is found by class, and English filters it.
        filter(js, lang = "English")
        shows(podcast, jsPodcasts, listOf("Office Jokes", "School Days"))
        // English is stored as podcast language id "1".
        assertEquals("1", PrefrenceHelper(js).getPreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID_PODCAST))
    }
}
