/*
 * Read-only record of boy and girl counts for one named class, filled from JSON by Gson; the class
 * is final and has no setters.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ClassGenderCount implements Serializable {

    /**
     * Counts arrive as strings, so a missing key leaves null rather than zero.
     */
    @SerializedName("BoysCount")
    @Expose
    private String boysCount;

    @SerializedName("ClassName")
    @Expose
    private String className;

    @SerializedName("GirlsCount")
    @Expose
    private String girlsCount;

    public final String getBoysCount() {
        return boysCount;
    }

    public final String getClassName() {
        return className;
    }

    public final String getGirlsCount() {
        return girlsCount;
    }
}
