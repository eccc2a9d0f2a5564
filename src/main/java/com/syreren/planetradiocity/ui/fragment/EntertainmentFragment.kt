/*
 * Hosts a two-page pager, photos at index 0 and articles at index 1, linked to a tab strip, and
 * shows the activity's filter icon only on the articles page. newInstance sets listingType before
 * any view exists, and onCreateView reads it to pick the starting page. onActivityCreated then
 * clears the stored current language and category ids, logs a screen view and attaches the tab
 * listener, which logs and toggles the icon on each later switch. getCallbackofFilter, when the
 * articles tab is current, records the filter values and swaps in a new adapter whose article page
 * is filtered. When the articles tab is next reported as selected with those values set, a filter
 * event is logged and the values are cleared.
 */
package com.syreren.planetradiocity.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.ViewPagerAdapter
import com.syreren.planetradiocity.ui.entertainment.ArticleListFragment
import com.syreren.planetradiocity.ui.entertainment.PhotoListFragment
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.Utils

import kotlinx.android.synthetic.main.fragment_entertainment.view.*

class EntertainmentFragment : Fragment() {
    // Set only through newInstance. The entertainment-photo key opens page 0, any other non-empty
    // value opens page 1, and null or empty leaves the pager on its default page.
    var listingType: String? = null
    var prefrenceHelper: PrefrenceHelper?=null
    // Language and category from the filter callback, where both empty means no filter is active;
    // getCallbackofFilter sets them and the articles branch of the tab listener clears them.
    var strSavedLang: String = ""
    var strSavedCat: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_entertainment,container,false)

        //default-disable filter icon
        val filterIcon = activity!!.findViewById(R.id.ivFilterIcon) as AppCompatImageView
        filterIcon.visibility=View.GONE

        // Page order matters, since selectPage, the tab listener and getCallbackofFilter all treat
        // index 1 as articles.
        val mViewpagerAdapter = ViewPagerAdapter(childFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        mViewpagerAdapter.addFragment(PhotoListFragment(activity!! as AppCompatActivity), "Photos")
        // An empty type and language with category 0 give the unfiltered article list;
        // getCallbackofFilter passes "filter" with real values instead.
        mViewpagerAdapter.addFragment(ArticleListFragment(activity!! as AppCompatActivity,"","",0), "Articles")
        view?.vpEntertainment?.adapter=mViewpagerAdapter
        view?.tabsEntertainment?.setupWithViewPager(view.vpEntertainment)

        listingType?.let {
            if (it.isNotEmpty()) {
                // Reached only when the value is non-empty; for example, the photo key selects
                // index 0 and any other string selects index 1.
                if (listingType.equals(DataConstant.KEY_ENTERTAINMENTPHOTO))
                    selectPage(view, 0)
                else {
                    selectPage(view, 1)
                    // The tab listener is added later, so Articles shows its filter icon here.
                    filterIcon.visibility = View.VISIBLE
                }
            }
        }


        return view

    }

    fun selectPage(view:View, pageIndex: Int) {
        // Both the tab indicator and the pager are moved so the strip and the shown page agree on
        // the same index.
        view.tabsEntertainment?.setScrollPosition(pageIndex, 0f, true)
        view.vpEntertainment?.currentItem = pageIndex
    }



    companion object {
        /**
         * listingType is stored only in the field, not in an arguments Bundle.
         */
        fun newInstance(listingType: String): EntertainmentFragment {
            val fragment = EntertainmentFragment()
            fragment.listingType = listingType
            return fragment
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built here because it needs the activity; empty current language and category ids are
        // stored each time this runs.
        prefrenceHelper= PrefrenceHelper(activity!!)
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID, "")
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_CURRENT_CATEGORYID , "")
        // Both values empty means no filter is applied, so a plain view of the tab shown is logged.
        if(strSavedLang=="" && strSavedCat=="")
            Utils.firebaselogScreenView(activity!!, if (view?.tabsEntertainment?.selectedTabPosition == 1) DataConstant.GA_SCREEN_NAME_ARTICLELIST else DataConstant.GA_SCREEN_NAME_PHOTOLIST)


        // Registered after onCreateView has already chosen the starting page, so that first
        // selection produces no callback here, only later switches do.
        view?.tabsEntertainment?.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {

                if(tab.position==0) {
                    if(strSavedCat=="" && strSavedLang=="")
                        Utils.firebaselogScreenView(activity!!, DataConstant.GA_SCREEN_NAME_PHOTOLIST)

                    //disable filter icon on photo listing screen
                    val filterIcon = activity!!.findViewById(R.id.ivFilterIcon) as AppCompatImageView
                    filterIcon.visibility=View.GONE
                }
                else {


                    // Empty saved values log a plain article view. Otherwise the view is logged as
                    // the filter-click name joined to the article screen name, and the values are
                    // cleared so the next switch logs plainly again.
                    if(strSavedCat=="" && strSavedLang=="")
                        Utils.firebaselogScreenView(activity!!, DataConstant.GA_SCREEN_NAME_ARTICLELIST)
                    else {
                        Utils.firebaselogScreenView(activity!!, DataConstant.GA_KEY_EVENTNAME_FILTER_CLICK+":"+DataConstant.GA_SCREEN_NAME_ARTICLELIST)
                        strSavedCat = ""
                        strSavedLang  = ""
                    }
                    val filterIcon = activity!!.findViewById(R.id.ivFilterIcon) as AppCompatImageView
                    filterIcon.visibility=View.VISIBLE
                }
            }

        })
    }

    // Does nothing unless the articles tab is current. It builds a whole new adapter with a fresh
    // photo page and a filtered article page, reattaches the tabs and returns to index 1. For
    // example, langId "2" and catId 5 store "5" and "2" and load the article list with those
    // values.
    fun getCallbackofFilter(langId: String, catId: Int) {
        view?.tabsEntertainment?.let {
            if(it.selectedTabPosition==1) {
                strSavedCat = catId.toString()
                strSavedLang = langId
                val mViewpagerAdapter = ViewPagerAdapter(childFragmentManager,
                        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
                mViewpagerAdapter.addFragment(PhotoListFragment(activity!! as AppCompatActivity), "Photos")
                mViewpagerAdapter.addFragment(ArticleListFragment(activity!! as AppCompatActivity,"filter", langId, catId), "Articles")
                view?.vpEntertainment?.adapter = mViewpagerAdapter
                it.setupWithViewPager(view?.vpEntertainment)
                (view?.vpEntertainment)?.currentItem = 1
            }
        }

    }
}
