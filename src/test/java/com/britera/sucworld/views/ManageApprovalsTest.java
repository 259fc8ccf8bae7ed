/*
 * Opens the school admin's approvals screen, picks a class in its spinner and submits. The test
 * then checks the student list on the next screen and which rows open an approval preview. Answers
 * for the class list, the resources list and the students are registered before the screen opens,
 * because the screen requests them as it starts. A second test checks that a failed class fetch
 * shows the server's message.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A class's new students listed for approval, as the school admin menu opens SaManageApprovalsOneView. */
@RunWith(RobolectricTestRunner.class)
public class ManageApprovalsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Both the code and the ID extras carry ORG1; the first request checks the code.
     */
    private SaManageApprovalsOneView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("OrganizationID", "ORG1");
        return AppDriver.open(SaManageApprovalsOneView.class, intent);
    }

    @Test
    public void aClassIsPickedAndItsStudentsAreListed() throws Exception {
        // Puts a cached login with this role in place before the screen starts, so the screen
        // finds one when it reads the cache.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"RoleID\":\"3\"}", LoginUser.class), 1);
        // Two classes in the reply make two spinner entries.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\",\"ClassLevel\":7},{\"Id\":6,\"ClassName\":\"VI\",\"ClassLevel\":6}]");
        // The resources reply is a one-element array with an empty object.
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"[{}]\"}");
        standIn.answerStatus("GetStuDetailsByOC", "success", "[{\"RollNo\":1,\"StudentName\":\"Asha\",\"IsApproved\":0},{\"RollNo\":2,\"StudentName\":\"Ravi\",\"IsApproved\":1}]");
        SaManageApprovalsOneView screen = open();
        // The first request sends the school code wrapped in a list under the "SUCCODESenapathi"
        // key.
        assertTrue(standIn.requests().get(0).contains("{\"SUCCODESenapathi\":[{\"SCHOOLCode\":\"ORG1\"}]}"));
        Spinner classes = screen.findViewById(R.id.select_class_spinner_field);
        assertEquals(2, classes.getAdapter().getCount());
        classes.setSelection(1);
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);

        SaManageApprovalsTwoView list = (SaManageApprovalsTwoView) AppDriver.follow();
        // Index 2 follows the class list and resources requests; it is the student fetch sent by
        // submit.
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("\"SCHOOLCode\":\"ORG1\"") && request.contains("\"Classname\":7"));
        ListView rows = list.findViewById(R.id.approvals_list_view);
        assertEquals(2, rows.getAdapter().getCount());
        // Only a student not yet approved opens the approval preview.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AppDriver.settle();
        // Ravi, at position 1, has IsApproved 1, so clicking him adds no preview fragment.
        assertEquals(null, list.getFragmentManager().findFragmentByTag("Preview Screen"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppDriver.settle();
        // Asha, at position 0, has IsApproved 0, so clicking her opens the preview.
        assertTrue(list.getFragmentManager().findFragmentByTag("Preview Screen") != null);
    }

    @Test
    public void noClassesIsTold() throws Exception {
        // The data of a "fail" reply is shown as the alert's text.
        standIn.answerStatus("GetClassNamesbycode", "fail", "No classes found");
        open();
        assertEquals("No classes found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
