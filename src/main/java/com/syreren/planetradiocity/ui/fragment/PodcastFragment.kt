/*
 * Hosts a two-page pager whose first page lists podcasts through PodcastListFragment and can be
 * rebuilt with a language and category filter, and whose second page shows FunKAListFragment.
 * onViewCreated resets the stored language and category ids, builds the pager, picks the opening
 * page from listingType and attaches a tab listener that logs screen views. getCallbackofFilter
 * swaps in a new adapter with a filtered first page and records the filter in strSavedLang and
 * strSavedCat. The listener reads those fields and clears them on the next first-tab selection.
 */
package com.syreren.planetradiocity.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.ViewPagerAdapter
import com.syreren.planetradiocity.ui.podcast.FunKAListFragment
import com.syreren.planetradiocity.ui.podcast.PodcastListFragment
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.Utils

class PodcastFragment : Fragment() {

    /**
     * Equal to DataConstant.KEY_OTHERPODCAST opens page 0, any other non-empty value opens page 1,
     * and null or empty keeps the pager's default page.
     */
    var listingType:String? = null
    var prefrenceHelper: PrefrenceHelper? = null
    /**
     * strSavedLang and strSavedCat both empty means no filter is recorded; getCallbackofFilter
     * fills them and the tab-0 branch of the listener clears them.
     */
    var strSavedLang: String = ""
    var strSavedCat: String = ""

    companion object {
        /**
         * listingType is kept only in a field, not in the fragment's arguments.
         */
        fun newInstance(listingType:String):PodcastFragment {
            val fragment = PodcastFragment()
            fragment.listingType = listingType
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_podast, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Both stored current ids are reset to empty every time this view is created.
        prefrenceHelper = PrefrenceHelper(activity!!)
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID,"")
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_CURRENT_CATEGORYID,"")

        view.findViewById<TabLayout>(R.id.tabs)?.visibility = View.VISIBLE

        val layout : RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // setMargins takes pixels, so the top offset of the activity's background image does not
        // scale with screen density.
        layout.setMargins(0,-80,0,0)
        activity?.apply {
            findViewById<ImageView>(R.id.ivBgHome)?.layoutParams = layout
        }

        // With this behavior only the visible page is resumed. Pages are added in a fixed order,
        // podcasts at index 0 and FunKA at index 1, which selectPage, the tab listener and
        // getCallbackofFilter all rely on.
        var adapter = ViewPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        //Podcast
        adapter?.addFragment(
            PodcastListFragment(activity!! as AppCompatActivity,"","",0),
            activity?.resources?.getString(R.string.syreren_on_air) ?: ""
        )

        //FunKA
        adapter?.addFragment(
            FunKAListFragment(activity!! as AppCompatActivity,"","",0),
            activity?.resources?.getString(R.string.fun_ka_antennna) ?: ""
        )

        view?.findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
        view?.findViewById<TabLayout>(R.id.tabs)
            ?.setupWithViewPager(view.findViewById(R.id.viewPager))

        // For example, "abc" opens page 1, while a null or empty listingType calls selectPage not
        // at all.
        if(listingType != null && listingType?.isNotEmpty()!!) {
            if(listingType.equals(DataConstant.KEY_OTHERPODCAST)){
                selectPage(view,0)
            }else{
                selectPage(view,1)
            }
        }

        //Firebase analytics
        if(strSavedLang.equals("") && strSavedCat.equals(""))
            // This always logs the podcast screen name, even when page 1 was opened above.
            Utils.firebaselogScreenView(activity!!, DataConstant.GA_SCREEN_NAME_OTHPODCASTSCREEN)

        // selectPage ran before this listener is attached, so the opening page selection triggers
        // none of its logging.
        view?.findViewById<TabLayout>(R.id.tabs)
            ?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    if(tab.position == 0){

                        // The activity's filter icon is shown only while tab 0 is selected and
                        // hidden on tab 1.
                        activity!!.findViewById<AppCompatImageView>(R.id.ivFilterIcon).visibility = View.VISIBLE

                        //Firebase analytics
                        if(strSavedLang.equals("") && strSavedCat.equals("")) {
                            Utils.firebaselogScreenView(
                                activity!!,
                                DataConstant.GA_SCREEN_NAME_OTHPODCASTSCREEN
                            )
                        }else{
                            // When a filter was recorded, this logs a filter-click name joined to
                            // the screen name with ":" and then clears both fields. Later tab-0
                            // selections therefore log the plain screen name.
                            Utils.firebaselogScreenView(activity!!, DataConstant.GA_KEY_EVENTNAME_FILTER_CLICK +
                                    ":" + DataConstant.GA_SCREEN_NAME_OTHPODCASTSCREEN)
                            strSavedCat = ""
                            strSavedLang = ""
                        }

                    }else{

                        //Firebase analytics
                        if(strSavedLang.equals("") && strSavedCat.equals("")) {
                            // Tab 1 logs only when no filter is recorded and leaves the recorded
                            // filter in place.
                            Utils.firebaselogScreenView(
                                activity!!,
                                DataConstant.GA_SCREEN_NAME_FUNPODCASTSCREEN
                            )
                        }
                        activity!!.findViewById<AppCompatImageView>(R.id.ivFilterIcon).visibility = View.GONE
                    }
                }
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

    }

    fun selectPage(view:View,pageIndex:Int){
        // The tab indicator is moved separately from the pager's current item.
        view?.findViewById<TabLayout>(R.id.tabs)?.setScrollPosition(pageIndex,0f,true)
        view?.findViewById<ViewPager>(R.id.viewPager)?.currentItem = pageIndex
    }

    /**
     * Acts only when the view exists and tab 0 is selected, otherwise the filter is dropped. It
     * builds a new adapter instead of updating the existing page, so the FunKA page is recreated
     * unfiltered too. A catId of 5 is stored as "5".
     */
    fun getCallbackofFilter(langId: String, catId: Int){
        if(view != null && view?.findViewById<TabLayout>(R.id.tabs) != null
            && view?.findViewById<TabLayout>(R.id.tabs)?.selectedTabPosition == 0){
            strSavedCat = catId.toString()
            strSavedLang = langId
            var adapter = ViewPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

            //Podcast
            adapter?.addFragment(
                PodcastListFragment(activity!! as AppCompatActivity,"filter",langId,catId),
                activity?.resources?.getString(R.string.syreren_on_air) ?: ""
            )

            //FunKA
            adapter?.addFragment(
                FunKAListFragment(activity!! as AppCompatActivity,"","",0),
                activity?.resources?.getString(R.string.fun_ka_antennna) ?: ""
            )

            view?.findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
            // Linking again rebuilds the tabs from the new adapter's titles, and the next line
            // shows the filtered first page.
            view?.findViewById<TabLayout>(R.id.tabs)?.setupWithViewPager(view?.findViewById(R.id.viewPager))
            view?.findViewById<ViewPager>(R.id.viewPager)?.currentItem = 0
        }
    }

}
