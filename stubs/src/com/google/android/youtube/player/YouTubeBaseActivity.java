package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity (a jar Google hands out, not
 * on Maven Central): the plain activity that screens holding a YouTubePlayerView extend.
 */
public class YouTubeBaseActivity extends Activity {
}
