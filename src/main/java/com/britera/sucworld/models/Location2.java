/*
 * Holds a latitude and longitude tied to an ECode, as read from JSON. Two instances are equal, and
 * hash alike, whenever their eCode strings match, whatever their coordinates.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Location2 implements Serializable {

    @Expose
    @SerializedName("ECode")
    private String eCode;

    /**
     * Boxed, so latitude and longitude are null when their keys are absent.
     */
    @Expose
    @SerializedName("Latitude")
    private Double latitude;

    @Expose
    @SerializedName("Longitude")
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Location2)) {
            return false;
        }
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.eCode, ((Location2) object).eCode);
        return builder.isEquals();
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.eCode);
        return builder.toHashCode();
    }

    /**
     * Lists every field through reflection, including eCode, which has no getter.
     */
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
