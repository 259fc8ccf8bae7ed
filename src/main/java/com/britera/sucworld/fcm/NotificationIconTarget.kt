package com.britera.sucworld.fcm

import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.app.NotificationCompat
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

internal class NotificationIconTarget(private val builder: NotificationCompat.Builder, private val notificationManager: NotificationManager) : Target {

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

    }

    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

    }

    /**
     * The notification was posted before the load, so it is posted again, under the same id 0,
     * with the icon and without sounding a second time. A failed load leaves it unchanged.
     */
    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        builder.setLargeIcon(bitmap)
        builder.setOnlyAlertOnce(true)
        notificationManager.notify(0, builder.build())
    }
}
