/*
 * Shows a list of categories as cards. onCreateViewHolder inflates the card layout and wraps it in
 * a holder that looks up its views once. onBindViewHolder then hands the item at that position to
 * bindItems, which fills in the card and sets a click that opens CategoryActivity.
 */
package com.callatix.app.Adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.callatix.app.CategoryActivity
import com.callatix.app.Models.CategoryModel
import com.callatix.app.R
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

class CategoriesRecyclerViewAdapter(private val items: List<CategoryModel>) :
    RecyclerView.Adapter<CategoriesRecyclerViewAdapter.ModelViewHolder>() {

    /**
     * Holds the card's views, found once per inflated layout, and the view's context, which is
     * used to read strings and to start activities.
     */
    class ModelViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val card: CardView = view.findViewById(R.id.categoryCard)
        val cardImage: ImageView = view.findViewById(R.id.categoryCardImage)
        var cardName: TextView = view.findViewById(R.id.categoryCardName)
        var cardDescription: TextView = view.findViewById(R.id.categoryCardDesc)

        val context: Context = view.context

        fun bindItems(item: CategoryModel) {

            //Load Thumbnail
            val site = context.getString(R.string.site_url)
            // The image path is built from the category id, so id 7 gives site_url followed by
            // app/public/img/category-7.jpg.
            val jpg = site + "app/public/img/category-" + item.id + ".jpg"
            // These memory policies make Picasso skip its memory cache when reading and not keep
            // the result there, so each bind loads the image again.
            Picasso.get().load(jpg).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(cardImage)
            cardName.text = item.name
            cardDescription.text = item.description

            card.setOnClickListener {
                val intent = Intent(context, CategoryActivity::class.java)
                intent.putExtra("category_name", item.name)
                intent.putExtra("category_id", item.id)
                context.startActivity(intent)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelViewHolder {
        // Passing the parent with attachToRoot false lets the layout params resolve while
        // RecyclerView adds the view itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_category_card, parent, false)
        return ModelViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ModelViewHolder, position: Int) {
        holder.bindItems(items[position])
    }
}
