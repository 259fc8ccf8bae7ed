/*
 * Read-only Gson model for a video entry: an id, a name and link text, the last two kept as raw
 * strings.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class VideoItem2 implements Serializable {

    /**
     * Stays -1 when the Id key is missing, because Gson keeps the field initializer.
     */
    @Expose
    @SerializedName("Id")
    private int id = -1;

    @Expose
    @SerializedName("NameOfTheVideos")
    private String nameOfTheVideos;

    @Expose
    @SerializedName("VideoLinks")
    private String videoLinks;

    public final int getId() {
        return this.id;
    }

    public final String getNameOfTheVideos() {
        return this.nameOfTheVideos;
    }

    public final String getVideoLinks() {
        return this.videoLinks;
    }
}
