/*
 * Shows favourite podcasts as two nested tabbed lists, one for category "Others" and one for
 * "FunKAAntena", and logs an analytics screen view and click event whenever a tab is selected.
 * `onCreateView` only inflates the layout. `onViewCreated` builds the adapter on the child
 * fragment manager, fills it and links the tabs to `vp_favourite`. Each list is given the host
 * activity, and every step that needs the activity throws `NullPointerException` when the fragment
 * has none.
 */
package com.syreren.planetradiocity.ui.favourites

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.ViewPagerAdapter
import com.syreren.planetradiocity.ui.podcast.FavouritePodcastListFragment
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.Utils
import kotlinx.android.synthetic.main.fragment_podast_favourite.*

class FavouritePodcastFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Passes false for attaching because the fragment manager adds the returned view to
        // `container` itself.
        return inflater.inflate(R.layout.fragment_podast_favourite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tabs_favourite?.visibility = View.VISIBLE

        // The list fragments go through this fragment's own fragment manager, so they go with it.
        val adapter = ViewPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // Fails with an explicit exception before the cast below when the fragment is not attached
        // to an activity.
        activity ?: throw NullPointerException()
        // The first page lists category "Others" under the `syreren_on_air` title, and an empty
        // title is used if the activity's resources cannot be reached.
        adapter.addFragment(
                FavouritePodcastListFragment(activity as AppCompatActivity, "Others", "", 0),
                activity?.resources?.getString(R.string.syreren_on_air) ?: ""
        );
        activity ?: throw NullPointerException()
        // The second page lists category "FunKAAntena", so tab position 1 maps to it in the
        // listener below.
        adapter.addFragment(
                FavouritePodcastListFragment(activity as AppCompatActivity, "FunKAAntena", "", 0),
                activity?.resources?.getString(R.string.fun_ka_antennna) ?: ""
        );
        vp_favourite?.adapter = adapter
        // The tabs read their titles from the adapter, so this must follow the adapter assignment
        // above.
        tabs_favourite?.setupWithViewPager(vp_favourite)
        // The "Others" tab is selected when the listener is added, so its first display is not
        // logged here.
        tabs_favourite?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 logs the "Others" screen and event, and any other position logs the
                // FunKAAntena ones.
                if (tab.position == 0) {
                    activity ?: throw NullPointerException()
                    Utils.firebaselogScreenView(
                            activity as Activity,
                            DataConstant.GA_SCREEN_NAME_FAVSCREEN_PODCAST_OTHER
                    )
                    activity ?: throw NullPointerException()
                    Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(
                            activity as Activity,
                            DataConstant.GA_VALUE_EVENTCATEGORY_FAVOURITESCLICK,
                            DataConstant.GA_SCREEN_NAME_FAVSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_OTHERS,
                            DataConstant.GA_KEY_EVENTNAME_FAVOURITES_CLICK,
                            DataConstant.GA_SCREEN_NAME_FAVSCREEN
                    )

                } else {
                    activity ?: throw NullPointerException()
                    Utils.firebaselogScreenView(
                            activity as Activity,
                            DataConstant.GA_SCREEN_NAME_FAVSCREEN_PODCAST_FUN
                    )
                    activity ?: throw NullPointerException()
                    Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(
                            activity as Activity,
                            DataConstant.GA_VALUE_EVENTCATEGORY_FAVOURITESCLICK,
                            DataConstant.GA_SCREEN_NAME_FAVSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_FUNKAANTENA,
                            DataConstant.GA_KEY_EVENTNAME_FAVOURITES_CLICK,
                            DataConstant.GA_SCREEN_NAME_FAVSCREEN
                    )
                }
            }
        })
    }

}
