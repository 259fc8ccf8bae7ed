/*
 * Holds one video's name, language and URL from JSON. Two items are the same video when both the
 * name and the language match, whatever their URLs.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class VideoItem implements Serializable {
    @Expose
    @SerializedName("NameOfVideo")
    private String nameOfVideo;

    @Expose
    @SerializedName("Language")
    private String language;

    @Expose
    @SerializedName("VideoURL")
    private String videoUrl;

    public String getLanguage() {
        return language;
    }

    public String getNameOfVideo() {
        return nameOfVideo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof VideoItem)) {
            return false;
        }
        VideoItem rhs = (VideoItem) other;
        // Compares the name and then the language, so one name in two languages gives two distinct
        // items, while two URLs for the same name and language count as one item; null against
        // null matches.
        return new EqualsBuilder().append(this.nameOfVideo, rhs.nameOfVideo)
                .append(this.language, rhs.language)
                .isEquals();
    }

    @Override
    public int hashCode() {
         // Hashes the same two fields in the same order as equals, so equal items share a hash.
         return new HashCodeBuilder()
                .append(nameOfVideo)
                .append(language)
                .toHashCode();}

    @Override
    public String toString() {
        // Reflection prints every field, including the URL.
        return ToStringBuilder.reflectionToString(this);
    }
}
