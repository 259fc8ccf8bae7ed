/*
 * Drives four screens from the sales executive's menu under Robolectric, and each one is opened by
 * the shared open helper with the same four executive extras. Each test registers any server reply
 * it needs on the StandIn rule before the screen opens. It then checks the request line recorded
 * for that screen, or what the screen, a dialog or a toast shows. Dialogs and toasts are read back
 * through Robolectric's shadows.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A sales executive's desk: announcements, appointments, notes and the demo menu. */
@RunWith(RobolectricTestRunner.class)
public class ExecutiveDeskTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts with its own
     * rule, replies and request list.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's sales executive menu opens a tile by class name. */
    private static <T extends Activity> T open(Class<T> type) {
        // All four identifying extras carry the same code, so whichever one a screen reads, it
        // gets EX01.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        return AppDriver.open(type, intent);
    }

    @Test
    public void theAdministratorsAnnouncementsAreListed() throws Exception {
        // The reply is registered before opening because the screen sends its request while
        // starting, with no other action. The result is a JSON string that holds an escaped JSON
        // array of one announcement.
        standIn.answer("GetTopicPosted3", "{\"GetTopicPosted3Result\":\"[{\\\"AID\\\":\\\"Sales meet\\\",\\\"DESCRIPTION\\\":\\\"Monday 10 am\\\","
                + "\\\"SENDER\\\":\\\"SysAdmin\\\",\\\"PDATE\\\":\\\"/Date(1700000000000)/\\\"}]\"}");
        ExeAnnouncementsView screen = open(ExeAnnouncementsView.class);

        // The first recorded line must be a GET whose path starts with the asserted segment, and
        // the trailing space pins where the path ends. The line itself is passed as the failure
        // message.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).startsWith("GET /GetTopicPosted3/1401;SysAdmin "));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).containsAll(java.util.Arrays.asList("Sales meet", "Monday 10 am")));
    }

    @Test
    public void anAppointmentNeedsItsPlace() throws Exception {
        ExeAppointmentsView appointments = open(ExeAppointmentsView.class);
        // The create button starts another activity, which follow hands back so its class can be
        // checked.
        AppDriver.click(appointments, R.id.create_appointments_btn_field);
        Activity create = AppDriver.follow();
        assertEquals(ExeCreateAppointmentView.class, create.getClass());
        AppDriver.type(create, R.id.organization_name_field, "Green Valley School");
        AppDriver.type(create, R.id.contact_person_field, "K Rao");
        AppDriver.type(create, R.id.mobile_no_field, "9876543210");
        // Organisation, contact person and mobile are filled but the place is left empty, so
        // pressing create must put the asserted error on the place field.
        AppDriver.click(create, R.id.create_appointment_btn_field);

        assertEquals("Place cannot be empty.", ((EditText) create.findViewById(R.id.place_field)).getError().toString());
    }

    @Test
    public void notesOpenOnANewNote() {
        open(ExeNotesView.class);
        // Opening the notes screen with no other action must already show a dialog containing the
        // note title field.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.notes_title_field));
    }

    @Test
    public void aDemoIsNamedWhenChosen() {
        ExeDemoView demos = open(ExeDemoView.class);
        AppDriver.click(demos, R.id.sms_demo_btn_selected);
        // Choosing the SMS demo raises a toast with exactly this text.
        assertEquals("Sms Demo Selected", ShadowToast.getTextOfLatestToast());
    }
}
