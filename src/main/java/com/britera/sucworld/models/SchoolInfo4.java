/*
 * Read-only profile of one school from JSON: codes, names, three address fields, principal and
 * authorised-person contacts, pin code, landmark, a photo string and two headcounts. Only Gson
 * sets these values, and each getter returns its field unchanged. Nothing here merges fields that
 * overlap or checks them against one another.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SchoolInfo4 implements Serializable {

    /**
     * OrganizationCode and OCODE are separate keys stored in separate fields, and filling one
     * never fills the other.
     */
    @SerializedName("OrganizationCode")
    @Expose
    private String organizationCode;
    @SerializedName("OrganizationName")
    @Expose
    private String organizationName;
    @SerializedName("AuthorisedPersonName")
    @Expose
    private String authorisedPersonName;
    @SerializedName("PrincipalAddress")
    @Expose
    private String principalAddress;
    @SerializedName("AuthorisedPersonContactNo")
    @Expose
    private String authorisedPersonContactNo;
    /**
     * StudentCount and Strength are also separate keys. Each is a boxed Integer left null when its
     * key is absent, so unboxing either without a null check throws.
     */
    @SerializedName("StudentCount")
    @Expose
    private Integer studentCount;
    @SerializedName("OCODE")
    @Expose
    private String ocode;
    /**
     * Address, OrganizationAddress and PrincipalAddress are three independent strings, and
     * getAddress returns only the Address key.
     */
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("OrganizationAddress")
    @Expose
    private String organizationAddress;
    @SerializedName("Strength")
    @Expose
    private Integer strength;
    @SerializedName("PinCode")
    @Expose
    private String pinCode;
    @SerializedName("PrincipalName")
    @Expose
    private String principalName;
    @SerializedName("PrincipalContactNumber")
    @Expose
    private String principalContactNumber;
    @SerializedName("NearestLandMark")
    @Expose
    private String nearestLandmark;
    /**
     * SchoolPhoto holds whatever string the server sends; this class neither decodes nor loads it.
     */
    @SerializedName("SchoolPhoto")
    @Expose
    private String schoolPhoto;


    public String getAddress() {
        return address;
    }

    public String getAuthorisedPersonContactNo() {
        return authorisedPersonContactNo;
    }

    public String getAuthorisedPersonName() {
        return authorisedPersonName;
    }

    public String getNearestLandmark() {
        return nearestLandmark;
    }

    public String getOcode() {
        return ocode;
    }

    public String getOrganizationAddress() {
        return organizationAddress;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getPrincipalAddress() {
        return principalAddress;
    }

    public String getPrincipalContactNumber() {
        return principalContactNumber;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public String getSchoolPhoto() {
        return schoolPhoto;
    }

    public Integer getStrength() {
        return strength;
    }

    public Integer getStudentCount() {
        return studentCount;
    }
}
