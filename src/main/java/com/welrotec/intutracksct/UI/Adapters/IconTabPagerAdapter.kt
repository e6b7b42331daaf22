/*
 * Holds the fragments for a ViewPager, plus a title and an icon resource for each page, in three
 * parallel lists. addFragment appends to all three together, so one index addresses all three. Tab
 * views are built from the icon at a position, and titles serve only to look up a page index.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.welrotec.intutracksct.R

class IconTabPagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()
    private val resourceId = ArrayList<Int>()
    /**
     * Negative positions throw IllegalStateException; positions past the end fail with the list's
     * own index exception.
     */
    override fun getItem(position: Int): Fragment {
        return if (position < 0) {
            throw IllegalStateException("position $position is invalid for this viewpager")
        } else fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Unlike getItem, a negative position returns null instead of throwing.
     */
    fun getFragment(position: Int): Fragment? {
        return if (position >= 0) {
            fragments[position]
        } else {
            null
        }
    }

    fun addFragment(fragment: Fragment, title: String, resourse: Int) {
        fragments.add(fragment)
        titles.add(title)
        resourceId.add(resourse)
    }

    fun createTabView(position: Int): View {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here.
        val v = LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
        val imgView = v.findViewById<ImageView>(R.id.imgView)
        imgView.setImageResource(resourceId[position])
        return v
    }

    /**
     * Returns -1 when no page was added with exactly this title.
     */
    fun indexOfTitle(s: String): Int {
        return titles.indexOf(s)
    }

}
