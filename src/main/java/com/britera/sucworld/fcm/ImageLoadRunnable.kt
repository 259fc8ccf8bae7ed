/*
 * Runs a Picasso load of one image URL into a NotificationIconTarget, posted to the main looper by
 * the messaging service.
 */
package com.britera.sucworld.fcm

import com.squareup.picasso.Picasso

internal class ImageLoadRunnable(private val url: String, private val target: NotificationIconTarget) : Runnable {

    override fun run() {
        Picasso.get().load(url).into(target)
    }
}
