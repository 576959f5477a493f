/*
 * Shows wallpapers as thumbnail cards, where a tap may show an interstitial ad before opening
 * WallpaperActivity for that wallpaper. onCreateViewHolder gives every new holder its own
 * InterstitialAd and starts loading it, and onBindViewHolder passes that ad with the item to
 * bindItems. On a tap, the code either shows the loaded ad and opens the wallpaper when the ad
 * closes, or opens the wallpaper at once.
 */
package com.callatix.app.Adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.callatix.app.Models.WallpaperModel
import com.callatix.app.R
import com.callatix.app.WallpaperActivity
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

class PostsRecyclerViewAdapter(private val items: List<WallpaperModel>) :
    RecyclerView.Adapter<PostsRecyclerViewAdapter.ModelViewHolder>() {

    fun getItems() = items

    class ModelViewHolder(view: View, val ad: InterstitialAd) : RecyclerView.ViewHolder(view) {

        val card: CardView = view.findViewById(R.id.wallpaperCard)
        val cardImage: ImageView = view.findViewById(R.id.wallpaperCardImage)
        val context: Context = view.context

        fun bindItems(item: WallpaperModel, ad: InterstitialAd) {
            val site = context.getString(R.string.site_url)
            // Thumbnails are grouped by category, so category 3 and id 42 give site_url followed
            // by app/public/img/thumbnails/3/42.jpg.
            val jpg = site+"app/public/img/thumbnails/" + item.category + "/" + item.id + ".jpg"

            // fit waits until the image view has a size, and centerCrop fills that size by
            // cropping what overflows.
            Picasso.get().load(jpg).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit().centerCrop().into(cardImage)

            card.setOnClickListener {
                // The listener is set again on each tap, so closing the ad opens the wallpaper of
                // the item tapped last rather than one from an earlier binding of this reused
                // holder.
                ad.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        val intent = Intent(context, WallpaperActivity::class.java)
                        intent.putExtra("wallpaper_id", item.id)
                        context.startActivity(intent)
                    }
                }

                if (ad.isLoaded) {
                    ad.show()
                } else {
                    val intent = Intent(context, WallpaperActivity::class.java)
                    intent.putExtra("wallpaper_id", item.id)
                    context.startActivity(intent)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_wallpaper_card, parent, false)
        val ad = InterstitialAd(parent.context)
        ad.adUnitId = parent.context.getString(R.string.admob_interstitial_id)
        ad.loadAd(AdRequest.Builder().build())
        return ModelViewHolder(v, ad)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ModelViewHolder, position: Int) {
        holder.bindItems(items[position], holder.ad)
    }
}
