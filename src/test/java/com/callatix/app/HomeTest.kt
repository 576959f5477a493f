/*
 * Drives the main screen: it waits for each tab's list to load from the local API and checks the
 * order of newest and popular posts. Then it taps a category card, a wallpaper card, a drawer item
 * and the search icon, and reads the intent each one starts.
 */
package com.callatix.app

import android.view.Gravity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.callatix.app.Adapters.CategoriesRecyclerViewAdapter
import com.callatix.app.Fragments.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own main activity.
     */
    private val main by lazy { start(MainActivity::class.java) }

    private inline fun <reified T : Fragment> tab(): RecyclerView {
        waitFor { main.supportFragmentManager.fragments.any { it is T && it.view != null } }
        // The cast relies on the tab's view being the list itself.
        return main.supportFragmentManager.fragments.first { it is T }.view as RecyclerView
    }

    /**
     * Each call takes the next started intent off the queue, so it reads the one the last tap
     * started.
     */
    private fun opened() = shadowOf(main).nextStartedActivity

    @Test
    fun tabsShowNewestPopularAndCategories() {
        val newest = posts(tab<NewestPostsFragment>()).map { it.id }
        assertTrue(newest.size > 1)
        // Highest id first: ids 6, 5, 4 would pass, while 4, 6, 5 would not.
        assertEquals(newest.sortedDescending(), newest)

        main.tab_layout.getTabAt(1)!!.select()
        // Selecting the tab moves the pager, and further on, moving the pager selects the tab.
        assertEquals(1, main.view_pager.currentItem)
        val popular = posts(tab<PopularPostsFragment>()).map { it.view_count }
        assertEquals(popular.sortedDescending(), popular)

        main.view_pager.currentItem = 2
        assertEquals(2, main.tab_layout.selectedTabPosition)
        val categories = tab<CategoriesFragment>()
        shown(categories)
        val card = categories.findViewHolderForAdapterPosition(0) as CategoriesRecyclerViewAdapter.ModelViewHolder
        assertEquals("Nature", card.cardName.text)
        card.card.performClick()
        val category = opened()
        assertEquals(CategoryActivity::class.java.name, category.component!!.className)
        assertEquals("Nature", category.getStringExtra("category_name"))
        // The fallback 0 differs from the expected 1, so a missing extra fails.
        assertEquals(1, category.getIntExtra("category_id", 0))
    }

    @Test
    fun cardDrawerAndSearchOpenTheirScreens() {
        val newest = tab<NewestPostsFragment>()
        val first = posts(newest)[0]
        newest.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val wallpaper = opened()
        assertEquals(WallpaperActivity::class.java.name, wallpaper.component!!.className)
        assertEquals(first.id, wallpaper.getIntExtra("wallpaper_id", 0))

        main.menuIcon.performClick()
        // Robolectric draws no frames: the drawer's slide is run as each frame would run it.
        waitFor { main.drawer_layout.computeScroll(); main.drawer_layout.isDrawerOpen(Gravity.LEFT) }
        main.nav_view.menu.performIdentifierAction(R.id.itemsFavorites, 0)
        assertEquals(FavoritesActivity::class.java.name, opened().component!!.className)

        main.searchIcon.performClick()
        assertEquals(SearchActivity::class.java.name, opened().component!!.className)
    }
}
