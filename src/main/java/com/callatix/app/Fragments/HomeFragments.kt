/*
 * Each tab, once its view exists, fetches its path appended to the site_url string on a background
 * task and turns the reply into an adapter there. Only then does it post to the main thread to set
 * a grid of the tab's column count and that adapter. The three tabs differ only in path, columns
 * and, for categories, the adapter.
 */
package com.callatix.app.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callatix.app.Adapters.CategoriesRecyclerViewAdapter
import com.callatix.app.Adapters.PostsRecyclerViewAdapter
import com.callatix.app.Models.CategoryModel
import com.callatix.app.Models.WallpaperModel
import com.callatix.app.R
import com.callatix.app.Utility.doAsync
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.list

// A home tab: reads its list from the API path and shows it in columns through the adapter that
// adapter() makes of the reply, wallpaper cards unless a tab makes another.
abstract class HomeTabFragment(private val path: String, private val columns: Int) : Fragment() {

    open fun adapter(reply: String): RecyclerView.Adapter<*> =
        PostsRecyclerViewAdapter(Json.parse(WallpaperModel.serializer().list, reply))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_posts, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity()
        val recyclerView = view.findViewById<RecyclerView>(R.id.postsRecyclerView)
        doAsync {
            val adapter = try {
                // Fetching and parsing both run here, off the main thread, and an exception from
                // either falls to the catch. The path has no leading slash, so site_url must end
                // with one for the URL to be right.
                adapter(URL(activity.getString(R.string.site_url) + path).readText())
            } catch (e: Exception) {
                activity.runOnUiThread { Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show() }
                // Leaves the block before the UI post, so the list keeps no adapter and shows
                // nothing.
                return@doAsync
            }
            activity.runOnUiThread {
                // The layout manager and the adapter are set in the same post, so the list never
                // lays out with only one of them.
                recyclerView.layoutManager = GridLayoutManager(activity, columns)
                recyclerView.adapter = adapter
            }
        }.execute()
    }
}

class NewestPostsFragment : HomeTabFragment("api/getNewestWallpapers", 2)

class PopularPostsFragment : HomeTabFragment("api/getPopularWallpapers", 2)

class CategoriesFragment : HomeTabFragment("api/getCategories", 1) {
    override fun adapter(reply: String) = CategoriesRecyclerViewAdapter(Json.parse(CategoryModel.serializer().list, reply))
}
