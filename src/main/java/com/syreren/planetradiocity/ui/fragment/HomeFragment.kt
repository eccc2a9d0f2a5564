/*
 * Shows the list passed to newInstance in a vertical RecyclerView and moves the dashboard's
 * background image as that list scrolls. onCreateView builds the adapter, layout manager and item
 * spacing, logs the home screen view and adds a scroll listener. While the first adapter item is
 * attached, the listener sets the background's translationY to that item's top, so the image
 * follows it.
 */
package com.syreren.planetradiocity.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.HomePageAdapter
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ListPaddingDecoration
import com.syreren.planetradiocity.utilities.Utils

import kotlinx.android.synthetic.main.fragment_home_page.view.*

class HomeFragment : Fragment() {

    // Filled only by newInstance; a fragment created any other way shows an empty list.
    var mHome_arraylist: ArrayList<Any> = ArrayList()


    companion object {
        fun newInstance(home_arraylist: ArrayList<Any>): HomeFragment {
            val fragment = HomeFragment()
            fragment.mHome_arraylist = home_arraylist
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }



    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home_page, container,false)
        // The activity is cast to AppCompatActivity, so the host must be one.
        val homePageAdapter = HomePageAdapter(activity  as AppCompatActivity, mHome_arraylist)
        view.rvHomePage.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        view.rvHomePage.isNestedScrollingEnabled=false
        view.rvHomePage.addItemDecoration(ListPaddingDecoration(40))
        view.rvHomePage.adapter = homePageAdapter
        Utils.firebaselogScreenView(activity!!, DataConstant.GA_SCREEN_NAME_HOME)
        view.rvHomePage.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Check if first item
                val firstItemView: View? = recyclerView.getChildAt(0)
                firstItemView?.let {
                    if (recyclerView.getChildAdapterPosition(firstItemView) == 0) {
                        var background_aspect_ration: Float = 1.0f
                        // With a divisor of 1.0f the ratio equals the top offset: a first item
                        // whose top is at -150 px moves the background up by 150 px.
                        var ratio: Float = firstItemView.top.toFloat() / background_aspect_ration
                        // move the dashboard background along with the first item
                        val imageView = (activity!! as ActivityDashboard).findViewById<ImageView>(R.id.ivBgHome)
                        imageView.translationY=ratio

                    }
                }

            }

        })
        // The layout was inflated with attachToRoot false, so its root view is the inflated layout
        // itself.
        return view.rootView
    }
}
