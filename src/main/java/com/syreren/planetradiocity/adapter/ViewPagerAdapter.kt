package com.syreren.planetradiocity.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages for a ViewPager with tabs. Fragments and their tab titles are shown in the order
 * addFragment is called. The manager must not be null.
 */
class ViewPagerAdapter(manager: FragmentManager?, behavior: Int) :
    FragmentPagerAdapter(manager!!, behavior) {

    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    // Each fragment gets its own id (FragmentPagerAdapter's tag), so a new adapter's fragments replace the old ones.
    override fun getItemId(position: Int): Long = mFragmentList[position].hashCode().toLong()

    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mFragmentTitleList[position]
    }
}
