/*
 * Shows the user's favourites as three tabbed pages (videos, podcasts, radios) in a view pager,
 * with a player bar that opens the play queue. `onCreate` sets the layout, builds the pages
 * through `setupViewpager`, runs `initPlayer`, then wires the player bar and a tab listener that
 * logs an analytics screen view and a click event for each selected page. The `player` from the
 * base activity is handed to the radio page. When a started screen returns result code 1001,
 * `onActivityResult` moves that same player to the returned position.
 */
package com.syreren.planetradiocity.ui.favourites

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.google.android.material.tabs.TabLayout
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.ViewPagerAdapter
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.home.ActivityPlayerQueue
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.Utils
import kotlinx.android.synthetic.main.activity_favourites.*

class ActivityFavourites : BaseActivity() {

    // Holds the three favourite pages and is null until `setupViewpager` runs.
    var adapter: ViewPagerAdapter? = null
    var switchP: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Its fragments take constructor arguments, so none is restored from saved state; they
        // are built anew below.
        super.onCreate(null)
        // The synthetic view references used below resolve against this layout, so it must be set
        // before `setupViewpager` and the listeners touch any view.
        setContentView(R.layout.activity_favourites)
        setupViewpager()
        initPlayer()
        // Tapping the player bar opens the queue screen, which slides up while this screen stays
        // still underneath.
        playerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ActivityFavourites, ActivityPlayerQueue::class.java))
                overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation)
            }
        })
        // Tab positions follow the order in which `setupViewpager` adds the pages, so 0 is videos,
        // 1 is podcasts and any other position is treated as radio.
        tabsFavourites?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        Utils.firebaselogScreenView(
                                this@ActivityFavourites,
                                DataConstant.GA_SCREEN_NAME_FAVSCREEN_VIDEO
                        )
                        Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(
                                this@ActivityFavourites,
                                DataConstant.GA_VALUE_EVENTCATEGORY_FAVOURITESCLICK,
                                DataConstant.GA_SCREEN_NAME_FAVSCREEN,
                                DataConstant.GA_VALUE_EVENT_ACTION_VIDEO,
                                DataConstant.GA_KEY_EVENTNAME_FAVOURITES_CLICK,
                                DataConstant.GA_SCREEN_NAME_FAVSCREEN
                        )
                    }

                    1 -> {
                        Utils.firebaselogScreenView(
                                this@ActivityFavourites,
                                DataConstant.GA_SCREEN_NAME_FAVSCREEN_PODCAST_OTHER
                        )
                        Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(
                                this@ActivityFavourites,
                                DataConstant.GA_VALUE_EVENTCATEGORY_FAVOURITESCLICK,
                                DataConstant.GA_SCREEN_NAME_FAVSCREEN,
                                DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_OTHERS,
                                DataConstant.GA_KEY_EVENTNAME_FAVOURITES_CLICK,
                                DataConstant.GA_SCREEN_NAME_FAVSCREEN
                        )
                    }
                    else -> {
                        Utils.firebaselogScreenView(
                                this@ActivityFavourites,
                                DataConstant.GA_SCREEN_NAME_FAVSCREEN_RADIO
                        )
                        Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(
                                this@ActivityFavourites,
                                DataConstant.GA_VALUE_EVENTCATEGORY_FAVOURITESCLICK,
                                DataConstant.GA_SCREEN_NAME_FAVSCREEN,
                                DataConstant.GA_VAlUE_EVENT_ACTION_RADIO,
                                DataConstant.GA_KEY_EVENTNAME_FAVOURITES_CLICK,
                                DataConstant.GA_SCREEN_NAME_FAVSCREEN
                        )
                    }
                }
            }
        })

        // The first tab is already selected when the listener is attached, so no callback reports
        // it; this logs the video screen view for the page shown at start.
        Utils.firebaselogScreenView(this@ActivityFavourites, DataConstant.GA_SCREEN_NAME_FAVSCREEN_VIDEO)

    }

    fun setupViewpager() {
        // The pages must be added in this order because the tab listener in `onCreate` maps
        // positions 0, 1 and 2 to videos, podcasts and radios.
        adapter = ViewPagerAdapter(supportFragmentManager, 3)
        adapter!!.addFragment(
                FavouriteVideoFragment(),
                "Videos"
        )
        adapter!!.addFragment(FavouritePodcastFragment(), "Podcast")
        // The radio page gets the activity's `player`, so its actions act on the same player the
        // bar and `onActivityResult` use.
        adapter!!.addFragment(FavouritesRadioFragment(player), "Radios")
        vpFavourites?.adapter = adapter
        // The tabs take their titles and their count from the adapter, so they must be set up
        // after `vpFavourites` has its adapter.
        tabsFavourites?.setupWithViewPager(vpFavourites)
        ivBack.setOnClickListener {
            onBackPressed()
        }
        // With only three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild their views.
        vpFavourites?.offscreenPageLimit = 3
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Switches the player to the position returned by the started screen
        if (resultCode == 1001) {
            if (data != null && data.extras != null) {
                val position: Int
                // `getInt` returns 0 when "pos" is absent, so a result without that extra sends
                // the player to position 0.
                if (TextUtils.isEmpty(data.extras?.getInt("pos").toString())) {
                    position = 0
                } else {
                    position = data.extras?.getInt("pos")!!
                }
                player.switch(position)
            }
        }
    }
}
