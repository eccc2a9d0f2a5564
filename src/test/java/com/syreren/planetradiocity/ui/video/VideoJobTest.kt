package com.syreren.planetradiocity.ui.video

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.youtube.player.YouTubePlayerView
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.HomeItem
import com.syreren.planetradiocity.ui.favourites.ActivityFavourites
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class VideoJobTest {

    @Before
    fun startApp() {
        AppFlow.startApp()
        shadowOf(Host.app).clearNextStartedActivities()
    }

    private fun list(rv: RecyclerView): RecyclerView {
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        return rv
    }

    private fun titles(rv: RecyclerView, id: Int) =
        (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    /** A new user who goes on without logging in. */
    private fun guest() {
        Host.launch(ActivityLogin::class.java).findViewById<View>(R.id.btnSkip).performClick()
    }

    /** Dashboard → Video tab: the grid once its first page has arrived. */
    private fun videoTab(): RecyclerView {
        val dashboard = AppFlow.follow(ActivityDashboard::class.java)
        // The home sections, once loaded, put Home in the container: choose the tab after that.
        assertTrue(Host.waitFor { dashboard.supportFragmentManager.findFragmentById(R.id.container) != null })
        dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_video
        Host.idle()
        val rv = dashboard.findViewById<RecyclerView>(R.id.rvVideoList)
        assertTrue(Host.waitFor { (rv.adapter?.itemCount ?: 0) > 0 })
        return rv
    }

    @Test
    fun videoTabOpensADetailThatPlaysSharesAndFavourites() {
        AppFlow.login()
        val rv = videoTab()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = AppFlow.follow(ActivityVideoDetail::class.java)
        val related = detail.findViewById<RecyclerView>(R.id.rcycleView_home)
        assertTrue(Host.waitFor { (related.adapter?.itemCount ?: 0) > 0 })
        assertEquals("Live session: acoustic set", detail.findViewById<TextView>(R.id.tvVideoDetailTitle).text.toString())
        assertEquals("stubvideo01", detail.findViewById<YouTubePlayerView>(R.id.youtubeView).player.videoId)

        detail.findViewById<View>(R.id.imgShare).performClick()
        val chooser = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("Live session: acoustic set : https://youtu.be/stubvideo01", shared)

        // A logged-in user's favourite shows under Favourites → Videos.
        detail.findViewById<View>(R.id.imgLike).performClick()
        assertTrue(Host.waitFor { ShadowToast.getTextOfLatestToast() == "Added to favourites" })
        val favourites = Host.launch(ActivityFavourites::class.java)
        val favList = favourites.findViewById<RecyclerView>(R.id.rvVideoList)
        assertTrue(Host.waitFor { (favList.adapter?.itemCount ?: 0) > 0 })
        assertEquals(listOf("Live session: acoustic set"), titles(list(favList), R.id.tvItemFavTitle))
    }

    @Test
    fun aRelatedVideoOpensInTurnAndAGuestIsAskedToLogIn() {
        guest()
        videoTab().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = AppFlow.follow(ActivityVideoDetail::class.java)
        val related = detail.findViewById<RecyclerView>(R.id.rcycleView_home)
        assertTrue(Host.waitFor { (related.adapter?.itemCount ?: 0) > 0 })

        detail.findViewById<View>(R.id.imgLike).performClick()
        Host.idle()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(detail.getString(R.string.login_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // Same category first: the Hindi music video follows the English one.
        list(related).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(detail.isFinishing)
        val next = AppFlow.follow(ActivityVideoDetail::class.java)
        assertTrue(Host.waitFor { next.findViewById<YouTubePlayerView>(R.id.youtubeView).player.videoId != null })
        assertEquals("stubvideo03", next.findViewById<YouTubePlayerView>(R.id.youtubeView).player.videoId)
        assertEquals("Gaana live", next.findViewById<TextView>(R.id.tvVideoDetailTitle).text.toString())
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        guest()
        val rv = videoTab()
        // Page one: three videos and a banner at position 1.
        assertEquals(4, rv.adapter!!.itemCount)
        // The last tile is cut off on this screen; scrolling it fully into view asks for page two,
        // once, though scrolling goes on while it is on its way.
        rv.scrollBy(0, 1000); rv.scrollBy(0, -1); rv.scrollBy(0, 1)
        assertTrue(Host.waitFor { rv.adapter!!.itemCount == 5 })
        Host.idle(1000)
        assertEquals(5, rv.adapter!!.itemCount)
        // Its view made again (as on a return from the back stack), the grid starts over at page one.
        val f = FragmentManager.findFragment<Fragment>(rv)
        f.parentFragmentManager.beginTransaction().detach(f).commitNow()
        f.parentFragmentManager.beginTransaction().attach(f).commitNow()
        val again = f.requireView().findViewById<RecyclerView>(R.id.rvVideoList)
        assertTrue(Host.waitFor { (again.adapter?.itemCount ?: 0) >= 4 })
    }

    @Test
    fun anEmptyLaterPageKeepsTheGrid() {
        guest()
        val rv = videoTab()
        // The videos went meanwhile (no video has category 9): page two comes back empty.
        DataConstant.home = DataConstant.home.copy(home_item = DataConstant.home.home_item.map {
            if (it.label == "videos") HomeItem(it.label, it.media_url + "/9") else it })
        rv.scrollBy(0, 1000)
        Host.idle(1000)
        assertEquals(4, rv.adapter!!.itemCount)
    }

    @Test
    fun aVideoWhoseDetailHasNoDateStillPlaysAndPauses() {
        // Here the detail answer (a photo gallery's shape) has a title and a media_url but no date.
        val gallery = DataConstant.home.home_item.first { it.label == "photo_detail" }.media_url
        DataConstant.home = DataConstant.home.copy(home_item = DataConstant.home.home_item.map {
            if (it.label == "Video_detail") HomeItem(it.label, gallery) else it })
        val detail = Host.launch(ActivityVideoDetail::class.java, Intent().putExtra("videoItemId", 201).putExtra("videoLanguage", "0"))
        val player = detail.findViewById<YouTubePlayerView>(R.id.youtubeView).player
        assertTrue(Host.waitFor { player.isPlaying })
        player.pause()
        player.play()
        assertTrue(player.isPlaying)
    }
}
