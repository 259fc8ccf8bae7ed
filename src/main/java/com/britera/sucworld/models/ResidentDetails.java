/*
 * Holds a resident's identity and address details, mapping short JSON keys onto descriptive
 * fields, with a getter and setter for each, so Gson can fill it or code can build it by hand.
 * Three fields are numeric (uid as a long, yearOfBirth and pincode as ints) and default to 0;
 * every other field is a String that stays null until set.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResidentDetails implements Serializable {

    /**
     * A long holds ids beyond the int range; like the other primitives, it is 0 when the key is
     * absent.
     */
    @SerializedName("uid")
    @Expose
    private long uid;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("gender")
    @Expose
    private String gender;

    /**
     * Year of birth and the full dateOfBirth string are stored separately, so either can be
     * present without the other.
     */
    @SerializedName("yob")
    @Expose
    private int yearOfBirth;

    /**
     * Each short key must match the JSON exactly; for example, "co" fills careOf and "vtc" fills
     * villageTownCity.
     */
    @SerializedName("co")
    @Expose
    private String careOf;

    @SerializedName("vtc")
    @Expose
    private String villageTownCity;

    @SerializedName("po")
    @Expose
    private String postOffice;

    @SerializedName("dist")
    @Expose
    private String district;

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * As an int, a pincode loses any leading zero, and a missing key gives 0, which callers cannot
     * tell apart from a real value.
     */
    @SerializedName("pc")
    @Expose
    private int pincode;

    @SerializedName("dob")
    @Expose
    private String dateOfBirth;

    @SerializedName("subdist")
    @Expose
    private String subDistrict;

    @SerializedName("lm")
    @Expose
    private String landmark;

    @SerializedName("house")
    @Expose
    private String house;

    @SerializedName("street")
    @Expose
    private String street;

    public void setSubDistrict(String subDistrict) {
        this.subDistrict = subDistrict;
    }

    public String getSubDistrict() {
        return subDistrict;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setVillageTownCity(String villageTownCity) {
        this.villageTownCity = villageTownCity;
    }

    public String getVillageTownCity() {
        return villageTownCity;
    }

    public void setYearOfBirth(int yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    public int getYearOfBirth() {
        return yearOfBirth;
    }

    public String getCareOf() {
        return careOf;
    }

    public String getDistrict() {
        return district;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public String getHouse() {
        return house;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getName() {
        return name;
    }

    public int getPincode() {
        return pincode;
    }

    public String getPostOffice() {
        return postOffice;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    public void setCareOf(String careOf) {
        this.careOf = careOf;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPincode(int pincode) {
        this.pincode = pincode;
    }

    public void setPostOffice(String postOffice) {
        this.postOffice = postOffice;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
