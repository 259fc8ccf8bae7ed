/*
 * Carries login data in both directions: the credentials and organisation code the app sets, and
 * profile fields such as role, student name, id card number and class that arrive in JSON. The
 * remember and back flags let the app keep preferences on the same object.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginUser implements Serializable {

    /**
     * UniqueCode and UCODE are separate keys held in separate fields.
     */
    @SerializedName("UniqueCode")
    @Expose
    private String uniqueCode;

    @SerializedName("Password")
    @Expose
    private String password;

    @SerializedName("OrganizationCode")
    @Expose
    private String organizationCode;

    @SerializedName("RoleID")
    @Expose
    private String roleId;

    @SerializedName("UCODE")
    @Expose
    private String ucode;

    @SerializedName("StudentName")
    @Expose
    private String studentName;

    @SerializedName("IDCARDNO")
    @Expose
    private String idCardNo;

    /**
     * The key is "classID" with this exact casing; the boxed value stays null until it is set.
     */
    @SerializedName("classID")
    @Expose
    private Integer classId;

    @SerializedName("ClassName")
    @Expose
    private String className;

    /**
     * Null until set, unlike rememberMe, so callers must guard against unboxing null.
     */
    @SerializedName("isBackEnabled")
    @Expose
    private Boolean backEnabled;

    /**
     * Starts at false, so a user counts as not remembered unless the JSON or setRememberMe says
     * otherwise.
     */
    @SerializedName("isRemembered")
    @Expose
    private Boolean rememberMe = false;

    public Integer getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public Boolean getBackEnabled() {
        return backEnabled;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getPassword() {
        return password;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getUcode() {
        return ucode;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public Boolean getRememberMe() {
        return rememberMe;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setBackEnabled(Boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    public void setRememberMe(Boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    // Accepts a value without storing it.
    public void setUnusedText(String text) {
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    /**
     * Stores the text exactly as given, with no checks here.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
