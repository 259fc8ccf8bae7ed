/*
 * Holds a school's name, district, mandels value, status and student count from JSON. It also
 * offers a comparator that sorts instances by student count, highest first.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Comparator;

public class SchoolInfo3 implements Serializable, Comparable {

    // Orders by student count, highest first.
    public static final Comparator<SchoolInfo3> STUDENT_COUNT_COMPARATOR = new Comparator<SchoolInfo3>() {
        // Returns a positive number when o2 has more students, so o2 sorts first: counts 40 and 90
        // give 90 - 40 = 50, putting the 90 school ahead. Throws NullPointerException if either
        // count is null.
        public int compare(SchoolInfo3 o1, SchoolInfo3 o2) {
            return o2.studentCount.intValue() - o1.studentCount.intValue();
        }

    };
    @Expose
    @SerializedName("Mandels")
    private String mandels;

    @Expose
    @SerializedName("SchoolName")
    private String schoolName;

    @Expose
    @SerializedName("District")
    private String district;

    @Expose
    @SerializedName("Staus")
    private String status;

    /**
     * Null when the StudentCount key is absent.
     */
    @Expose
    @SerializedName("StudentCount")
    private Integer studentCount;

    public String getDistrict() {
        return district;
    }

    public String getMandels() {
        return mandels;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getStatus() {
        return status;
    }

    public Integer getStudentCount() {
        return studentCount;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
