/*
 * Loads a school's subjects into a list through GetSubjectbyOCODE and checks which rows appear, a
 * reload that leaves none, and a fail status. open passes only OrganizationCode, which the request
 * sends as OrganisationId under TOPICM. A subject with an empty name is expected to be dropped, so
 * three answered subjects give two rows. The reload is triggered by returning RESULT_OK from the
 * create screen, after an empty answer has been queued again.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The subjects a school has set up, as SaMarksSelectionReportsView opens their list. */
@RunWith(RobolectricTestRunner.class)
public class SchoolSubjectsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaCreateSubjectsListView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaCreateSubjectsListView.class, intent);
    }

    @Test
    public void theSchoolsNamedSubjectsAreListed() throws Exception {
        standIn.answerStatus("GetSubjectbyOCODE", "success",
                "[{\"Id\":1,\"SubjectName\":\"Maths\"},{\"Id\":2,\"SubjectName\":\"\"},{\"Id\":3,\"SubjectName\":\"Science\"}]");
        SaCreateSubjectsListView screen = open();
        assertTrue(standIn.requests().get(0).contains("{\"TOPICM\":[{\"OrganisationId\":\"ORG1\"}]}"));

        ListView list = screen.findViewById(R.id.subjects_list_view);
        // Three subjects are answered and two are listed: Maths and Science.
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 holds Science, so the empty-named subject left no gap.
        assertEquals("Science", ((SubjectItem) list.getAdapter().getItem(1)).getSubjectName());
        // The list has its room above the "Create subject" button: its rows are seen
        List<String> texts = AppDriver.texts(screen);
        assertTrue(texts.toString(), texts.contains("Maths") && texts.contains("Science") && texts.contains("Create subject"));
    }

    @Test
    public void aReloadWithNoSubjectsLeavesNoRows() throws Exception {
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[{\"Id\":1,\"SubjectName\":\"Maths\"},{\"Id\":3,\"SubjectName\":\"Science\"}]");
        SaCreateSubjectsListView screen = open();
        ListView list = screen.findViewById(R.id.subjects_list_view);
        assertEquals(2, list.getCount());

        // An empty list is queued again before the reload, which happens only on the create
        // screen's result.
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[]");
        AppDriver.click(screen, R.id.create_subjects_btn_field);
        // The create screen is not run. Its intent is handed back as a RESULT_OK result to make
        // the list reload.
        Intent create = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(create, Activity.RESULT_OK, new Intent());
        AppDriver.settle();
        assertEquals("No subjects available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The rows from the first load are cleared rather than kept.
        assertEquals(0, list.getCount());
    }

    @Test
    public void aFailureStatusLeavesNoSubjects() throws Exception {
        // A fail status brings up the same no-subjects alert as an empty list.
        standIn.answerStatus("GetSubjectbyOCODE", "fail", "none");
        open();
        assertEquals("No subjects available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
