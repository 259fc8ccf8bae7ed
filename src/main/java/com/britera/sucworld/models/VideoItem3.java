package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Gson model for one video. Its identity is videoId alone: equals, hashCode and toString all
 * ignore the name and URL.
 */
public final class VideoItem3 implements Serializable
{
    /**
     * Starts at -1, so every item parsed without a VideoId equals every other such item.
     */
    @Expose
    @SerializedName("VideoId")
    private int videoId = -1;
    @Expose
    @SerializedName("VideoName")
    private String videoName;
    @Expose
    @SerializedName("VideoURL")
    private String videoUrl;

    /**
     * Identification of specific video.
     *
     * @return Video Id
     */
    public final int getVideoId() {

        return videoId;
    }

    /**
     * Name of specific Video.
     *
     * @return Video Name
     */
    public final String getVideoName() {

        return videoName;
    }

    /**
     * Uniform Resource Locator(Url)
     *
     * @return Video Url
     */
    public final String getVideoUrl() {

        return videoUrl;
    }

    /**
     * The name and URL can be replaced without affecting equality or hashing.
     */
    public final void setVideoName(String value) {

        videoName = value;
    }

    public final void setVideoUrl(String value) {

        videoUrl = value;
    }

    /**
     * Overiding the {i}method equals{/i} to check
     * if the object is a type of {i}VideoItem3{/i} or not.
     *
     * @param obj the reference object with which to compare.
     * @return {@code true} if this object is the same as the obj
     * argument; {@code false} otherwise.
     */
    @Override
    public boolean equals(java.lang.Object obj) {

        if (obj == this) {
            return true;
        }
        if (obj instanceof VideoItem3 == false) {
            return false;
        }

        final VideoItem3 rhs = (VideoItem3) obj;
        final EqualsBuilder eb = new EqualsBuilder();

        // Two items with the same videoId are equal even when their names or URLs differ.
        eb.append(this.videoId, rhs.videoId);
        return eb.isEquals();
    }

    /**
     * Returns the signature of specific
     * video pertaining to the list/collection.
     *
     * @return Video Signature
     * @see #equals(Object)
     */
    @Override
    public int hashCode() {

        // Hashes videoId only, matching equals. videoId has no setter, so an item's hash cannot
        // change after parsing.
        final HashCodeBuilder hb = new HashCodeBuilder();
        hb.append(this.videoId);
        return hb.toHashCode();
    }

    /**
     * Returns the string representation of this
     * {@link VideoItem3}
     *
     * @return String representation of the object.
     */
    @Override
    public java.lang.String toString() {

        final ToStringBuilder tsb = new ToStringBuilder(this);
        tsb.append("videoId", this.videoId);
        return tsb.toString();
    }
}
