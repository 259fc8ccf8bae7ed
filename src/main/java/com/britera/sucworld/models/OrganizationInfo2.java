/*
 * Holds an organization's code and name together with an approximate and an actual student count,
 * all read by Gson from JSON and exposed only through getters.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrganizationInfo2 implements Serializable
{
    @Expose
    @SerializedName("OrganizationCode")
    private String organizationCode;
    @Expose
    @SerializedName("OrganizationName")
    private String organizationName;
    /**
     * Both student counts are kept as strings, exactly as Gson copies them. A caller that compares
     * or adds them must parse them first and handle null when a key is missing.
     */
    @Expose
    @SerializedName("ApproxmateStudentCount")
    private String approximateStudentCount;
    @Expose
    @SerializedName("ActualStudentCount")
    private String actualStudentCount;

    public String getActualStudentCount() {
        return actualStudentCount;
    }

    public String getApproximateStudentCount() {
        return approximateStudentCount;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getOrganizationName() {
        return organizationName;
    }
}
