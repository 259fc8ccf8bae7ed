/*
 * Read-only profile of a franchiser filled from JSON: the name, contact details, address parts,
 * qualification and creation info. Every key carries the "Franchiser" prefix except Id, CreatedOn
 * and CreatedDate.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Franchiser implements Serializable {

    /**
     * A primitive int, so a missing "Id" key leaves 0 rather than null, and callers cannot tell an
     * absent id from zero.
     */
    @SerializedName("Id")
    @Expose
    private int id;

    @SerializedName("FranchiserName")
    @Expose
    private String franchiserName;

    @SerializedName("FranchiserAddress")
    @Expose
    private String address;

    @SerializedName("FranchiserEmail")
    @Expose
    private String email;

    @SerializedName("FranchiserLocationName")
    @Expose
    private String locationName;

    /**
     * Kept as a String, so the code is stored exactly as sent.
     */
    @SerializedName("FranchiserPincode")
    @Expose
    private String pincode;

    @SerializedName("FranchiserState")
    @Expose
    private String state;

    @SerializedName("FranchiserQualification")
    @Expose
    private String qualification;

    @SerializedName("FranchiserMobileNo")
    @Expose
    private String mobileNo;

    @SerializedName("FranchiserDistrict")
    @Expose
    private String district;

    /**
     * Creation info arrives twice: as text under "CreatedOn" and as an int under "CreatedDate".
     */
    @SerializedName("CreatedOn")
    @Expose
    private String createdOn;

    /**
     * Also a primitive int, so it is 0 when the key is absent.
     */
    @SerializedName("CreatedDate")
    @Expose
    private int createdDate;

    public int getCreatedDate() {
        return createdDate;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public String getEmail() {
        return email;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getFranchiserName() {
        return franchiserName;
    }

    public String getPincode() {
        return pincode;
    }

    public String getQualification() {
        return qualification;
    }

    public String getState() {
        return state;
    }

    public int getId() {
        return id;
    }
}
