package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's player (no counterpart in the YouTube Player API): records what the screen asks
 * for and reports the events a short video would, posted to the main thread like the real
 * player's callbacks. loadVideo(id) reports loading, loaded, started, playing and ended (the
 * stand-in video is over at once; an empty id reports NOT_PLAYABLE); play() of a loaded video
 * reports started, playing and ended again. No video is fetched or shown.
 */
public final class StandInYouTubePlayer implements YouTubePlayer {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> loadedVideos = new ArrayList<>();
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private PlayerStyle style = PlayerStyle.DEFAULT;
    private int fullscreenFlags;

    @Override
    public void loadVideo(final String videoId) {
        if (videoId == null || videoId.isEmpty()) {
            main.post(() -> {
                if (stateListener != null) {
                    stateListener.onError(ErrorReason.NOT_PLAYABLE);
                }
            });
            return;
        }
        loadedVideos.add(videoId);
        main.post(() -> {
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
        });
        play();
    }

    @Override
    public void play() {
        if (loadedVideos.isEmpty()) {
            return;
        }
        main.post(() -> {
            if (stateListener != null) {
                stateListener.onVideoStarted();
            }
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
        });
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        this.style = style;
    }

    @Override
    public void setFullscreenControlFlags(int flags) {
        fullscreenFlags = flags;
    }

    @Override
    public void addFullscreenControlFlag(int flag) {
        fullscreenFlags |= flag;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    @Override
    public int getDurationMillis() {
        return 0;
    }

    @Override
    public int getCurrentTimeMillis() {
        return 0;
    }

    /** The video ids the screen asked to load, in order. */
    public List<String> getLoadedVideos() {
        return loadedVideos;
    }

    public PlayerStyle getPlayerStyle() {
        return style;
    }

    public int getFullscreenControlFlags() {
        return fullscreenFlags;
    }
}
