/*
 * Mutable school sign-up record that code fills through setters and Gson reads or writes under
 * keys such as SchoolName, ContactNo and RegistrationStatus. The int fields start at -1 and
 * demoStatus at false. A record built in code and sent before those setters run therefore carries
 * -1 rather than 0.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SchoolRegistration implements Serializable {

    /**
     * The class has an implicit no-argument constructor, so Gson runs these initializers before it
     * reads the JSON. Keys missing from a payload therefore leave -1 in place: a response without
     * OfferCouponCode gives getOfferCouponCode() == -1.
     */
    @SerializedName("Id")
    @Expose
    private int id = -1;
    @SerializedName("SchoolName")
    @Expose
    private String schoolName;
    @SerializedName("AuthorisedPersonName")
    @Expose
    private String authorisedPersonName;
    @SerializedName("ContactNo")
    @Expose
    private String contactNo;
    @SerializedName("RegistrationStatus")
    @Expose
    private int registrationStatus = -1;
    @SerializedName("OfferCouponCode")
    @Expose
    private int offerCouponCode = -1;
    @SerializedName("SchoolStrength")
    @Expose
    private int schoolStrength = -1;
    /**
     * This is a primitive boolean, so a payload without DemoStatus reads as false and cannot be
     * told apart from an explicit false.
     */
    @SerializedName("DemoStatus")
    @Expose
    private boolean demoStatus;

    public final String getAuthorisedPersonName() {
        return authorisedPersonName;
    }

    public final String getContactNo() {
        return contactNo;
    }

    public final boolean isDemoStatus() {
        return demoStatus;
    }

    public final int getId() {
        return id;
    }

    public final int getOfferCouponCode() {
        return offerCouponCode;
    }

    public final int getRegistrationStatus() {
        return registrationStatus;
    }

    public final String getSchoolName() {
        return schoolName;
    }

    public final int getSchoolStrength() {
        return schoolStrength;
    }

    public final void setAuthorisedPersonName(String authorisedPersonName) {
        this.authorisedPersonName = authorisedPersonName;
    }

    public final void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public final void setDemoStatus(boolean demoStatus) {
        this.demoStatus = demoStatus;
    }

    public final void setStateId(int stateId) {
    }

    /**
     * The setters store their values unchecked. Passing -1 restores the unset marker, and any
     * other int, negative ones included, is kept as given.
     */
    public final void setId(int id) {
        this.id = id;
    }

    public final void setOfferCouponCode(int offerCouponCode) {
        this.offerCouponCode = offerCouponCode;
    }

    public final void setRegistrationStatus(int registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    public final void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public final void setSchoolStrength(int schoolStrength) {
        this.schoolStrength = schoolStrength;
    }

    public final void setDistrictId(int districtId) {
    }


}
