/*
 * Orders StudentInfo2 objects by a mode fixed at construction: 0 by roll number ascending, 1 by
 * name ignoring case. Other modes, and any comparison that throws, return 0 so the pair stays
 * where it was.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.DebugLog;

public class StudentSortComparator implements java.util.Comparator<StudentInfo2> {
    private int sortMode;


    public StudentSortComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(StudentInfo2 x,StudentInfo2 y) {

        try {
            // Roll numbers are subtracted: rolls 3 and 11 give -8, so roll 3 sorts first.
            if (sortMode == 0) return x.getRollNo() - y.getRollNo();
            if (sortMode == 1) {
                String a = x.getStudentName(), b = y.getStudentName();
                // Null names sort before all other names.
                if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
                return a.compareToIgnoreCase(b);
            }

        }catch (Exception e) {
            // An exception is logged and the pair is treated as
            // equal.
            DebugLog.logDebug("StudentsListInfoComparator Exception", e.getMessage());
        }
        return 0;
    }
}
