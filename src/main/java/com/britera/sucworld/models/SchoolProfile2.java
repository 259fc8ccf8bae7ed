/*
 * Holds a school's profile from JSON: serial number, organisation name and photo, principal email
 * and address, and an authorised person's name and contact number. Only the photo has a setter, so
 * it is the one field code can replace after parsing. All others stay as deserialized.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SchoolProfile2 implements Serializable {

    /**
     * Boxed, so getSno returns null rather than 0 when the SNO key is missing.
     */
    @Expose
    @SerializedName("SNO")
    private Integer sno;

    @Expose
    @SerializedName("OrganizationName")
    private String organizationName;

    @Expose
    @SerializedName("PrincipalEmail")
    private String principalEmail;

    @Expose
    @SerializedName("PrincipalAddress")
    private String principalAddress;

    /**
     * A plain string with no format check. Whatever setOrganizationPhoto stores, the getter
     * returns unchanged.
     */
    @Expose
    @SerializedName("OrganizationPhoto")
    private String organizationPhoto;

    @Expose
    @SerializedName("AuthorisedPersonName")
    private String authorisedPersonName;

    @Expose
    @SerializedName("AuthorisedPersonContactNo")
    private String authorisedPersonContactNo;

    public String getAuthorisedPersonContactNo() {
        return authorisedPersonContactNo;
    }

    public String getAuthorisedPersonName() {
        return authorisedPersonName;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getOrganizationPhoto() {
        return organizationPhoto;
    }

    public String getPrincipalAddress() {
        return principalAddress;
    }

    public String getPrincipalEmail() {
        return principalEmail;
    }

    public Integer getSno() {
        return sno;
    }

    public void setOrganizationPhoto(String organizationPhoto) {
        this.organizationPhoto = organizationPhoto;
    }
}
