/*
 * Robolectric tests that open SaClassTeacherDetailsView with an OrganizationCode extra and give
 * standIn ClassTeacherMapping answers. They check the request the screen sends and how many rows
 * its recycler view then holds, both on first load and after a refresh.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which teacher is class teacher of which class, as SaStaffView opens the list. */
@RunWith(RobolectricTestRunner.class)
public class ClassTeachersTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void eachClassTeacherIsListedOnce() throws Exception {
        // Three mappings come back, and the first and third are the same ClassId 7 row, so this
        // answer tests how the screen handles a duplicate.
        standIn.answerStatus("ClassTeacherMapping", "success",
                "[{\"ClassId\":7,\"ClassName\":\"VII\",\"StaffName\":\"Ravi\"},{\"ClassId\":8,\"ClassName\":\"VIII\",\"StaffName\":\"Meena\"},"
                        + "{\"ClassId\":7,\"ClassName\":\"VII\",\"StaffName\":\"Ravi\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        SaClassTeacherDetailsView screen = AppDriver.open(SaClassTeacherDetailsView.class, intent);
        // The first request carries the extra's code under the key OrganisationCode, along with
        // Mode 2.
        assertTrue(standIn.requests().get(0).contains("{\"ClassTeacherMapping\":[{\"OrganisationCode\":\"ORG1\",\"Mode\":2}]}"));
        // Three rows in, two items out: the repeated ClassId 7 mapping is listed only once.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.class_teachers_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aRefreshWithNoMappingsLeftEmptiesTheList() throws Exception {
        standIn.answerStatus("ClassTeacherMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\",\"StaffName\":\"Ravi\"}]");
        SaClassTeacherDetailsView screen = AppDriver.open(SaClassTeacherDetailsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        RecyclerView list = screen.findViewById(R.id.class_teachers_recycler_view);
        // getChildCount counts the rows that are laid out, unlike the adapter's item count used in
        // the first test.
        assertEquals(1, list.getChildCount());

        // The answer is replaced before the refresh, so the request the refresh makes gets an
        // empty array.
        standIn.answerStatus("ClassTeacherMapping", "success", "[]");
        screen.onResult("refresh");
        AppDriver.settle();
        // The row shown before is gone, so an empty answer clears the list rather than leaving the
        // old rows in place.
        assertEquals(0, list.getChildCount());
    }
}
