/*
 * Read-only student profile supplied by Gson: code, initial, name, date of birth, address, contact
 * number, class and photo. All are strings, and each getter returns its value as received.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StudentInfo implements Serializable {

    @SerializedName("StudentCode")
    @Expose
    private String studentCode;
    @SerializedName("StudentInitial")
    @Expose
    private String studentInitial;
    /**
     * StudentName and Name are separate JSON keys stored in separate fields. getStudentName and
     * getName each return only their own key, and neither falls back to the other.
     */
    @SerializedName("StudentName")
    @Expose
    private String studentName;
    /**
     * The date of birth is kept as text, so any date arithmetic, such as working out an age, must
     * first parse it in the server's format.
     */
    @SerializedName("DOB")
    @Expose
    private String dob;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("ContactNo")
    @Expose
    private String contactNo;
    @SerializedName("ClassName")
    @Expose
    private String className;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("StudentPhoto")
    @Expose
    private String studentPhoto;

    public String getAddress() {
        return address;
    }

    public String getClassName() {
        return className;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getDob() {
        return dob;
    }

    public String getName() {
        return name;
    }

    public String getStudentCode() {
        return studentCode;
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
