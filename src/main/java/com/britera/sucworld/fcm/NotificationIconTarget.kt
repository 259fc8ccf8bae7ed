package com.britera.sucworld.fcm

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.app.NotificationCompat
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

internal class NotificationIconTarget(private val builder: NotificationCompat.Builder) : Target {

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

    }

    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

    }

    /**
     * Only builds made from this builder after the load carry the icon. A failed load leaves it
     * unchanged.
     */
    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        builder.setLargeIcon(bitmap)
    }
}
