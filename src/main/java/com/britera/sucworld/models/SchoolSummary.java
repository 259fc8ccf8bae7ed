/*
 * Summarises one school from JSON, with its name, code, status and total count, plus a checked
 * flag the app can toggle. Sorting by total is done with the static totalCountComparator.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

public class SchoolSummary implements Serializable, Comparator {

    @SerializedName("SchoolName")
    @Expose
    private String schoolName;

    @SerializedName("SchoolCodeGVT")
    @Expose
    private String schoolCode;

    @SerializedName("Status")
    @Expose
    private String status;

    @SerializedName("TotalCount")
    @Expose
    private Integer totalCount;

    /**
     * Boxed, so it is null until the JSON or setChecked gives it a value.
     */
    @SerializedName("isChecked")
    @Expose
    private Boolean checked;

    /**
     * Sorts the largest total first by subtracting o1's count from o2's: totals 5 and 12 give 7,
     * so the school with 12 comes first. Both totals must be non-null.
     */
    public static final Comparator<SchoolSummary> totalCountComparator = new Comparator<SchoolSummary>() {

        @Override
        public int compare(SchoolSummary o1, SchoolSummary o2) {
            return o2.totalCount.intValue() - o1.totalCount.intValue();
        }
    };

    public Boolean getChecked() {
        return checked;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return 0;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getStatus() {
        return status;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
