/*
 * Describes a visit request: the organization's code and name, an authorised person's name and
 * contact number, a location, a student count and a visit time, all read from JSON and read-only
 * afterwards.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class VisitRequest implements Serializable {
    @SerializedName("OrganizationCode")
    @Expose
    private String organizationCode;

    @SerializedName("AuthorisedPersonContactNo")
    @Expose
    private String authorisedPersonContactNo;

    @SerializedName("AuthorisedPersonName")
    @Expose
    private String authorisedPersonName;

    /**
     * The coordinates under "Lat" and "Longt" arrive as strings, so they must be parsed before any
     * numeric use.
     */
    @SerializedName("Lat")
    @Expose
    private String lat;

    @SerializedName("Longt")
    @Expose
    private String longt;

    /**
     * Boxed, so it is null rather than 0 when the key is missing.
     */
    @SerializedName("StudentCount")
    @Expose
    private Integer studentCount;

    @SerializedName("OrganizationName")
    @Expose
    private String organizationName;

    @SerializedName("VisitTime")
    @Expose
    private String visitTime;

    public String getAuthorisedPersonContactNo() {
        return authorisedPersonContactNo;
    }

    public String getAuthorisedPersonName() {
        return authorisedPersonName;
    }

    public String getLat() {
        return lat;
    }

    public String getLongt() {
        return longt;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public Integer getStudentCount() {
        return studentCount;
    }

    public String getVisitTime() {
        return visitTime;
    }
}
