/*
 * Lists the wallpapers whose ids are kept in the local database, in a two-column grid. When Things
 * reports a connection, the block handed to doAsync reads the stored ids from DBHelper and asks
 * the site for all of them in one request. It parses the JSON list, then posts the view changes
 * with runOnUiThread. With no connection the activity only shows the error from Things.
 */
package com.callatix.app

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callatix.app.Adapters.PostsRecyclerViewAdapter
import com.callatix.app.Models.WallpaperModel
import com.callatix.app.Utility.DBHelper
import com.callatix.app.Utility.Things
import com.callatix.app.Utility.doAsync
import java.net.URL
import kotlinx.android.synthetic.main.activity_favorites.*
import kotlinx.serialization.json.Json
import kotlinx.serialization.list

class FavoritesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        if (Things().checkInternetConnection(this)){

            backIcon.setOnClickListener {
                finish()
            }

            // Because of lazy, the DBHelper is built on the first read of db, and that read
            // happens inside the doAsync block, not here.
            val db by lazy { DBHelper(this) }

            val recyclerView = findViewById<RecyclerView>(R.id.postsRecyclerView)

            doAsync {

                // With no stored ids no request is made, and the grid is left without an adapter.
                if (db.readData().isNotEmpty()) {
                    // The ids are joined with "," alone, so ids 3 and 7 give .../list/3,7 with no
                    // space in the URL.
                    val api = URL("${getString(R.string.site_url)}api/getWallpapers/list/${db.readData().joinToString(",")}")
                    val models = try {
                        Json.parse(
                            WallpaperModel.serializer().list,
                            api.readText()
                        ).toMutableList()
                    } catch (e: Exception) {
                        // On any read or parse failure the toast is shown and the block returns
                        // before the grid is set up.
                        runOnUiThread { Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show() }
                        return@doAsync
                    }

                    runOnUiThread {
                        recyclerView.layoutManager = GridLayoutManager(this, 2)
                        recyclerView.adapter =
                            PostsRecyclerViewAdapter(models)
                    }
                }

            }.execute()

        } else {

            Things().showInternetConnectionError(this)

        }
    }
}
