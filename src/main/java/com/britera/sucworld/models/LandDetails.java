/*
 * Carries land facts for a site read from JSON: total land available, a measurement, approximate
 * length and breadth, value, ownership, whether other schools exist and a school count. Sizes are
 * boxed integers, while the value, the existence flag and the count are strings that callers parse
 * themselves; the class exposes getters only and cannot be subclassed.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class LandDetails implements Serializable {
    @SerializedName("TotalLandAvailable")
    @Expose
    private Integer totalLandAvailable;

    @SerializedName("Measurement")
    @Expose
    private String measurement;

    /**
     * Nothing here multiplies length by breadth or checks the result against totalLandAvailable.
     */
    @SerializedName("ApproxLength")
    @Expose
    private Integer approxLength;

    @SerializedName("ApproxBreadth")
    @Expose
    private Integer approxBreadth;

    @SerializedName("LandValue")
    @Expose
    private String landValue;

    @SerializedName("Ownership")
    @Expose
    private String ownership;

    @SerializedName("OtherSchoolsExist")
    @Expose
    private String otherSchoolsExist;

    @SerializedName("SchoolCount")
    @Expose
    private String schoolCount;

    public final Integer getApproxBreadth() {
        return this.approxBreadth;
    }

    public final Integer getApproxLength() {
        return this.approxLength;
    }

    public final String getLandValue() {
        return this.landValue;
    }

    public final String getMeasurement() {
        return this.measurement;
    }

    public final String getOtherSchoolsExist() {
        return this.otherSchoolsExist;
    }

    public final String getOwnership() {
        return this.ownership;
    }

    public final String getSchoolCount() {
        return this.schoolCount;
    }

    public final Integer getTotalLandAvailable() {
        return this.totalLandAvailable;
    }
}
