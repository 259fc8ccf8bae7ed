/*
 * Holds a school's profile fields as strings: two address lines, a contact, a logo, an
 * organization code from "OCODE", a signature and the school name shown on its id card. Only the
 * organization code and the card name can be changed after deserialization; the rest are
 * read-only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SchoolProfile3 implements Serializable {
    @Expose
    @SerializedName("ADDRESS1")
    private String address1;

    @Expose
    @SerializedName("ADDRESS2")
    private String address2;

    @Expose
    @SerializedName("CONTACT")
    private String contact;

    /**
     * Logo and signature arrive as strings here, whereas ParcelData carries them as byte arrays,
     * so moving them into ParcelData needs a conversion.
     */
    @Expose
    @SerializedName("LOGO")
    private String logo;

    @Expose
    @SerializedName("OCODE")
    private String oCode;

    @Expose
    @SerializedName("SIGNATURE")
    private String signature;
    @Expose
    @SerializedName("SchoolNameOnIdCard")
    private String schoolNameOnIdCard;

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getContact() {
        return contact;
    }

    public String getLogo() {
        return logo;
    }

    public String getOCode() {
        return oCode;
    }

    public String getSignature() {
        return signature;
    }

    public String getSchoolNameOnIdCard() {
        return schoolNameOnIdCard;
    }

    public void setOCode(String oCode) {
        this.oCode = oCode;
    }

    public void setSchoolNameOnIdCard(String schoolNameOnIdCard) {
        this.schoolNameOnIdCard = schoolNameOnIdCard;
    }
}
