/*
 * Supplies a ViewPager with the pages in the given BaseFragment list, returning the fragment at
 * each position and using the list's size as the page count.
 */
package com.ralralor.warehouse.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.ralralor.warehouse.base.BaseFragment

class ViewPagerAdapter(fragments: List<BaseFragment>, fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
    var fragments: List<BaseFragment> = fragments
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
