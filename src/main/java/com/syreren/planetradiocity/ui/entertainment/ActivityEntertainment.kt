/*
 * Builds a two-tab screen whose ViewPager holds a photo list and an article list, linked to the
 * TabLayout. onCreate calls initPlayer first, then sets the title, tabs, back button and a
 * screen-view log.
 */
package com.syreren.planetradiocity.ui.entertainment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.ViewPagerAdapter
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.Utils

class ActivityEntertainment : BaseActivity() {

    private var isLoading: Boolean = false
    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    private val visibleThreshold =3
    private var pageNumber: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        // Its fragments take constructor arguments, so none is restored from saved state; they
        // are built anew below.
        super.onCreate(null)
        setContentView(R.layout.activity_tab_listing)

        initPlayer()
        findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvScreenTitle).text = resources.getString(R.string.entertainmnet_title)

        // With this behavior only the selected page reaches the resumed state, and pages off
        // screen are capped at started.
        val adapter = ViewPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        adapter.addFragment(
            PhotoListFragment(
                this
            ), "Phtoto"
        )
        // Tabs follow the order of addFragment calls, and their titles come from the second
        // argument.
        adapter.addFragment(
            ArticleListFragment(
                this,
                "filter",
                "",
                0
            ), "Artical"
        )
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // This must come after the adapter is set, because setupWithViewPager builds the tabs from
        // the adapter's page titles.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        // The screen view is logged each time onCreate runs, including when the activity is
        // created again.
        Utils.firebaselogScreenView(
            this,
            DataConstant.GA_SCREEN_NAME_ENTERTAINMENTSCREEN
        )
    }




}
