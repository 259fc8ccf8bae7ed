/*
 * Groups two lists read from one JSON object: land entries and school-code entries.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class LandAndSchoolDetails implements Serializable {

    @SerializedName("LandInfoDetails")
    @Expose
    private List<LandDetails> landInfoDetails;

    @SerializedName("SchoolCodesDetails")
    @Expose
    private List<SchoolCodeInfo> schoolCodesDetails;

    /**
     * Returns the stored list itself, so any change a caller makes shows through this object; the
     * result is null if the key was absent.
     */
    public final List<LandDetails> getLandInfoDetails() {
        return landInfoDetails;
    }

    public final List<SchoolCodeInfo> getSchoolCodesDetails() {
        return schoolCodesDetails;
    }
}
