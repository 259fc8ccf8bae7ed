package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import k.a.a.b.i.c_2;
import k.a.a.b.i.e_2;
import k.a.a.b.i.h_2;

/**
 * Gson model for a location. Equality and hashing use eCode only, so two entries with the same
 * eCode but different coordinates count as equal.
 */
public class Location2 implements Serializable {

    @Expose
    @SerializedName("ECode")
    private String eCode;

    /**
     * Latitude and longitude are boxed Doubles, so they are null when absent. Unboxing a getter
     * result can then throw NullPointerException.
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
        c_2 builder = new c_2();
        builder.g(this.eCode, ((Location2) object).eCode);
        return builder.v();
    }

    public int hashCode() {
        e_2 builder = new e_2();
        builder.g(this.eCode);
        return builder.t();
    }

    public String toString() {
        return h_2.h(this);
    }
}
