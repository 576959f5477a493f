/*
 * Supplies the fragments for the home tabs. Positions 0, 1 and 2 give the newest posts, popular
 * posts and categories fragments, and any other position falls back to newest posts.
 */
package com.callatix.app.Adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.callatix.app.Fragments.CategoriesFragment
import com.callatix.app.Fragments.NewestPostsFragment
import com.callatix.app.Fragments.PopularPostsFragment

class HomeViewPagerAdapter(private val context: Context, fm: FragmentManager, internal val tabCount: Int) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return NewestPostsFragment()
            1 -> return PopularPostsFragment()
            2 -> return CategoriesFragment()
            else -> return NewestPostsFragment()
        }
    }

    /**
     * The page count comes from the caller, so a tabCount above three adds extra newest-posts
     * pages through the fallback branch.
     */
    override fun getCount(): Int {
        return tabCount
    }
}
