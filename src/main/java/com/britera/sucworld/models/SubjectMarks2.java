package com.britera.sucworld.models;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class SubjectMarks2 implements Serializable {

    @d.c.c.x.c_2("MarksObtained")
    @d.c.c.x.a
    private Double marksObtained;
    @d.c.c.x.c_2("Subjects")
    @d.c.c.x.a
    private String subjects;
    @d.c.c.x.c_2("TotalMarks")
    @d.c.c.x.a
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
