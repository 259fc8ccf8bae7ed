/*
 * Holds a student's profile as Gson maps it from JSON: class, date of birth, a one-time code, an
 * address, the parent's name and the student's name and initial. Every field is a String read
 * through a getter, and the class has no setters, so values come only from JSON parsing or Java
 * deserialization.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class StudentDetails implements Serializable {

    @com.google.gson.annotations.SerializedName("ClassName")
    @com.google.gson.annotations.Expose
    private String className;

    /**
     * The date of birth stays as the raw JSON string, and nothing here parses or checks its
     * format.
     */
    @com.google.gson.annotations.SerializedName("DOB")
    @com.google.gson.annotations.Expose
    private String dob;

    @com.google.gson.annotations.SerializedName("OTP")
    @com.google.gson.annotations.Expose
    private String otp;

    /**
     * The JSON key PAddress is stored under the field name parentAddress.
     */
    @com.google.gson.annotations.SerializedName("PAddress")
    @com.google.gson.annotations.Expose
    private String parentAddress;

    @com.google.gson.annotations.SerializedName("ParentName")
    @com.google.gson.annotations.Expose
    private String parentName;

    @com.google.gson.annotations.SerializedName("StudentInitial")
    @com.google.gson.annotations.Expose
    private String studentInitial;

    @com.google.gson.annotations.SerializedName("StudentName")
    @com.google.gson.annotations.Expose
    private String studentName;

    public String getClassName() {
        return this.className;
    }

    public String getDob() {
        return this.dob;
    }

    public String getOtp() {
        return this.otp;
    }

    public String getParentAddress() {
        return this.parentAddress;
    }

    public String getParentName() {
        return this.parentName;
    }

    public String getStudentInitial() {
        return this.studentInitial;
    }

    public String getStudentName() {
        return this.studentName;
    }
}
