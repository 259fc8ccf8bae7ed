/*
 * Sorts tasks in ascending order of their scheduled calendar values, using the compareTo of those
 * values.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.TaskItem;

import java.util.Comparator;

public class ValueComparator implements Comparator<TaskItem> {

    public int compare(TaskItem firstItem, TaskItem secondItem) {
        return firstItem.getScheduledCalendar().compareTo(secondItem.getScheduledCalendar());
    }

}
