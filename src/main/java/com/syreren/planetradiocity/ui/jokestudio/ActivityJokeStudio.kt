/*
 * Shows a two-tab screen in which a view pager holds a video fragment at index 0 and a podcast
 * fragment at index 1, both built with the joke-studio language id. A filter icon opens a dialog
 * with this activity as its listener. The dialog's result comes back through onFinishEditDialog,
 * which uses the pager's current item to choose which fragment reloads and which analytics action
 * is logged. Tab selection and creation log a screen view for the tab being shown.
 */
package com.syreren.planetradiocity.ui.jokestudio

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.ViewPagerAdapter
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.fragment.MyDialogFragment
import com.syreren.planetradiocity.ui.home.ActivityPlayerQueue
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.Utils
import kotlinx.android.synthetic.main.activity_jokestudio.*

class ActivityJokeStudio : BaseActivity() , MyDialogFragment.DialogListener {
    var prefrenceHelper: PrefrenceHelper? = null
    var adapter: ViewPagerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Its fragments take constructor arguments, so none is restored from saved state; they
        // are built anew below.
        super.onCreate(null)
        setContentView(R.layout.activity_jokestudio)

        Utils.changeToOtherToolbar(this, resources.getString(R.string.jokestudio_title))
        // From here on, the thread policy lets any operation run on the main thread without
        // StrictMode flagging it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        super.initPlayer()
        viewHeader?.setVisibility(View.GONE)
        prefrenceHelper = PrefrenceHelper(this)
        tabsJokestudio?.setVisibility(View.VISIBLE)
        // With this behaviour, only the page on screen reaches the resumed state, and the other
        // page stops at started.
        adapter = ViewPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        // The order of adding sets the page indexes. The tab listener, the filter click and
        // onFinishEditDialog all treat index 0 as video and any other index as podcast.
        adapter?.addFragment(JokeStudioVideoFragment(this,"",DataConstant.jokeStudioLanguageId), "Videos ")
        adapter?.addFragment(JokeStudioPodcastFragment(this,"",DataConstant.jokeStudioLanguageId), "Podcasts")
        vpJokeStudio?.setAdapter(adapter)
        // The tabs are built from the adapter's page titles, so their labels are the strings
        // passed to addFragment.
        tabsJokestudio?.setupWithViewPager(vpJokeStudio)
        ivToolbarBG.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.jokestudio_bg_icon))

        // The listener is added after setupWithViewPager has already selected the first tab, so it
        // does not log that first selection. The log call at the end of onCreate covers it.
        tabsJokestudio?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    Utils.firebaselogScreenView(
                        this@ActivityJokeStudio,
                        DataConstant.GA_SCREEN_NAME_JOKEVIDEOSCREEN
                    )
                } else {
                    Utils.firebaselogScreenView(
                        this@ActivityJokeStudio,
                        DataConstant.GA_SCREEN_NAME_JOKEPODSCREEN
                    )
                }
            }
        })

        ivFilterIcon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
              // If the tab layout is null, the safe call yields null, which is not 0, so the
              // podcast label is chosen.
              val callFrom: String = if (tabsJokestudio?.selectedTabPosition == 0) {
                    "JOKESTUDIO VIDEO"
                } else {
                    "JOKESTUDIO PODCAST"
                }
                // The activity is passed as the DialogListener, so the dialog's choice arrives in
                // onFinishEditDialog.
                val dlg = MyDialogFragment(null, callFrom, this@ActivityJokeStudio)
                dlg.show(supportFragmentManager,"dialog")
            }
        })

        playerView.setOnClickListener(object : View.OnClickListener{ override fun onClick(p0: View?) {
            val intent = Intent(this@ActivityJokeStudio, ActivityPlayerQueue::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation)
        }
        })
        ivBackHome.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        // The saved language ids for both tabs are cleared to empty strings each time the screen
        // is created, so the tabs start without an earlier filter.
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID_VIDEOS, "")
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID_PODCAST, "")

        Utils.firebaselogScreenView(this, DataConstant.GA_SCREEN_NAME_JOKEVIDEOSCREEN)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // The langId is forwarded to the page that is on screen. For example, with the podcast tab
    // showing, currentItem is 1, so the podcast fragment reloads and the podcast action is logged.
    override fun onFinishEditDialog(langId: String, catId: Int) {
        val eventname: String?

        val currentFragment: Fragment? = if (null!=adapter) {
            adapter!!.getItem(vpJokeStudio.currentItem)
        }else { null }

        if (vpJokeStudio.currentItem == 0) {
            (currentFragment as JokeStudioVideoFragment).loadFilterData(langId)
            eventname = DataConstant.GA_VALUE_EVENT_ACTION_VIDEO
        } else {
            (currentFragment as JokeStudioPodcastFragment).loadFilterData(langId)

            eventname = DataConstant.GA_VALUE_EVENT_ACTION_PODCAST
        }
        // The event action and the final argument both carry the tab-specific action name chosen
        // above.
        Utils.firebaselogFlilterEvent(this,DataConstant.GA_VAlUE_EVENTCATEGORY_FILTER,
            DataConstant.GA_SCREEN_NAME_CATEGORY_DETAILS,eventname,DataConstant.GA_VAlUE_EVENTLABEL_LANG,DataConstant.GA_KEY_EVENTNAME_FILTER_CLICK,eventname)
    }
}
