package com.britera.sucworld.comparators;

import com.britera.sucworld.models.StudentInfo2;

public class StudentComparator implements java.util.Comparator<StudentInfo2> {
    @Override
    public int compare(StudentInfo2 x, StudentInfo2 y) {
        // Roll numbers decide only when both are positive. If either is 0 or negative, names
        // decide, so roll 0 is placed by name against everyone.
        if ((x.getRollNo() > 0) && (y.getRollNo() > 0))
            return (x.getRollNo()-y.getRollNo());
        else
            return (x.getStudentName().compareToIgnoreCase(y.getStudentName()));
    }
}
