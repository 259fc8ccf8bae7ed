/*
 * Holds one subject's score as Gson parses it from JSON, pairing the marks obtained with the
 * subject name and the total marks, and lets each value be replaced later through a setter.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

import lombok.Getter;

/**
 * Lombok generates a getter for each of the three fields, while the setters are written out by
 * hand below.
 */
@Getter
public class SubjectMarks2 implements Serializable {

    /**
     * Marks obtained are a Double and the total is an Integer, so a fractional score such as 47.5
     * out of 50 fits.
     */
    @com.google.gson.annotations.SerializedName("MarksObtained")
    @com.google.gson.annotations.Expose
    private Double marksObtained;
    @com.google.gson.annotations.SerializedName("Subjects")
    @com.google.gson.annotations.Expose
    private String subjects;
    @com.google.gson.annotations.SerializedName("TotalMarks")
    @com.google.gson.annotations.Expose
    private Integer totalMarks;

    public void setMarksObtained(Double marksObtained) {
        this.marksObtained = marksObtained;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public void setTotalMarks(Integer totalMarks) {
        this.totalMarks = totalMarks;
    }
}
