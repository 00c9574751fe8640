package com.dravezo.tahadiy.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dravezo.tahadiy.Encapsulation.FragmentsViewPager

/**
 * Only the current page is resumed: the offline pages each claim the shared start button in
 * onResume.
 */
class PagerAdapter(private val list: ArrayList<FragmentsViewPager>, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = list[position].fragment

    override fun getCount(): Int = list.size

    override fun getPageTitle(position: Int): CharSequence = list[position].title
}
