/*
 * Orders exam subject marks by a field chosen once at construction, so one instance sorts a list
 * by name, subject id or id.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.ExamSubjectMark;

import java.util.Comparator;

public class ModeComparator implements Comparator<ExamSubjectMark> {

    /**
     * Only the constructor sets this field, so the initial -1 is always replaced before compare
     * runs.
     */
    private int mode = -1;

    public ModeComparator(int mode) {
        this.mode = mode;
    }

    // 0 sorts by subject name, 1 by subject id, 2 by id; any other mode yields -1
    public int compare(ExamSubjectMark firstItem, ExamSubjectMark secondItem) {
        if (this.mode == 0)
            return firstItem.getSubjectName().compareToIgnoreCase(secondItem.getSubjectName());
        if (this.mode == 1)
            return firstItem.getSubjectId() - secondItem.getSubjectId();
        if (this.mode == 2)
            return firstItem.getId() - secondItem.getId();
        return -1;
    }

}
