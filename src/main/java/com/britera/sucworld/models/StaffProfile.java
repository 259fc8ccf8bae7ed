/*
 * Holds a staff member's full profile from JSON: ids, contact and address details, department,
 * designation, gender, birth date, family names, a logo path and two organisation name fields,
 * plus an in-memory selection flag. Setters cover only name, address, contact number, email,
 * designation, father's name, UCODE and the flag. Equality and hashing cover sixteen string fields
 * and leave out sno, staffId, levelId, organizationName, guardian and selected, so records
 * differing only in those count as the same. Every setter except setSelected changes a compared
 * field, so a profile must not be edited while it is a key in a hash-based collection.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class StaffProfile implements Serializable {

    /**
     * Primitive, so a missing SNO key leaves 0, as a missing LevelId does for levelId.
     */
    @Expose
    @SerializedName("SNO")
    private int sno;

    @Expose
    @SerializedName("Staffid")
    private String staffId;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("Address")
    private String address;

    @Expose
    @SerializedName("City")
    private String city;

    @Expose
    @SerializedName("ContactNo")
    private String contactNo;

    @Expose
    @SerializedName("Email")
    private String email;

    @Expose
    @SerializedName("State")
    private String state;

    /**
     * Filled from its own City1 key, separate from city. Both take part in equals and hashCode.
     */
    @Expose
    @SerializedName("City1")
    private String city1;

    @Expose
    @SerializedName("Country")
    private String country;

    @Expose
    @SerializedName("Department")
    private String department;

    @Expose
    @SerializedName("Designation")
    private String designation;

    @Expose
    @SerializedName("Gender")
    private String gender;

    @Expose
    @SerializedName("UCODE")
    private String ucode;

    @Expose
    @SerializedName("LogoPath")
    private String logoPath;

    @Expose
    @SerializedName("LevelId")
    private int levelId;

    @Expose
    @SerializedName("OrganizationName")
    private String organizationName;

    @Expose
    @SerializedName("DOB")
    private String dob;

    @Expose
    @SerializedName("FatherName")
    private String fatherName;

    @Expose
    @SerializedName("Guardian")
    private String guardian;

    /**
     * Filled from Orgname, while organizationName comes from OrganizationName. Gson matches keys
     * case-sensitively, so both can be set from one response, and only orgName takes part in
     * equality.
     */
    @Expose
    @SerializedName("Orgname")
    private String orgName;

    /**
     * Not exposed to Gson and left out of equals and hashCode.
     */
    private boolean selected;

    public String getAddress() {
        return address;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getDob() {
        return dob;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmail() {
        return email;
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof StaffProfile)) {
            return false;
        }
        // Once a field differs, EqualsBuilder skips the remaining comparisons. A null field
        // matches only another null.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.name, ((StaffProfile) object).name);
        builder.append(this.address, ((StaffProfile) object).address);
        builder.append(this.city, ((StaffProfile) object).city);
        builder.append(this.contactNo, ((StaffProfile) object).contactNo);
        builder.append(this.email, ((StaffProfile) object).email);
        builder.append(this.state, ((StaffProfile) object).state);
        builder.append(this.city1, ((StaffProfile) object).city1);
        builder.append(this.country, ((StaffProfile) object).country);
        builder.append(this.department, ((StaffProfile) object).department);
        builder.append(this.designation, ((StaffProfile) object).designation);
        builder.append(this.gender, ((StaffProfile) object).gender);
        builder.append(this.ucode, ((StaffProfile) object).ucode);
        builder.append(this.logoPath, ((StaffProfile) object).logoPath);
        builder.append(this.dob, ((StaffProfile) object).dob);
        builder.append(this.fatherName, ((StaffProfile) object).fatherName);
        builder.append(this.orgName, ((StaffProfile) object).orgName);
        return builder.isEquals();
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getGuardian() {
        return guardian;
    }

    /**
     * Boxes the primitive flag, so this never returns null.
     */
    public Boolean isSelected() {
        return this.selected;
    }

    /**
     * Folds the same sixteen fields in the same order as equals. Each step multiplies by 37 and
     * adds the field's hashCode, or 0 for null, which keeps equal profiles hashing alike.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.name);
        builder.append(this.address);
        builder.append(this.city);
        builder.append(this.contactNo);
        builder.append(this.email);
        builder.append(this.state);
        builder.append(this.city1);
        builder.append(this.country);
        builder.append(this.department);
        builder.append(this.designation);
        builder.append(this.gender);
        builder.append(this.ucode);
        builder.append(this.logoPath);
        builder.append(this.dob);
        builder.append(this.fatherName);
        builder.append(this.orgName);
        return builder.toHashCode();
    }

    public int getLevelId() {
        return levelId;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getName() {
        return name;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getSno() {
        return sno;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getUcode() {
        return ucode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    /**
     * Uses reflection, so every field, including contact details and the flag, appears in the
     * output.
     */
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnusedString(String value) {
    }

    public void setUcode(String ucode) {
        this.ucode = ucode;
    }
}
