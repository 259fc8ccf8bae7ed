package com.britera.sucworld.models;

import java.io.Serializable;

public class StudentDetails implements Serializable {

    @d.c.c.x.c_2("ClassName")
    @d.c.c.x.a
    private String className;

    @d.c.c.x.c_2("DOB")
    @d.c.c.x.a
    private String dob;

    @d.c.c.x.c_2("OTP")
    @d.c.c.x.a
    private String otp;

    @d.c.c.x.c_2("PAddress")
    @d.c.c.x.a
    private String parentAddress;

    @d.c.c.x.c_2("ParentName")
    @d.c.c.x.a
    private String parentName;

    @d.c.c.x.c_2("StudentInitial")
    @d.c.c.x.a
    private String studentInitial;

    @d.c.c.x.c_2("StudentName")
    @d.c.c.x.a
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
