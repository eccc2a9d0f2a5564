/*
 * Robolectric tests that drive the radio features through the app's own screens, each starting
 * from a fresh Dashboard built by RadioFlow.dashboard as a guest or a logged-in user. A station
 * tap goes through RadioBlankActivity, whose result RadioFlow.play hands back to the Dashboard.
 * Outcomes are read from the Player object's live data, the mini player's views and the playlist
 * saved in preferences. Other tests cover page-by-page loading of the station list, the row
 * popup's favourite action for users and guests, and a notification that opens
 * ActivityRadioDetail.
 */
package com.syreren.planetradiocity.ui.radio

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.HomeItem
import com.syreren.planetradiocity.data.model.Radio
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.playerui.Player
import com.syreren.planetradiocity.ui.favourites.ActivityFavourites
import com.syreren.planetradiocity.ui.notiifcation.listing.ActivityNotificationFeed
import com.syreren.planetradiocity.ui.radio.RadioFlow.dashboard
import com.syreren.planetradiocity.ui.radio.RadioFlow.play
import com.syreren.planetradiocity.ui.radio.RadioFlow.popupItem
import com.syreren.planetradiocity.ui.radio.RadioFlow.radioTab
import com.syreren.planetradiocity.ui.radio.RadioFlow.texts
import com.syreren.planetradiocity.ui.radio.RadioFlow.title
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class RadioJobTest {

    /**
     * Reads the state from the Player object's live data, not from the views, so the check is on
     * the player itself; the result of Host.waitFor is what each caller asserts.
     */
    private fun playing() = Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY }

    @Test
    fun aStationPlaysInTheMiniPlayerAndNextPreviousWrap() {
        val dash = dashboard(user = false)
        val rv = radioTab(dash)
        // Row 0 is the first station on page one.
        play(dash, rv, 0)
        assertTrue(playing())
        // title reads the Dashboard's songTtile view, the mini player's track name.
        assertEquals("City Beats", title(dash))
        assertEquals(View.VISIBLE, dash.findViewById<View>(R.id.playerView).visibility)
        // While playing, the pause button shows and the play button is gone; the two swap on each
        // state change, as checked again after pause below.
        assertEquals(View.VISIBLE, dash.findViewById<View>(R.id.pauseImage).visibility)
        assertEquals(View.GONE, dash.findViewById<View>(R.id.playImage).visibility)
        assertNotNull(dash.findViewById<ImageView>(R.id.radioIcon).drawable)
        play(dash, rv, 2) // row 1 is the ad below the first station
        // Both conditions are needed: the title alone would not show that the second tap left the
        // player playing.
        assertTrue(Host.waitFor { title(dash) == "Laugh Line" } && playing())
        // Both stations are kept, in play order, as the saved playlist.
        val saved: List<IPlayer.Track> = Gson().fromJson(PrefrenceHelper(Host.app).getPreferencesString(DataConstant.KEY_PLAYLISTS),
            object : TypeToken<ArrayList<IPlayer.Track>>() {}.type)
        // The JSON under KEY_PLAYLISTS parses as a list of IPlayer.Track, and its order is the
        // order of the taps: first station first.
        assertEquals(listOf("City Beats", "Laugh Line"), saved.map { it.title })
        // Next from the last station wraps to the first; previous from the first wraps to the last.
        dash.findViewById<View>(R.id.playerNext).performClick()
        // With two tracks queued, next from index 1 goes back to index 0.
        assertTrue(Host.waitFor { title(dash) == "City Beats" })
        dash.findViewById<View>(R.id.playPrevious).performClick()
        assertTrue(Host.waitFor { title(dash) == "Laugh Line" })
        // Pause, then play again: the state must pass through PAUSE, and the play button must
        // show, before playback resumes.
        dash.findViewById<View>(R.id.pauseImage).performClick()
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PAUSE })
        assertEquals(View.VISIBLE, dash.findViewById<View>(R.id.playImage).visibility)
        dash.findViewById<View>(R.id.playImage).performClick()
        assertTrue(playing())
        // A station without an image is queued without art, and the play screen closes.
        val bare = Radio(599, "Bare FM", "", "", "", "", DataConstant.home.base_url + "media/audio/599.mp3", "", "", "")
        // Started directly rather than through a row tap, so no Dashboard receives its result and
        // only the saved playlist is checked.
        val blank = Host.launch(RadioBlankActivity::class.java, Intent().putExtra("rdValue", bare))
        assertTrue(Host.waitFor { blank.isFinishing })
        // A substring check: it only needs the title to appear somewhere in the saved JSON, not at
        // a given position.
        assertTrue("Bare FM" in PrefrenceHelper(Host.app).getPreferencesString(DataConstant.KEY_PLAYLISTS)!!)
    }

    @Test
    @Config(qualifiers = "land")
    fun sidewaysPageTwoComesOnceAndAnEmptyLaterPageKeepsTheStations() {
        val dash = dashboard(user = false)
        var rv = radioTab(dash)
        // Held sideways, page one (three stations and an ad) runs past the screen: page two waits for a scroll.
        Host.idle(500)
        // 4 is three stations plus one ad, so no second page has been asked for yet.
        assertEquals(4, rv.adapter!!.itemCount)
        // Scrolling on while page two is on its way asks for it once.
        rv.scrollBy(0, 2000); rv.scrollBy(0, -1); rv.scrollBy(0, 1)
        Host.idle(1000)
        assertEquals(5, rv.adapter!!.itemCount)
        // The stations went meanwhile (no station has category 9): the empty page two keeps page one.
        RadioFlow.tab(dash, R.id.menu_home)
        rv = radioTab(dash)
        Host.idle(500)
        // Rewrites the radio_station URL in the shared DataConstant.home so later page requests
        // ask for category 9; the change holds for the rest of this test.
        DataConstant.home = DataConstant.home.copy(home_item = DataConstant.home.home_item.map {
            if (it.label == "radio_station") HomeItem(it.label, it.media_url + "/9") else it })
        rv.scrollBy(0, 2000)
        Host.idle(1000)
        // The count stays at 4 and tvNoData stays hidden: an empty later page neither clears the
        // list nor marks it empty.
        assertEquals(4, rv.adapter!!.itemCount)
        assertEquals(View.GONE, (rv.parent as View).findViewById<View>(R.id.tvNoData).visibility)
    }

    @Test
    fun stationsLoadPageByPageUntilTheBackendHasNoMore() {
        val rv = radioTab(dashboard(user = false))
        // Page one (three stations and an ad) fits the screen, so reaching its end asks for page two.
        assertTrue(Host.waitFor { rv.adapter!!.itemCount == 5 })
        // Position 4 is page two's one station, after the three stations and the ad of page one.
        assertEquals("Retro Raag", rv.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<TextView>(R.id.tvSongTitlte).text)
        rv.scrollBy(0, 2000)
        Host.idle(1000)
        assertEquals(5, rv.adapter!!.itemCount)
        // The scroll past the end asks once more; with nothing left the count stays at 5 and the
        // last_item toast is shown instead.
        assertEquals(Host.app.getString(R.string.last_item), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun popupAddsTheStationToTheUsersFavouriteRadios() {
        val dash = dashboard(user = true)
        val rv = radioTab(dash)
        // Row 3 is the third station, since row 1 is the ad.
        rv.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.imgSubmenu).performClick()
        popupItem("Add to favourites")
        assertTrue(Host.waitFor { ShadowToast.getTextOfLatestToast() == "Added to favourites" })
        dash.findViewById<View>(R.id.imgMenuToggle).performClick()
        RadioFlow.tapRow(dash.findViewById(R.id.rvDrawerlist), "Favourites")
        val favourites = AppFlow.follow(ActivityFavourites::class.java)
        // Tab 2 of the Favourites screen is the one holding rvRadioList, checked below.
        favourites.findViewById<TabLayout>(R.id.tabsFavourites).getTabAt(2)!!.select()
        Host.idle()
        val list = favourites.findViewById<RecyclerView>(R.id.rvRadioList)
        assertTrue(Host.waitFor { "Desi Dhun" in texts(list) })
    }

    @Test
    fun popupFavouriteWithoutAUserShowsTheLoginAlert() {
        val rv = radioTab(dashboard(user = false))
        // A guest taps the first station's popup; no user means no favourite can be saved.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgSubmenu).performClick()
        popupItem("Add to favourites")
        // The cast fails the test if the latest dialog is not an androidx AlertDialog.
        val alert = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(alert.isShowing)
        assertEquals(Host.app.getString(R.string.login_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun aRadioNotificationOpensTheStationDetailWhichPlaysIt() {
        val dash = dashboard(user = false)
        dash.findViewById<View>(R.id.ivNotifyIcon).performClick()
        val feed = AppFlow.follow(ActivityNotificationFeed::class.java)
        val rv = feed.findViewById<RecyclerView>(R.id.rvNotificationFeeds)
        // The result is not asserted here; tapRow fails with an AssertionError if no row shows the
        // title.
        Host.waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        RadioFlow.tapRow(rv, "Desi Dhun")
        val detail = AppFlow.follow(ActivityRadioDetail::class.java)
        // The detail screen starts playback by itself, without any tap on it.
        assertTrue(playing())
        assertEquals("Desi Dhun", Player.liveDataPlayNow.value?.title)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ivPause_radiodetails).visibility)
        detail.findViewById<View>(R.id.ivPause_radiodetails).performClick()
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PAUSE })
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ivPlay_radiodetails).visibility)
        // A station the server no longer has: the loader still goes away.
        val gone = Host.launch(ActivityRadioDetail::class.java, Intent().putExtra("rdValue", "999"))
        assertTrue(Host.waitFor { gone.findViewById<View>(R.id.progressHome).visibility == View.GONE })
    }
}
