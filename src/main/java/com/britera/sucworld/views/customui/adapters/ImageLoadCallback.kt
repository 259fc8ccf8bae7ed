/*
 * Picasso callback for one message photo that hides the row's progress bar when loading ends. On
 * success it loads the same URL again into the image view, keeping the drawable already shown as
 * the placeholder.
 */
package com.britera.sucworld.views.customui.adapters

import android.graphics.drawable.Drawable
import android.view.View
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class ImageLoadCallback(val url: String?, val holder: MessageUpdatesAdapter.ItemViewHolder?) : Callback {

    override fun onError(e: Exception?) {
        holder?.progressBar?.visibility = View.GONE
    }

    override fun onSuccess() {
        // reload into the image view, keeping the current drawable as placeholder
        val requestCreator = Picasso.get().load(url)
        requestCreator.placeholder(holder?.imageView?.drawable!!)
        requestCreator.into(holder.imageView)

        holder.progressBar?.visibility = View.GONE
    }
}
