/*
 * Orders SubjectMarks objects by one of five keys chosen at construction, while accepting any
 * Object. Modes 0 and 3 compare subject and student names ignoring case, 1 and 2 compare marks
 * ascending and descending, and 4 subtracts subject ids for ascending order.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.SubjectMarks;

import java.util.Comparator;

public class MultiKeyComparator implements Comparator<Object> {


    private int sortMode;

    public MultiKeyComparator (int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        if ( o1 instanceof SubjectMarks && o2 instanceof SubjectMarks) {
            SubjectMarks item1, item2;
            item1 = (SubjectMarks) o1;
            item2 = (SubjectMarks) o2;

            if (sortMode == 0) return (item1.getSubjectName().compareToIgnoreCase(item2.getSubjectName()));
            if (sortMode == 1) return (Double.compare(item1.getMarksObtained(), item2.getMarksObtained()));
            // Swapping the arguments gives descending marks: 80.0 against 65.5 yields a negative
            // result, so 80.0 comes first.
            if (sortMode == 2) return (Double.compare(item2.getMarksObtained(), item1.getMarksObtained()));
            if (sortMode == 3) return (item1.getStudentName().compareToIgnoreCase(item2.getStudentName()));
            if (sortMode == 4) return (item1.getSubjectId()-item2.getSubjectId());
        }
        // Pairs that are not both SubjectMarks, and any unknown mode, compare as equal.
        return 0;
    }
}
