package app.loyalty

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.s_2

// behavior 1: only the current fragment is resumed
class LoyaltyTabAdapter(fm: FragmentManager) : s_2(fm, 1) {


    private val fragmentList = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    /**
     * fragmentList and titles share indices. addFragment is their only writer, keeping both the
     * same length so each position matches.
     */
    override fun c(): Int = fragmentList.size

    override fun p(position: Int): Fragment = fragmentList[position]

    override fun e(position: Int): CharSequence? = titles[position]

    fun addFragment(fragment: Fragment, title: String) {
        fragmentList.add(fragment)
        titles.add(title)
    }
}
