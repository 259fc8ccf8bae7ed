/*
 * Holds a school's contact details parsed from JSON: head master name, mandal, mobile number,
 * school name and school id. All five are strings, the id included, so ids compare as text rather
 * than numbers. There are no setters.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class SchoolContact implements Serializable {
    @SerializedName("HeadMasterName")
    @Expose
    private String headMasterName;

    @SerializedName("Mandal")
    @Expose
    private String mandal;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("School")
    @Expose
    private String school;
    /**
     * The key is Schoolid with a lowercase i, and it must match the server's key exactly for the
     * field to fill.
     */
    @SerializedName("Schoolid")
    @Expose
    private String schoolId;

    public final String getHeadMasterName() {
        return this.headMasterName;
    }

    public final String getMandal() {
        return this.mandal;
    }

    public final String getMobileNumber() {
        return this.mobileNumber;
    }

    public final String getSchool() {
        return this.school;
    }

    public final String getSchoolId() {
        return this.schoolId;
    }
}
