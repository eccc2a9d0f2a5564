package com.syreren.planetradiocity.ui.jokestudio

import android.view.MenuItem
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.youtube.player.YouTubePlayerView
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.ViewPagerAdapter
import com.syreren.planetradiocity.data.model.HomeItem
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.playerui.Player
import com.syreren.planetradiocity.ui.fragment.MyDialogFragment
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class JokeStudioJobTest {

    @Before
    fun startApp() {
        AppFlow.startApp()
        shadowOf(Host.app).clearNextStartedActivities()
        // What BaseActivity's network callback records when Android reports the network (Android
        // does so before the player's MediaBrowser connects; Host.launch reports it after create).
        DataConstant.interNetAvailable = true
        // A new user who goes on without logging in.
        Host.launch(ActivityLogin::class.java).findViewById<View>(R.id.btnSkip).performClick()
    }

    private fun laidOut(rv: RecyclerView): RecyclerView {
        rv.measure(0, 0); rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv
    }

    private fun texts(rv: RecyclerView, id: Int) =
        (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    /** Home → the Joke Studio card at the end of the home list ([beforeTap] runs once home has loaded). */
    private fun fromHomeCard(beforeTap: () -> Unit = {}): ActivityJokeStudio {
        val home = AppFlow.follow(ActivityDashboard::class.java).findViewById<RecyclerView>(R.id.rvHomePage)
        assertTrue(Host.waitFor { (home.adapter?.itemCount ?: 0) > 0 })
        beforeTap()
        laidOut(home).findViewHolderForAdapterPosition(home.adapter!!.itemCount - 1)!!.itemView.performClick()
        return AppFlow.follow(ActivityJokeStudio::class.java)
    }

    /** The list on tab [n] (0 videos, 1 podcasts) once it holds [count] items. */
    private fun tab(screen: ActivityJokeStudio, n: Int, count: Int? = null): RecyclerView {
        val pager = screen.findViewById<ViewPager>(R.id.vpJokeStudio)
        pager.currentItem = n
        Host.idle()
        val rv = (pager.adapter as ViewPagerAdapter).getItem(n).requireView().findViewById<RecyclerView>(R.id.viewList)
        assertTrue(Host.waitFor { (rv.adapter?.itemCount ?: 0).let { if (count == null) it > 0 else it == count } })
        return laidOut(rv)
    }

    /** Podcasts tab → the first podcast, once its items have arrived. */
    private fun podcastDetail(studio: ActivityJokeStudio): ActivityJSPodCastDetail {
        tab(studio, 1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val podcast = AppFlow.follow(ActivityJSPodCastDetail::class.java)
        val items = podcast.findViewById<RecyclerView>(R.id.rvPodcastDetails)
        assertTrue(Host.waitFor { (items.adapter?.itemCount ?: 0) > 0 })
        return podcast
    }

    /** Taps the queue button of item [n] (ready once its track is built) and picks [choice] in the popup. */
    private fun queueMenu(items: RecyclerView, n: Int, choice: String) {
        val button = laidOut(items).findViewHolderForAdapterPosition(n)!!.itemView.findViewById<View>(R.id.songAction)
        var menu: ListView? = null
        assertTrue(Host.waitFor { button.performClick(); Host.idle(); menu = popupList(); menu != null })
        val at = (0 until menu!!.adapter.count).first { (menu!!.adapter.getItem(it) as MenuItem).title == choice }
        menu!!.performItemClick(null, at, 0)
        Host.idle()
    }

    /** The list of the popup window shown last, if one is showing. */
    private fun popupList(): ListView? {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val roots = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return roots.lastOrNull()?.takeIf { it.isShown }?.let { find(it) }
    }

    /** Home → Joke Studio → a podcast's episodes, the first of which is playing. */
    private fun playingEpisodes(): ActivityJSPodCastDetail {
        val podcast = podcastDetail(fromHomeCard())
        laidOut(podcast.findViewById(R.id.rvPodcastDetails)).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY })
        return podcast
    }

    @Test
    fun theQueuePopupAddsToTheQueueOrPlaysNow() {
        val podcast = playingEpisodes()
        val items = podcast.findViewById<RecyclerView>(R.id.rvPodcastDetails)

        // Added while playing: queued, and the playing item goes on.
        queueMenu(items, 3, "Add to queue")
        assertEquals("The deadline added successfully to queue", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("The meeting", "The deadline"), Player.playList!!.map { it.title })
        assertEquals("The meeting", Player.liveDataPlayNow.value!!.title)

        queueMenu(items, 3, "Play now")
        assertTrue(Host.waitFor { podcast.findViewById<TextView>(R.id.songTtile).text == "The deadline" })
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY })
    }

    @Test
    fun aVideoReachesThePlayerAndAPodcastItemPlaysInTheMiniPlayer() {
        val studio = fromHomeCard()
        val videos = tab(studio, 0)
        // All three fit on one page: the empty second page ends paging and keeps the list.
        assertTrue(Host.waitFor { ShadowToast.getTextOfLatestToast() == studio.getString(R.string.last_item) })
        assertEquals(listOf("The printer joke", "Chai break", "Monday again"), texts(laidOut(videos), R.id.txtName))
        videos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val video = AppFlow.follow(ActivityJokeStudioVideoDetail::class.java)
        val player = video.findViewById<YouTubePlayerView>(R.id.youtubeView).player
        assertTrue(Host.waitFor { player.videoId != null })
        assertEquals("stubjsvid01", player.videoId)
        assertEquals("The printer joke", video.findViewById<TextView>(R.id.tvVideoDetailTitle).text.toString())

        val podcast = podcastDetail(studio)
        val items = podcast.findViewById<RecyclerView>(R.id.rvPodcastDetails)
        // The first item repeated as the header, a banner, then the podcast's two items.
        assertEquals(4, items.adapter!!.itemCount)
        laidOut(items).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY })
        assertEquals("The meeting", podcast.findViewById<TextView>(R.id.songTtile).text.toString())
        assertEquals(View.VISIBLE, podcast.findViewById<View>(R.id.playerView).visibility)
    }

    /** Opens the filter on the current tab, picks [language] and applies it ([beforeApply] runs just before). */
    private fun filter(screen: ActivityJokeStudio, language: String, beforeApply: () -> Unit = {}) {
        screen.findViewById<View>(R.id.ivFilterIcon).performClick()
        Host.idle()
        val dialog = screen.supportFragmentManager.findFragmentByTag("dialog") as MyDialogFragment
        val chips = dialog.requireView().findViewById<ChipGroup>(R.id.chipGrpFilterLanguage)
        assertTrue(Host.waitFor { chips.childCount > 0 })
        (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.first { it.text == language }.performClick()
        beforeApply()
        dialog.requireView().findViewById<View>(R.id.tvApplyFilter).performClick()
        Host.idle()
    }

    @Test
    fun theLanguageFilterNarrowsBothLists() {
        // Joke Studio from the drawer this time.
        val dashboard = AppFlow.follow(ActivityDashboard::class.java)
        val drawer = dashboard.findViewById<RecyclerView>(R.id.rvDrawerlist)
        assertTrue(Host.waitFor { (drawer.adapter?.itemCount ?: 0) > 0 })
        laidOut(drawer)
        (0 until drawer.childCount).map { drawer.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvDrawer).text == "Joke Studio" }.performClick()
        val studio = AppFlow.follow(ActivityJokeStudio::class.java)

        tab(studio, 0, 3)
        filter(studio, "Hindi")
        assertEquals(listOf("Chai break"), texts(tab(studio, 0, 1), R.id.txtName))

        tab(studio, 1, 3)
        filter(studio, "English")
        assertEquals(listOf("Office Jokes", "School Days"), texts(tab(studio, 1, 2), R.id.txtName))
    }

    @Test
    fun aRecreatedStudioUnderTheFilterBuildsItsListsAnew() {
        val controller = Robolectric.buildActivity(ActivityJokeStudio::class.java).setup()
        tab(controller.get(), 0, 3)
        controller.get().findViewById<View>(R.id.ivFilterIcon).performClick()
        Host.idle()
        tab(controller.recreate().get(), 1, 3)
    }

    /** The backend answers 404 for the list behind [label]. */
    private fun gone(label: String) {
        DataConstant.home = DataConstant.home.copy(home_item = DataConstant.home.home_item.map {
            if (it.label == label) HomeItem(it.label, it.media_url + "-gone") else it })
    }

    @Test
    fun aFailedOrOfflineLoadPutsItsSpinnerAway() {
        val studio = fromHomeCard { gone("JokeStudioVideos") }
        val videos = (studio.findViewById<ViewPager>(R.id.vpJokeStudio).adapter as ViewPagerAdapter).getItem(0).requireView()
        Host.idle(1000)
        assertEquals(View.GONE, videos.findViewById<ProgressBar>(R.id.progressBar).visibility)

        val podcasts = tab(studio, 1, 3)
        // The podcast's episode list answers 404.
        gone("JokeStudioPodCast")
        podcasts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = AppFlow.follow(ActivityJSPodCastDetail::class.java)
        Host.idle(1000)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.progressHome).visibility)

        // A language applied while offline: no request goes out, so no spinner stays.
        filter(studio, "English") { Host.offline() }
        assertEquals(studio.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, (podcasts.parent as View).findViewById<ProgressBar>(R.id.progressBar).visibility)
    }

    @Test
    fun scrollingAtTheEndOfAPodcastAsksForItsNextPageOnce() {
        val items = podcastDetail(fromHomeCard()).findViewById<RecyclerView>(R.id.rvPodcastDetails)
        assertEquals(4, items.adapter!!.itemCount)
        // A short list: the user reaches its end and moves about there before page 2 has come back.
        items.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY))
        items.layout(0, 0, 1080, 300)
        items.scrollBy(0, 10_000); items.scrollBy(0, -1); items.scrollBy(0, 1)
        Host.idle(1000)
        // Page 2 is empty: paging ends with one ad row after the episodes.
        assertEquals(5, items.adapter!!.itemCount)
    }

    @Test
    fun anEpisodeWhoseArtCannotBeFetchedStillQueues() {
        val podcast = playingEpisodes()
        val items = podcast.findViewById<RecyclerView>(R.id.rvPodcastDetails)

        // From here the episodes' art answers 404; the rows, bound again, build their tracks without it.
        DataConstant.home = DataConstant.home.copy(jokestudio_image_url = Host.backend.baseUrl + "media/none/")
        items.adapter!!.notifyDataSetChanged()
        queueMenu(items, 3, "Add to queue")
        assertEquals(listOf("The meeting", "The deadline"), Player.playList!!.map { it.title })

        // Tapping the row queues it the same way.
        laidOut(items).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertTrue(Host.waitFor { Player.playList!!.size == 3 })
        assertEquals(listOf("The meeting", "The deadline", "The deadline"), Player.playList!!.map { it.title })
    }
}
