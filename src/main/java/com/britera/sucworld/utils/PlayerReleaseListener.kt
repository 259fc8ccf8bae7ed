/*
 * Frees a MediaPlayer once playback finishes by resetting and releasing the player given at
 * construction.
 */
package com.britera.sucworld.utils

import android.media.MediaPlayer

class PlayerReleaseListener(private val mediaPlayer: MediaPlayer) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        this.mediaPlayer.reset()   //  reset
        this.mediaPlayer.release()  // release resources
    }
}
