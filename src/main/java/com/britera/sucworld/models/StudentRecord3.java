/*
 * Holds one student's record as read from JSON: organisation, class, academic year, personal and
 * parent details, login fields and an optional photo. Some fields have setters, so a record can be
 * built or edited in code. Others, such as organisationId, organisationName, studentFullName,
 * classLevel, fatherEmail, password, academicYearId, academicYearName and deleted, have only
 * getters and are filled only by deserialization. Gson matches each @SerializedName key exactly,
 * including the lower-case "executiveLoginID" and "id".
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StudentRecord3 implements Serializable{
    @SerializedName("OrganisationId")
    @Expose
    private Integer organisationId;
    @SerializedName("OrganisationName")
    @Expose
    private String organisationName;
    @SerializedName("OrganisationCode")
    @Expose
    private String organisationCode;
    @SerializedName("ClassId")
    @Expose
    private Integer classId;
    @SerializedName("ClassName")
    @Expose
    private String className;
    /**
     * studentInitial, studentName and studentFullName are three separate fields; setting the first
     * two does not change studentFullName.
     */
    @SerializedName("StudentInitial")
    @Expose
    private String studentInitial;
    @SerializedName("StudentName")
    @Expose
    private String studentName;
    @SerializedName("StudentFullName")
    @Expose
    private String studentFullName;
    @SerializedName("ClassLevel")
    @Expose
    private Integer classLevel;
    /**
     * The date of birth is kept as the raw JSON string; no parsing happens here.
     */
    @SerializedName("DOB")
    @Expose
    private String dob;
    /**
     * Gson maps a byte array to and from a JSON array of numbers, not a base64 string.
     */
    @SerializedName("Photo")
    @Expose
    private byte[] photo;
    @SerializedName("FatherName")
    @Expose
    private String fatherName;
    @SerializedName("FatherAddress")
    @Expose
    private String fatherAddress;
    @SerializedName("FatherEmail")
    @Expose
    private String fatherEmail;
    @SerializedName("FatherContactNumber")
    @Expose
    private String fatherContactNumber;
    @SerializedName("Password")
    @Expose
    private String password;
    @SerializedName("AcademicYearId")
    @Expose
    private Integer academicYearId;
    @SerializedName("AcademicYearName")
    @Expose
    private String academicYearName;
    /**
     * A Boolean rather than a boolean, so a record without "IsDeleted" returns null from
     * getDeleted, and unboxing that null throws NullPointerException.
     */
    @SerializedName("IsDeleted")
    @Expose
    private Boolean deleted;
    @SerializedName("executiveLoginID")
    @Expose
    private String executiveLoginId;
    /**
     * An Integer, so it stays null until the JSON or setId supplies it.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("RollNo")
    @Expose
    private String rollNo;

    public void setFatherAddress(String fatherAddress) {
        this.fatherAddress = fatherAddress;
    }

    public void setFatherContactNumber(String fatherContactNumber) {
        this.fatherContactNumber = fatherContactNumber;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOrganisationCode(String organisationCode) {
        this.organisationCode = organisationCode;
    }

    /**
     * Stores the caller's array itself, and getPhoto returns that same array, so a change either
     * side makes to it shows in the record.
     */
    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public void setRollNo(String rollNo) {
        this.rollNo = rollNo;
    }

    public void setStudentInitial(String studentInitial) {
        this.studentInitial = studentInitial;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public Integer getAcademicYearId() {
        return academicYearId;
    }

    public String getAcademicYearName() {
        return academicYearName;
    }

    public Integer getClassId() {
        return classId;
    }

    public Integer getClassLevel() {
        return classLevel;
    }

    public String getClassName() {
        return className;
    }

    public String getDob() {
        return dob;
    }

    public String getExecutiveLoginId() {
        return executiveLoginId;
    }

    public String getFatherAddress() {
        return fatherAddress;
    }

    public String getFatherContactNumber() {
        return fatherContactNumber;
    }

    public String getFatherEmail() {
        return fatherEmail;
    }

    public String getFatherName() {
        return fatherName;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public String getOrganisationCode() {
        return organisationCode;
    }

    public Integer getOrganisationId() {
        return organisationId;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public String getPassword() {
        return password;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getRollNo() {
        return rollNo;
    }

    public String getStudentFullName() {
        return studentFullName;
    }

    public String getStudentInitial() {
        return studentInitial;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setExecutiveLoginId(String executiveLoginId) {
        this.executiveLoginId = executiveLoginId;
    }
}
