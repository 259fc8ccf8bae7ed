package com.britera.sucworld.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier of five strings and two byte arrays for passing between Android components.
 */
public class ParcelData implements Parcelable {

    public static final Creator<ParcelData> CREATOR = new Creator<ParcelData>() {
        @Override
        public ParcelData createFromParcel(Parcel in) {
            return new ParcelData(in);
        }

        @Override
        public ParcelData[] newArray(int size) {
            return new ParcelData[size];
        }
    };

    private String primary, secondary, tertiary, quaternary, quinary;
    private byte[] blob;
    private byte[] extraBlob;

    public ParcelData() {

    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Swapping any two shifts
     * every later value.
     */
    private ParcelData(Parcel input) {
        this.primary = input.readString();
        this.secondary = input.readString();
        this.tertiary = input.readString();
        this.quaternary = input.readString();
        this.quinary = input.readString();
        // createByteArray returns null when a null array was written, so both blobs may be null.
        this.blob = input.createByteArray();
        this.extraBlob = input.createByteArray();
    }

    public String getTertiary() {
        return tertiary;
    }

    public String getQuaternary() {
        return quaternary;
    }

    public String getQuinary() {
        return quinary;
    }

    public byte[] getBlob() {
        return blob;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getSecondary() {
        return secondary;
    }

    public byte[] getExtraBlob() {
        return extraBlob;
    }

    public void setTertiary(String tertiary) {
        this.tertiary = tertiary;
    }

    public void setQuaternary(String quaternary) {
        this.quaternary = quaternary;
    }

    public void setQuinary(String quinary) {
        this.quinary = quinary;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public void setExtraBlob(byte[] extraBlob) {
        this.extraBlob = extraBlob;
    }

    /**
     * Write order defines the wire layout the private constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primary);
        dest.writeString(this.secondary);
        dest.writeString(this.tertiary);
        dest.writeString(this.quaternary);
        dest.writeString(this.quinary);
        dest.writeByteArray(blob);
        dest.writeByteArray(extraBlob);
    }
}
