/*
 * Holds one student from JSON, with a roll number, code, name, and checked and clickable flags.
 * Ordering, equality and hashing all use the roll number alone, so a sorted list ranks students by
 * roll number and a set keeps one student per roll number.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Student implements Serializable, Comparable<Student> {
    @Expose
    @SerializedName("RollNo")
    private Integer rollNo;
    @Expose
    @SerializedName("StudentCode")
    private String studentCode;

    @Expose
    @SerializedName("StudentName")
    private String studentName;

    /**
     * This is a Boolean wrapper, so it can be null as well as true or false, unlike the primitive
     * clickable.
     */
    @Expose
    @SerializedName("isChecked")
    private Boolean checked;

    @Expose
    @SerializedName("isClickable")
    private boolean clickable;

    @Override
    public int compareTo(Student other) {
        // Subtracts the roll numbers, so roll 3 against roll 7 gives -4 and 3 sorts first; both
        // values are unboxed, so neither may be null.
        return this.rollNo - other.getRollNo();
    }

    public Integer getRollNo() {
        return rollNo;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public Boolean getChecked() {
        return checked;
    }

    public boolean isClickable() {
        return clickable;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals a Student.
        if (Student.class != obj.getClass()) {
            return false;
        }
        Student other = (Student) obj;
        // Calls equals on this object's roll number, so that number must not be null.
        if (!rollNo.equals(other.rollNo)) {
            return false;
        }
        return true;
    }

    public String getStudentName() {
        return studentName;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Unboxes rollNo, so roll 5 gives 31*1+5 = 36; this matches equals because both use only
        // the roll number.
        result = 31 * result + rollNo;
        return result;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

}
