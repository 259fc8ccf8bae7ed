/*
 * Checks the ordering rules of MultiTypeComparator and StudentSortComparator by parsing small JSON
 * arrays with Gson into model lists, sorting them, and comparing the keys joined with spaces.
 * MultiTypeComparator picks its rule from the model type and, for District2, from the sort mode;
 * StudentSortComparator takes its mode in the constructor.
 */
package com.britera.sucworld.comparators;

import static org.junit.Assert.assertEquals;

import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.District2;
import com.britera.sucworld.models.LeaveRequest;
import com.britera.sucworld.models.NamedCount;
import com.britera.sucworld.models.SchoolPost;
import com.britera.sucworld.models.StudentInfo2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComparatorsTest {

    private final Gson gson = new Gson();

    private <T> List<T> parse(String json, Class<T[]> type) {
        // The parsed array is copied into an ArrayList so each test sorts a list of its own.
        return new ArrayList<>(Arrays.asList(gson.fromJson(json, type)));
    }

    private static String keys(List<?> items, java.util.function.Function<Object, Object> key) {
        StringBuilder text = new StringBuilder();
        for (Object item : items) text.append(key.apply(item)).append(' ');
        // Each key is followed by a space and trim drops the last one, giving text such as "3 7
        // 12".
        return text.toString().trim();
    }

    @Test
    public void multiTypeComparatorOrdersEachModelByItsRule() {
        List<ClassDetails> classes = parse("[{\"Id\":12},{\"Id\":3},{\"Id\":7}]", ClassDetails[].class);
        Collections.sort(classes, new MultiTypeComparator());
        // The order is numeric: 12, 3, 7 becomes 3 7 12, where text order would put 12 first.
        assertEquals("3 7 12", keys(classes, o -> ((ClassDetails) o).getId()));

        // Newest post (highest id) first.
        List<SchoolPost> posts = parse("[{\"MessageId\":5},{\"MessageId\":9},{\"MessageId\":1}]", SchoolPost[].class);
        Collections.sort(posts, new MultiTypeComparator());
        assertEquals("9 5 1", keys(posts, o -> ((SchoolPost) o).getMessageId()));

        // Counts arrive as text and are compared as numbers, highest first.
        List<NamedCount> counts = parse("[{\"Count\":\"3\"},{\"Count\":\"12\"},{\"Count\":\"7\"}]", NamedCount[].class);
        Collections.sort(counts, new MultiTypeComparator());
        // As text, a descending sort would give 7 3 12; comparing as numbers gives 12 7 3.
        assertEquals("12 7 3", keys(counts, o -> ((NamedCount) o).getCount()));

        List<LeaveRequest> leaves = parse("[{\"FROMDATE\":\"/Date(1583020800000)/\"},{\"FROMDATE\":\"/Date(1580515200000)/\"}]",
                LeaveRequest[].class);
        Collections.sort(leaves, new MultiTypeComparator());
        // Leave requests sort by the millisecond value inside /Date(...)/, smaller first, so the
        // request with 1580515200000 leads.
        assertEquals("/Date(1580515200000)/", leaves.get(0).getFromDate());
    }

    @Test
    public void sortModePicksTheField() {
        String json = "[{\"Id\":4,\"District\":\"Warangal\"},{\"Id\":2,\"District\":\"Nizamabad\"},{\"Id\":9,\"District\":\"Adilabad\"}]";
        List<District2> districts = parse(json, District2[].class);
        MultiTypeComparator byId = new MultiTypeComparator();
        // Mode 0 sorts districts by Id and mode 1 by district name.
        byId.setSortMode(0);
        Collections.sort(districts, byId);
        assertEquals("2 4 9", keys(districts, o -> ((District2) o).getId()));
        MultiTypeComparator byName = new MultiTypeComparator();
        byName.setSortMode(1);
        // The list is already in Id order; the name comparator reorders it alphabetically.
        Collections.sort(districts, byName);
        assertEquals("Adilabad Nizamabad Warangal", keys(districts, o -> ((District2) o).getDistrict()));

        List<StudentInfo2> students = parse("[{\"RollNo\":11,\"StudentName\":\"ravi\"},{\"RollNo\":3,\"StudentName\":\"Anil\"}]",
                StudentInfo2[].class);
        Collections.sort(students, new StudentSortComparator(0));
        assertEquals("3 11", keys(students, o -> ((StudentInfo2) o).getRollNo()));
        Collections.sort(students, new StudentSortComparator(1));
        // "Anil" precedes "ravi" in plain character order too, since 'A' is below 'r', so this
        // does not show whether case is ignored.
        assertEquals("Anil ravi", keys(students, o -> ((StudentInfo2) o).getStudentName()));
    }
}
