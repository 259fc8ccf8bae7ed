/*
 * Describes one trip made by an executive, as Gson reads it from JSON, with start time,
 * coordinates, travel mode, distance, fare and photo data. Identity rests on the id field alone:
 * equals, hashCode and toString all use it and nothing else, so two records with the same id count
 * as the same trip whatever their other values.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

public class TripRecord implements Serializable
{
    @Expose
    @SerializedName("ID")
    private Integer id;
    @Expose
    @SerializedName("EXECUTIVEID")
    private String executiveId;
    @Expose
    @SerializedName("ExecName")
    private String executiveName;
    @Expose
    @SerializedName("TRIPSTATUS")
    private String tripStatus;
    @Expose
    @SerializedName("StartTime")
    private String startTime;
    @Expose
    @SerializedName("LATITUDE")
    private String latitude;
    @Expose
    @SerializedName("LONGITUDE")
    private String longitude;
    @Expose
    @SerializedName("MODEOFTRAVEL")
    private String modeOfTravel;
    /**
     * kms is a boxed Integer while fare is a String, so the two must be read differently; a
     * missing KMS key gives null.
     */
    @Expose
    @SerializedName("KMS")
    private Integer kms;
    @Expose
    @SerializedName("FARE")
    private String fare;
    @Expose
    @SerializedName("ExecutiveCode")
    private String executiveCode;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("P1")
    private Integer p1;
    @Expose
    @SerializedName("StudentCount")
    private Integer studentCount;
    @Expose
    @SerializedName("PhotoVerificationbit")
    private Integer photoVerificationBit;
    @Expose
    @SerializedName("Photo")
    private String photo;

    public String getExecutiveId() {
        return executiveId;
    }

    public String getExecutiveName() {
        return executiveName;
    }

    public String getExecutiveCode() {
        return executiveCode;
    }

    public String getFare() {
        return fare;
    }

    public Integer getId() {
        return id;
    }

    /**
     * The same instance is equal at once, and any object that is not a TripRecord, including null,
     * is not, since instanceof is false for null. Otherwise EqualsBuilder compares the two ids
     * with null-safe equality, so two records whose ids are both null are equal.
     */
    @Override
    public boolean equals(final java.lang.Object o) {

        if (o == this) {
            return true;
        }
        if (o instanceof TripRecord == false) {
            return false;
        }

        final TripRecord other = (TripRecord) o;
        final EqualsBuilder eb = new EqualsBuilder();

        eb.append(this.id, other.id);
        return eb.isEquals();
    }

    public Integer getKms() {
        return kms;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * HashCodeBuilder folds only the id into its default seed, so records that are equal by id
     * always get the same hash, including two with a null id.
     */
    @Override
    public int hashCode() {

        final HashCodeBuilder hb = new HashCodeBuilder();
        hb.append(this.id);
        return hb.toHashCode();
    }

    public String getModeOfTravel() {
        return modeOfTravel;
    }

    public String getName() {
        return name;
    }

    public Integer getP1() {
        return p1;
    }

    public String getPhoto() {
        return photo;
    }

    public Integer getPhotoVerificationBit() {
        return photoVerificationBit;
    }

    public String getStartTime() {
        return startTime;
    }

    public Integer getStudentCount() {
        return studentCount;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    /**
     * photoVerificationBit is the only field with a setter, so it is the one value that code can
     * change after parsing.
     */
    public void setPhotoVerificationBit(Integer photoVerificationBit) {
        this.photoVerificationBit = photoVerificationBit;
    }

    @Override
    public String toString() {

        final ToStringBuilder tsb = new ToStringBuilder(this);
        tsb.append("id", this.id);
        return tsb.toString();
    }
}
