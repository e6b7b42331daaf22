/*
 * Builds the support screen with two tabs, Active and Closed, each a SupportTicketListFragment
 * told which tickets to show through its "state" argument. onCreate logs the screen and sends a
 * local broadcast carrying the title SUPPORT. onCreateView inflates the layout and finds the pager
 * and tab bar, then setupTabs builds the adapter and links tabs to pages. Tab order and titles
 * follow the order in which the fragments are added to the adapter.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.UI.adapters.TabPagerAdapter

class SupportFragment:Fragment() {


    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var viewPagerAdapter:TabPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val analytics = IntuApplication.getAnalytics()!!
        analytics.setCurrentScreen(activity!!,TAG,TAG)
        broadcastTitle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_support,container,false)
        viewPager = v.findViewById(R.id.view_pager)
        tabLayout = v.findViewById(R.id.tabs)
        setupTabs()
        return v
    }



    private fun setupTabs(){
        // childFragmentManager is used because the pages are nested inside this fragment, so their
        // lifecycle follows it.
        viewPagerAdapter = TabPagerAdapter(childFragmentManager)
        var openBundle = Bundle()
        // SupportTicketListFragment uses this value to choose which tickets to load and whether to
        // show its create button. "OPEN" contains "open" when case is ignored, so only this page
        // shows the button.
        openBundle.putString("state","OPEN")

        var closedBundle = Bundle()
        closedBundle.putString("state","CLOSED")
        val activeFragment = SupportTicketListFragment()
        activeFragment.arguments = openBundle
        val closedFragment = SupportTicketListFragment()
        closedFragment.arguments = closedBundle


        viewPagerAdapter.addFragment(activeFragment,"Active")
        viewPagerAdapter.addFragment(closedFragment,"Closed")
        viewPager.adapter = viewPagerAdapter
        // setupWithViewPager has to run after the adapter is set, because it reads the tab titles
        // from the adapter.
        tabLayout.setupWithViewPager(viewPager)
    }



    private fun broadcastTitle(){
        // Receivers registered with LocalBroadcastManager for "title_broadcast" read the "title"
        // extra. This is sent from onCreate, before the view exists.
        val broadcastIntent  = Intent("title_broadcast")
        broadcastIntent.putExtra("title","SUPPORT")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(broadcastIntent)
    }

    companion object{
        private var TAG = "SupportFragment"
    }

}
