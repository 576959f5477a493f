/*
 * Searches wallpapers as the user types and shows the matches in a two-column grid. Each text
 * change that leaves a non-empty query starts its own request through doAsync, so several can be
 * running at once. Each request that succeeds replaces the grid's adapter with its results when it
 * finishes. A failure in reading or parsing shows a toast and leaves the grid as it was. With no
 * connection, only the error from Things is shown.
 */
package com.callatix.app

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callatix.app.Adapters.PostsRecyclerViewAdapter
import com.callatix.app.Models.WallpaperModel
import com.callatix.app.Utility.Things
import com.callatix.app.Utility.doAsync
import java.net.URL
import java.net.URLEncoder
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.serialization.json.Json
import kotlinx.serialization.list

class SearchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        if (Things().checkInternetConnection(this)){

            backIcon.setOnClickListener {
                finish()
            }

            val recyclerView = findViewById<RecyclerView>(R.id.postsRecyclerView)

            searchInput.addTextChangedListener(object : TextWatcher{
                // The other two TextWatcher callbacks are left empty; only onTextChanged acts.
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Clearing the field sends no request, so the last results stay on screen.
                    if (searchInput.text.toString() != ""){
                        // Read here on the UI thread: the request carries the text typed for it.
                        val query = searchInput.text.toString()
                        doAsync {

                            // URLEncoder applies form encoding in UTF-8, so "blue sky" becomes
                            // blue+sky in the path.
                            val api = URL("${getString(R.string.site_url)}api/searchWallpapers/${
                                URLEncoder.encode(query, "utf-8")
                            }")
                            val models = try {
                                Json.parse(
                                    WallpaperModel.serializer().list,
                                    api.readText()
                                ).toMutableList()
                            } catch (e: Exception) {
                                // this@SearchActivity is needed because a bare this inside the
                                // TextWatcher object would name the watcher, not a Context.
                                runOnUiThread { Toast.makeText(this@SearchActivity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show() }
                                return@doAsync
                            }

                            runOnUiThread {
                                recyclerView.layoutManager = GridLayoutManager(this@SearchActivity, 2)
                                recyclerView.adapter = PostsRecyclerViewAdapter(models)
                            }

                        }.execute()
                    }
                }

            })

        } else {

            Things().showInternetConnectionError(this)

        }
    }
}
