/*
 * Tests the wallpaper screen against the local API. It covers title, views and image, the
 * favourite toggle kept in the database, setting the system wallpaper and sharing through the file
 * provider. It also covers downloading after the storage permission and what a failed data or
 * image load leaves behind.
 */
package com.callatix.app

import android.Manifest
import android.app.WallpaperManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.callatix.app.Utility.DBHelper
import com.squareup.picasso.*
import java.io.File
import java.io.IOException
import kotlinx.android.synthetic.main.activity_wallpaper.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast.*

class WallpaperTest : AppTest() {

    private fun open(id: Int): WallpaperActivity {
        val activity = start(WallpaperActivity::class.java, Intent().putExtra("wallpaper_id", id))
        // Returns once the image view has a drawable, that is, once the image has loaded.
        waitFor { activity.wallpaperImage.drawable != null }
        return activity
    }

    // The drawable resource the favourite button last got, which tells the filled star from the
    // outline.
    private fun star(activity: WallpaperActivity) = shadowOf(activity.btnFavorite.drawable).createdFromResId

    @Test
    fun showsTitleViewsAndImage() {
        val activity = open(5)
        assertEquals("Red Planet", activity.wallpaperTitle.text)
        assertTrue(activity.wallpaperViewText.text.matches(Regex("\\d+ views")))
        // The latest dialog must close after loading, not stay on screen.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun favoriteButtonAddsThenRemoves() {
        val activity = open(3)
        assertEquals(R.drawable.ic_star_outline, star(activity))
        activity.btnFavorite.performClick()
        // A click saves the id to the database, which is read back through a separate helper.
        assertEquals(listOf(3), DBHelper(app).readData())
        assertEquals(R.drawable.ic_star, star(activity))
        assertEquals(app.getString(R.string.favorite_added), getTextOfLatestToast())
        // A fresh screen for the same id starts with the filled star, so the state comes from the
        // saved ids.
        assertEquals(R.drawable.ic_star, star(open(3)))

        activity.btnFavorite.performClick()
        assertEquals(listOf<Int>(), DBHelper(app).readData())
        assertEquals(R.drawable.ic_star_outline, star(activity))
        assertEquals(app.getString(R.string.favorite_deleted), getTextOfLatestToast())
    }

    @Test
    fun setsTheSystemWallpaper() {
        open(1).btnSetWallpaper.performClick()
        assertEquals(app.getString(R.string.wallpaper_set_successful), getTextOfLatestToast())
        // Robolectric's WallpaperManager shadow keeps the bitmap the app set for the home screen.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    @Test
    fun sharesACachedCopy() {
        createProvider("com.callatix.app.fileprovider")
        val activity = open(2)
        activity.btnShareWallpaper.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://com.callatix.app.fileprovider/images/share.jpg", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        assertEquals("image/jpeg", share.type)
        // The receiving app gets read access to the content URI through this flag.
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(File(activity.cacheDir, "images/share.jpg").length() > 0)
    }

    @Test
    fun downloadAsksForStorageThenSaves() {
        val activity = open(6)
        val folder = File(Environment.getExternalStorageDirectory(), "Wallpapers")
        activity.btnDownloadWallpaper.performClick()
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // Without the permission, the click only asks for it and writes nothing.
        assertFalse(folder.exists())

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.btnDownloadWallpaper.performClick()
        val saved = folder.listFiles()!!.single()
        // Exactly one file, named by digits, such as 123.jpg.
        assertTrue(saved.name.matches(Regex("\\d+\\.jpg")) && saved.length() > 0)
        assertTrue(getTextOfLatestToast().endsWith("Wallpapers -> " + saved.name))
    }

    @Test
    fun aFailedLoadClosesTheDialogAndSaysSo() {
        // This id is expected to fail to load, and the toast is the one for no connection.
        start(WallpaperActivity::class.java, Intent().putExtra("wallpaper_id", 99))
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(app.getString(R.string.no_internet_connection), getTextOfLatestToast())

        // Picasso as it is when no image comes.
        val singleton = Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }
        // Replacing Picasso's static singleton makes the screen's image load fail with an
        // IOException.
        singleton.set(null, Picasso.Builder(app).downloader(object : Downloader {
            override fun load(request: okhttp3.Request) = throw IOException()
            override fun shutdown() {}
        }).build())
        try {
            val activity = start(WallpaperActivity::class.java, Intent().putExtra("wallpaper_id", 1))
            // Two toasts: the first from the failed load above, the second from this image
            // failure.
            waitFor { shownToastCount() == 2 }
            assertFalse(ShadowDialog.getLatestDialog().isShowing || activity.btnSetWallpaper.isEnabled)
        } finally {
            // Clearing it lets the next use of Picasso build a normal instance.
            singleton.set(null, null)
        }
    }
}
