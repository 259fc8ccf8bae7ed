/*
 * Holds one subject's mark in an exam, read from JSON and editable through setters. Instances are
 * equal by subjectId, but as a Comparator they order by examSubjectId, so the sort key differs
 * from the lookup key.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

public class ExamSubjectMark implements Serializable, Comparator<ExamSubjectMark> {

    @SerializedName("Id")
    @Expose
    private Integer id;

    @SerializedName("ExamSubjectId")
    @Expose
    private Integer examSubjectId;

    @SerializedName("SubjectId")
    @Expose
    private Integer subjectId;

    @SerializedName("SubjectName")
    @Expose
    private String subjectName;

    @SerializedName("TotalMarks")
    @Expose
    private Integer totalMarks;

    /**
     * Marks obtained are a String while total marks are an Integer, so callers parse the obtained
     * value before comparing it with the total.
     */
    @SerializedName("MarksObtained")
    @Expose
    private String marksObtained;

    public Integer getExamSubjectId() {
        return examSubjectId;
    }

    public Integer getId() {
        return id;
    }

    public String getMarksObtained() {
        return marksObtained;
    }

    public Integer getSubjectId() {
        return subjectId;
    }

    /**
     * Matches on subjectId alone and ignores marks and names; subjectId must be set on this
     * instance, or calling equals on it throws a NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExamSubjectMark) {
            ExamSubjectMark that = (ExamSubjectMark) obj;
            if (this.subjectId.equals(that.subjectId))
                return true;
        }
        return false;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public Integer getTotalMarks() {
        return totalMarks;
    }

    /**
     * Sorts ascending by subtracting exam-subject ids: ids 3 and 7 give -4, so the first item
     * comes first. Both ids must be non-null, because intValue is called on each.
     */
    @Override
    public int compare(ExamSubjectMark o1, ExamSubjectMark o2) {
        return o1.getExamSubjectId().intValue() - o2.getExamSubjectId().intValue();
    }

    // Accepts a value without storing it.
    public void setUnusedFlag(Boolean flag) {
    }

    /**
     * Uses only subjectId, matching equals; subjectId 4 gives 80, and a null subjectId throws when
     * it is unboxed.
     */
    @Override
    public int hashCode() {
        return this.subjectId * 20;
    }

    public void setMarksObtained(String marksObtained) {
        this.marksObtained = marksObtained;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTotalMarks(Integer totalMarks) {
        this.totalMarks = totalMarks;
    }
}
