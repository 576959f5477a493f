/*
 * Shows a single wallpaper picked by the "wallpaper_id" intent extra. It checks connectivity,
 * fetches and parses the wallpaper's JSON in the doAsync block, then on the UI thread fills in the
 * title and view count, loads the image with Picasso and wires the buttons. The drawable in
 * wallpaperImage is the shared state: setting, sharing and saving all turn it into a bitmap, and
 * if the image fails to load those three buttons are disabled. One progress dialog covers both the
 * API call and the image load. Favorites are stored by id through DBHelper.
 */
package com.callatix.app

import android.Manifest
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap

import com.callatix.app.Models.WallpaperModel
import com.callatix.app.Utility.DBHelper
import com.callatix.app.Utility.Things
import com.callatix.app.Utility.doAsync
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

import kotlinx.android.synthetic.main.activity_wallpaper.*
import kotlinx.serialization.json.Json

class WallpaperActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper)
        // When this check fails, nothing is loaded and no listener is set, not even on the back
        // icon, since that listener is also set inside this branch.
        if (Things().checkInternetConnection(this)) {
            val dialog = Things().setProgressDialog(this,getString(R.string.loading))
            dialog.show()

            // prevent dismissing the progress dialog on touch
            dialog.setCancelable(false)

            // Lazy Initialize database
            val db: DBHelper by lazy {
                // Because of the lazy delegate, DBHelper is built on first use. That happens only
                // inside the UI block below, so after the JSON has been fetched and parsed.
                DBHelper(this)
            }

            backIcon.setOnClickListener {
                finish()
            }


            // The network read and parsing happen inside this block, and every view change is
            // posted back with runOnUiThread. A missing extra falls back to id 0, so the request
            // goes to site_url + "api/getWallpaper/0".
            doAsync {

                // get wallpapers data from server
                val wallpaperApiURL = URL(getString(R.string.site_url) + "api/getWallpaper/" + intent.getIntExtra("wallpaper_id",0))
                // Any exception from the read or the parse, including JSON that doesn't fit
                // WallpaperModel, reaches the catch below.
                val wallpaperModel = try {
                    val wallpaperJson = wallpaperApiURL.readText(Charsets.UTF_8)
                    Json.parse(WallpaperModel.serializer(),wallpaperJson)
                } catch (e: Exception) {
                    // So do an unreachable server and an error status.
                    runOnUiThread {
                        dialog.dismiss()
                        Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
                    }
                    // This leaves only the lambda, so the views stay empty and no button gets a
                    // listener.
                    return@doAsync
                }

                // Paths are appended straight to site_url, so it must end with a slash. For
                // example, category "nature" and id 7 give site_url +
                // "app/public/img/nature/7.jpg".
                val wallpaperImageURL = getString(R.string.site_url) + "app/public/img/" + wallpaperModel.category + "/" + wallpaperModel.id + ".jpg"

                // The memory policies stop Picasso from reading or writing its memory cache for
                // this load. fit() resizes the image to the ImageView, so the drawable that later
                // gets set, shared or saved is the view-sized crop, not the full file.
                runOnUiThread {
                    wallpaperTitle.text = wallpaperModel.name
                    // For example, a view_count of 120 shows as "120 " followed by the views
                    // string.
                    wallpaperViewText.text = wallpaperModel.view_count.toString() + " " + getString(R.string.views)

                    // set wallpaper image
                    Picasso.get()
                        .load(wallpaperImageURL)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE )
                        .fit()
                        .centerCrop()
                        .into(wallpaperImage,object : Callback {
                            // Only this callback or onError closes the dialog, so it stays up
                            // while the image downloads.
                            override fun onSuccess() {
                                // The dialog covers both the API request and the image download,
                                // so it is closed only once the image has loaded.
                                dialog.dismiss()
                            }

                            // Without an image there is nothing to set, share or save.
                            override fun onError(e: Exception?) {
                                dialog.dismiss()
                                btnSetWallpaper.isEnabled = false
                                btnShareWallpaper.isEnabled = false
                                btnDownloadWallpaper.isEnabled = false
                                Toast.makeText(this@WallpaperActivity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
                            }
                        })

                    // set wallpaper to home screen
                    btnSetWallpaper.setOnClickListener {

                        // screen width and height
                        val dm = DisplayMetrics()
                        // The metrics are read at click time, so the width and height follow the
                        // orientation of the moment.
                        windowManager.defaultDisplay.getMetrics(dm)
                        val screenHeight = dm.heightPixels
                        val screenWidth = dm.widthPixels

                        val wallpaperManager = WallpaperManager.getInstance(this)
                        // This is only a size hint. setBitmap below still receives the view-sized
                        // bitmap.
                        wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight)
                        try {
                            wallpaperManager.setBitmap(wallpaperImage.drawable.toBitmap())
                            // show on wallpaper set success message
                            Toast.makeText(this,getString(R.string.wallpaper_set_successful), Toast.LENGTH_SHORT).show()
                        } catch (e: IOException) {
                            // Only IOException is caught here, and the failure is reported by a
                            // toast.
                            e.printStackTrace()
                            // show on wallpaper set error message
                            Toast.makeText(this,getString(R.string.wallpaper_set_error), Toast.LENGTH_SHORT).show()
                        }
                    }

                    // share wallpaper through a cached copy
                    btnShareWallpaper.setOnClickListener {
                        val imagesFolder = File(cacheDir, "images")
                        imagesFolder.mkdirs()
                        // Every share writes to the same cache/images/share.jpg, overwriting the
                        // previous copy. Quality 100 means the least JPEG compression.
                        val fileOutputStream = FileOutputStream(imagesFolder.path + "/share.jpg")
                        wallpaperImage.drawable.toBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                        fileOutputStream.close()
                        val newFile = File(imagesFolder, "share.jpg")
                        // The authority string must match a FileProvider declaration whose paths
                        // include the images folder under cacheDir, or getUriForFile throws.
                        val uri = FileProvider.getUriForFile(this, "com.callatix.app.fileprovider", newFile)
                        if (uri != null) {
                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            // This grant lets the receiving app read the content URI without any
                            // storage permission of its own.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // FileProvider gives the MIME type from the file extension, so ".jpg"
                            // sets an image type.
                            shareIntent.setDataAndType(uri, contentResolver.getType(uri))
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_wallpaper)))
                        }
                    }

                    // download wallpaper on button click
                    btnDownloadWallpaper.setOnClickListener {
                        // On API 23 and later without write permission, this tap only requests it
                        // under code 112. Nothing is saved until the user taps again after
                        // granting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 112)
                        } else {
                            val bitmap: Bitmap = wallpaperImage.drawable.toBitmap()

                            //create a folder to write bitmap data
                            val f = File(Environment.getExternalStorageDirectory().absolutePath + "/Wallpapers")
                            f.mkdirs()
                            // The millisecond timestamp names the file, for example 12345.jpg, so
                            // repeated saves don't overwrite each other.
                            val timeStamp = System.currentTimeMillis()
                            val myFile = File(f, String.format("%d.jpg", timeStamp))

                            //write bitmap as JPEG to file
                            val fos = FileOutputStream(myFile)
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                            fos.flush()
                            fos.close()

                            // The message shows the folder under external storage and the same
                            // file name that was written.
                            Toast.makeText(applicationContext, resources.getString(R.string.wallpaper_saved) + "\nSD CARD -> Wallpapers -> " + timeStamp + ".jpg", Toast.LENGTH_LONG).show()
                        }
                    }

                    // check wallpaper is favorite or not
                    if (db.readData().contains(intent.getIntExtra("wallpaper_id",0))) {
                        // A filled star means the id is in DBHelper.readData(); otherwise the
                        // outline star is shown.
                        btnFavorite.setImageResource(R.drawable.ic_star)
                    } else {
                        btnFavorite.setImageResource(R.drawable.ic_star_outline)
                    }

                    // insert wallpaper to database on favorite button Click
                    btnFavorite.setOnClickListener {
                        // Each tap reads the stored ids again instead of keeping a flag. The
                        // toggle therefore follows the database, and the icon is updated to match
                        // after each insert or delete.
                        if (db.readData().contains(intent.getIntExtra("wallpaper_id",0))) {
                            // delete Wallpaper from the database
                            db.deleteData(intent.getIntExtra("wallpaper_id",0))
                            btnFavorite.setImageResource(R.drawable.ic_star_outline)
                            // show on deleted from favorite
                            Toast.makeText(this,getString(R.string.favorite_deleted), Toast.LENGTH_SHORT).show()
                        } else {
                            // if wallpaper not in db add the wallpaper to db
                            db.insertData(intent.getIntExtra("wallpaper_id",0))
                            btnFavorite.setImageResource(R.drawable.ic_star)
                            // show on added to favorite
                            Toast.makeText(this,getString(R.string.favorite_added), Toast.LENGTH_SHORT).show()
                        }
                    }

                }
            }.execute() // execution of background task
        } else {
            // on no internet connection
            Things().showInternetConnectionError(this)
        }
    }
}
