/*
 * Holds one video from JSON, with a serial number, a name and a URL. Videos are identified by name
 * alone, so equality and hashing ignore the serial number and the URL.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class VideoEntry implements Serializable {
    @Expose
    @SerializedName("SNO")
    private Integer SNo;

    @Expose
    @SerializedName("NameOfVideo")
    private String nameOfVideo;

    @Expose
    @SerializedName("VideoURL")
    private String videoUrl;

    public String getNameOfVideo() {
        return nameOfVideo;
    }

    public Integer getSno() {
        return SNo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof VideoEntry)) {
            return false;
        }
        VideoEntry rhs = (VideoEntry) other;
        // Compares nameOfVideo only, so entries with a different SNO or URL but the same name are
        // equal, and two null names also match.
        return new EqualsBuilder()
                .append(this.nameOfVideo, rhs.nameOfVideo)
                .isEquals();
    }

    @Override
    public int hashCode() {
         // Hashes the name alone so it agrees with equals.
         return new HashCodeBuilder()
                .append(nameOfVideo)
                .toHashCode();}

    @Override
    public String toString() {
        // Reflection prints all three fields, including SNo and videoUrl, even though identity
        // uses only the name.
        return ToStringBuilder.reflectionToString(this);
    }
}
