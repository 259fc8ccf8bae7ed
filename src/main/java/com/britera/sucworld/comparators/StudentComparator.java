package com.britera.sucworld.comparators;

import com.britera.sucworld.models.StudentInfo2;

public class StudentComparator implements java.util.Comparator<StudentInfo2> {
    @Override
    public int compare(StudentInfo2 x, StudentInfo2 y) {
        // Roll numbers decide only when both are positive. Students with a positive roll come
        // before those with roll 0 or negative, and the latter are ordered by name.
        if ((x.getRollNo() > 0) && (y.getRollNo() > 0))
            return (x.getRollNo()-y.getRollNo());
        else if ((x.getRollNo() > 0) != (y.getRollNo() > 0))
            return (x.getRollNo() > 0) ? -1 : 1;
        else
            return (x.getStudentName().compareToIgnoreCase(y.getStudentName()));
    }
}
