/*
 * Checks the other list screens and the back icon. A category screen shows that category's posts,
 * and search shows case-insensitive matches and keeps them when the text is cleared. Favourites
 * shows the saved ids, and with no network the wallpaper screen shows the error dialog and loads
 * nothing.
 */
package com.callatix.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callatix.app.Utility.DBHelper
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ScreensTest : AppTest() {

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.postsRecyclerView)!!

    // For what should not come: time for a reply, then what it would have posted to the screen.
    private fun settle() {
        // 300 ms gives a background fetch time to finish, if one was started.
        Thread.sleep(300)
        // Then it runs whatever that fetch posted, so a later check sees any change it would make.
        shadowOf(app.mainLooper).idle()
    }

    @Test
    fun categoryScreenShowsThatCategory() {
        val category = start(CategoryActivity::class.java, Intent().putExtra("category_name", "City").putExtra("category_id", 2))
        assertEquals("Category: City", category.findViewById<TextView>(R.id.toolbarText)!!.text)
        assertEquals(listOf(3, 4), posts(list(category)).map { it.id })
    }

    @Test
    fun searchShowsMatchesAndKeepsThemWhenCleared() {
        val search = start(SearchActivity::class.java)
        search.searchInput.setText("night SKY")
        assertEquals(listOf("Night Skyline"), posts(list(search)).map { it.name })
        val results = list(search).adapter
        search.searchInput.setText("")
        settle()
        // Clearing the text must not swap in a new adapter, empty or otherwise.
        assertSame(results, list(search).adapter)
    }

    @Test
    fun favoritesScreenShowsEverySavedWallpaper() {
        val none = start(FavoritesActivity::class.java)
        settle()
        // With no favourites the list never gets an adapter.
        assertNull(list(none).adapter)

        // The helper is closed before the screen opens and reads the two ids back; inserted as 7
        // then 3, they are expected as 3, 7.
        DBHelper(app).apply { insertData(7); insertData(3) }.close()
        assertEquals(listOf(3, 7), posts(list(start(FavoritesActivity::class.java))).map { it.id })
    }

    @Test
    fun backClosesEachScreen() {
        for (screen in listOf(CategoryActivity::class.java, SearchActivity::class.java, FavoritesActivity::class.java, WallpaperActivity::class.java)) {
            // One intent serves all four screens; the wallpaper id is there for the wallpaper
            // screen.
            val activity = start(screen, Intent().putExtra("wallpaper_id", 1))
            activity.findViewById<TextView>(R.id.backIcon)!!.performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun withoutNetworkAScreenShowsTheErrorAndLoadsNothing() {
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val wallpaper = start(WallpaperActivity::class.java, Intent().putExtra("wallpaper_id", 1))
        val error = ShadowDialog.getShownDialogs().single()
        assertEquals(app.getString(R.string.no_internet_connection), error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        settle()
        assertEquals("", wallpaper.findViewById<TextView>(R.id.wallpaperTitle)!!.text.toString())
    }
}
