/*
 * Sets up the home screen: a banner ad, a view pager with tabs, a side drawer and a search button.
 * The ad is initialized and requested before the connectivity check, so it loads whether or not
 * Things reports a connection. All the other wiring happens only when it does. The pager and the
 * tab layout are kept in step by two listeners, one for each direction.
 */
package com.callatix.app

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.callatix.app.Adapters.HomeViewPagerAdapter
import com.callatix.app.Utility.Things
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        if (Things().checkInternetConnection(this)){

            menuIcon.setOnClickListener {
                drawer_layout.openDrawer(Gravity.LEFT)
            }

            searchIcon.setOnClickListener {
                startActivity(Intent(this, SearchActivity::class.java))
            }

            // The adapter is given the number of tabs the layout holds at this moment.
            view_pager.adapter = HomeViewPagerAdapter(this, supportFragmentManager, tab_layout.tabCount)
            // Swiping the pager selects the matching tab. The listener below does the reverse,
            // setting the page from a tapped tab.
            view_pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab_layout))
            tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    view_pager.currentItem = tab.position
                }

            })

            nav_view.setNavigationItemSelectedListener { menuItem ->
                when (menuItem.itemId){
                    R.id.itemsFavorites -> {
                        startActivity(Intent(this, FavoritesActivity::class.java))
                    }
                }
                // Returning true marks every menu item as handled, though only itemsFavorites
                // opens anything.
                true
            }

        } else {

            Things().showInternetConnectionError(this)

        }
    }
}
