/*
 * Holds one student's details read from JSON: roll number, name, initial, parent name, address,
 * date of birth, photo reference, parent contact number and an approval value. Every field is
 * exposed through getters only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class StudentRecord2 implements Serializable {
    @SerializedName("RollNo")
    @Expose
    private Integer rollNo;

    @SerializedName("StudentName")
    @Expose
    private String studentName;

    @SerializedName("StudentInitial")
    @Expose
    private String studentInitial;

    @SerializedName("ParentName")
    @Expose
    private String parentName;

    @SerializedName("PAddress")
    @Expose
    private String pAddress;

    /**
     * Kept as the raw text from "DOB"; no date parsing happens here.
     */
    @SerializedName("DOB")
    @Expose
    private String dob;

    @SerializedName("StudentPhoto")
    @Expose
    private String studentPhoto;

    @SerializedName("PContactNo")
    @Expose
    private String pContactNo;


    /**
     * Boxed, so a missing "IsApproved" yields null rather than 0 and callers must check before
     * unboxing.
     */
    @SerializedName("IsApproved")
    @Expose
    private Integer isApproved;

    public String getDob() {
        return dob;
    }

    public Integer getIsApproved() {
        return isApproved;
    }

    public String getPAddress() {
        return pAddress;
    }

    public String getPContactNo() {
        return pContactNo;
    }

    public String getParentName() {
        return parentName;
    }

    public Integer getRollNo() {
        return rollNo;
    }

    public String getStudentInitial() {
        return studentInitial;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentPhoto() {
        return studentPhoto;
    }
}
