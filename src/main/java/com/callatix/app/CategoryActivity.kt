/*
 * Shows the wallpapers of one category in a two-column grid, once Things reports a connection. The
 * category name and id arrive as intent extras: the name goes into the toolbar and the id into the
 * request path. The block given to doAsync reads the JSON list from the site and parses it. It
 * then posts the view work with runOnUiThread, where the adapter is built from the parsed models.
 */
package com.callatix.app

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callatix.app.Adapters.PostsRecyclerViewAdapter
import com.callatix.app.Models.WallpaperModel
import com.callatix.app.Utility.Things
import com.callatix.app.Utility.doAsync
import java.net.URL
import kotlinx.android.synthetic.main.activity_category.*
import kotlinx.serialization.json.Json
import kotlinx.serialization.list

class CategoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        if (Things().checkInternetConnection(this)){

            backIcon.setOnClickListener {
                finish()
            }

            toolbarText.text = "${getString(R.string.category)}: ${intent.getStringExtra("category_name")}"

            val recyclerView = findViewById<RecyclerView>(R.id.postsRecyclerView)

            doAsync {

                // A missing category_id extra falls back to 0, so the request then goes to
                // .../api/getWallpapers/0.
                val api = URL("${getString(R.string.site_url)}api/getWallpapers/${intent.getIntExtra("category_id", 0)}")
                val models = try {
                    Json.parse(
                        WallpaperModel.serializer().list,
                        api.readText()
                    ).toMutableList()
                } catch (e: Exception) {
                    // Any failure, in reading or in parsing, ends the block here after the toast,
                    // so the grid is given no adapter.
                    runOnUiThread { Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show() }
                    return@doAsync
                }

                runOnUiThread {
                    recyclerView.layoutManager = GridLayoutManager(this, 2)
                    recyclerView.adapter = PostsRecyclerViewAdapter(models)
                }

            }.execute()

        } else {

            Things().showInternetConnectionError(this)

        }
    }
}
