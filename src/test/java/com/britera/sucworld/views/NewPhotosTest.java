/*
 * Checks the count of new registrations per school. submit opens the screen with admin and
 * executive ids, taps submit and settles. Each case then looks either for the result dialog
 * fragment, for a one-school answer, or for the web service error alert, for an empty one.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The photo-cropping desk's count of newly registered students per school, as the PhotoCrop menu opens PcoNewPhotosView. */
@RunWith(RobolectricTestRunner.class)
public class NewPhotosTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity submit() {
        Activity screen = AppDriver.open(PcoNewPhotosView.class, new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "EX01"));
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        return screen;
    }

    @Test
    public void newStudentsPerSchoolAreShown() throws Exception {
        standIn.answer("RegisteredStudentCount", "{\"RegisteredStudentCountResult\":\"[{\\\"OrganisationCode\\\":\\\"ORG7\\\",\\\"RegisteredStudentsCount\\\":35}]\"}");
        Activity screen = submit();
        // The form is submitted untouched, so Mode 0 and the FromDate key come from the screen
        // itself.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":0") && standIn.requests().get(0).contains("\"FromDate\""));
        // The counts appear in a fragment found by its tag, not in the activity's own views.
        assertNotNull(screen.getFragmentManager().findFragmentByTag("Show Dialog"));
    }

    @Test
    public void noNewStudentsIsReported() throws Exception {
        standIn.answer("RegisteredStudentCount", "{\"RegisteredStudentCountResult\":\"[]\"}");
        Activity screen = submit();
        // An empty array brings the webservice_error_found alert rather than an empty result
        // dialog.
        assertEquals(screen.getString(R.string.webservice_error_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
