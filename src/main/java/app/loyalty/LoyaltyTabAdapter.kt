/*
 * Feeds a ViewPager from two parallel lists that addFragment fills together, so index n of each
 * holds one page's fragment and title. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible
 * page reach the resumed state.
 */
package app.loyalty

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class LoyaltyTabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    private val fragmentList = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    override fun getCount(): Int = fragmentList.size

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    /**
     * The adapter is not notified here, so pages added after the adapter is attached need
     * notifyDataSetChanged.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragmentList.add(fragment)
        titles.add(title)
    }
}
