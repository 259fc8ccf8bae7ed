/*
 * Carries an organization's name, two address lines, contact number, a logo and a signature
 * between Android components as a Parcelable. writeToParcel writes five strings and then two byte
 * arrays, and the private constructor reads them back in exactly that order; changing one side
 * without the other shifts every later field. The CREATOR is what the platform calls to rebuild an
 * instance from a parcel.
 */
package com.britera.sucworld.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelData implements Parcelable {

    public static final Creator<ParcelData> CREATOR = new Creator<ParcelData>() {
        @Override
        public ParcelData createFromParcel(Parcel in) {
            return new ParcelData(in);
        }

        @Override
        public ParcelData[] newArray(int size) {
            // Used when the platform unparcels an array; the returned array holds only null slots.
            return new ParcelData[size];
        }
    };

    /**
     * primary has no accessor here, so it only travels through the parcel round trip and stays
     * null on an instance built with the public constructor.
     */
    private String primary, organizationName, addressLine1, addressLine2, contactNumber;
    private byte[] logo;
    private byte[] signature;

    /**
     * Leaves every field null; callers fill it through the setters before parceling.
     */
    public ParcelData() {

    }

    private ParcelData(Parcel input) {
        this.primary = input.readString();
        this.organizationName = input.readString();
        this.addressLine1 = input.readString();
        this.addressLine2 = input.readString();
        this.contactNumber = input.readString();
        // createByteArray returns null when a null array was written, so logo and signature may be null.
        this.logo = input.createByteArray();
        this.signature = input.createByteArray();
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public byte[] getLogo() {
        return logo;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setLogo(byte[] logo) {
        this.logo = logo;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primary);
        dest.writeString(this.organizationName);
        dest.writeString(this.addressLine1);
        dest.writeString(this.addressLine2);
        dest.writeString(this.contactNumber);
        dest.writeByteArray(logo);
        dest.writeByteArray(signature);
    }
}
