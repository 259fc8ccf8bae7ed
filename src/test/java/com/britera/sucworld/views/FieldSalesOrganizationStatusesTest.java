/*
 * Tests the field executive's school list. The first screen loads the executive's record and the
 * state and district names, then submits a GetSchools request for the chosen mandal and follows to
 * the list. The list screen, opened directly in most tests with two schools, supports entry and
 * exit reports with a photo, status changes from an action list, and a name search. The imported
 * helpers from FieldSalesTodayActionsTest set the phone's location, find rows, shown dialogs and
 * messages, and take the photo. Answers to the same operation are registered again just before the
 * step that needs them.
 */
package com.britera.sucworld.views;

import static com.britera.sucworld.views.FieldSalesTodayActionsTest.message;
import static com.britera.sucworld.views.FieldSalesTodayActionsTest.phone;
import static com.britera.sucworld.views.FieldSalesTodayActionsTest.rows;
import static com.britera.sucworld.views.FieldSalesTodayActionsTest.shown;
import static com.britera.sucworld.views.FieldSalesTodayActionsTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.SchoolInfo;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.customui.CustomCircleView;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A field executive picks a mandal of the state and district on record, sees its schools' statuses, and from
 * that list reports an entry and changes a status.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldSalesOrganizationStatusesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * S1 carries ActionStatus 12, the ID of the "Interested" action later answered, and S2 has
     * none.
     */
    private static final String SCHOOLS = "[{\"SchoolId\":\"S1\",\"SchoolName\":\"Hill School\",\"ActionStatus\":12},{\"SchoolId\":\"S2\",\"SchoolName\":\"Lake School\"}]";

    private FsOrganizationDetailsView open() {
        return AppDriver.open(FsOrganizationDetailsView.class, new Intent().putExtra("ExecutiveID", "FS7").putExtra("UniqueCode", "FS7"));
    }

    /** The list as FsOrganizationDetailsView opens it. */
    private FsOrganizationDetailsListView openList() {
        // Builds the list extra the same way the first screen passes it on, with the UniqueCode
        // extra FS7.
        ArrayList<SchoolInfo> schools = new ArrayList<>(Arrays.asList(new Gson().fromJson(SCHOOLS, SchoolInfo[].class)));
        return AppDriver.open(FsOrganizationDetailsListView.class,
                new Intent().putExtra("OrganizationsStatusList", schools).putExtra("UniqueCode", "FS7"));
    }

    @Test
    public void aMandalsSchoolsAreListedWithTheirStatus() throws Exception {
        // Two mandals; only the first carries StateID 1 and DistrictCode 7, and those values are
        // used for both.
        standIn.answerStatus("PSExecutive", "success",
                "[{\"Mandal\":\"Kondapur\",\"StateID\":\"1\",\"DistrictCode\":\"7\"},{\"Mandal\":\"Gachibowli\"}]");
        // The state and district names come from this answer by matching Id 1 and DistrictCode 7.
        standIn.answerStatus("PreSales", "success", "[{\"Id\":1,\"StateName\":\"Telangana\",\"DistrictCode\":7,\"District\":\"Ranga Reddy\"}]");
        FsOrganizationDetailsView screen = open();
        assertTrue(standIn.requests().get(0).contains("\"Mode\":\"GetFieldExecutive\",\"FieldExecutiveCode\":\"FS7\""));
        assertEquals("Telangana", ((TextView) screen.findViewById(ViewIds.stateField)).getText().toString());
        assertEquals("Ranga Reddy", ((TextView) screen.findViewById(ViewIds.districtField)).getText().toString());

        ((Spinner) screen.findViewById(ViewIds.mandalsSpinnerField)).setSelection(1);
        AppDriver.settle();
        // The GetSchools call also goes to PSExecutive, so the answer is replaced with the school
        // list just before the submit.
        standIn.answerStatus("PSExecutive", "success", SCHOOLS);
        AppDriver.click(screen, ViewIds.submitBtnField);
        // Gachibowli, at index 1, is sent with the state and district taken from the first mandal
        // entry, since its own entry has none.
        assertTrue(standIn.requests().get(3).contains("\"Mode\":\"GetSchools\",\"StateID\":\"1\",\"DistrictCode\":\"7\",\"Mandal\":\"Gachibowli\""));

        FsOrganizationDetailsListView list = (FsOrganizationDetailsListView) AppDriver.follow();
        RecyclerView rows = rows(list, ViewIds.organizationsListField);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Hill School", ((TextView) rows.getChildAt(0).findViewById(ViewIds.school_name_field)).getText().toString());
        // S1's status 12 is drawn as color4.
        assertEquals(list.getColor(R.color.color4), ((CustomCircleView) rows.getChildAt(0).findViewById(ViewIds.status_field)).getCircleFillColor());
    }

    @Test
    public void noRecordOfTheExecutiveClosesTheScreenAndNoSchoolsKeepItOpen() throws Exception {
        // A fail status for the executive's record shows the no-information message, and its
        // positive button finishes the screen.
        standIn.answerStatus("PSExecutive", "fail", "none");
        FsOrganizationDetailsView screen = open();
        assertEquals(screen.getString(R.string.no_information_available), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(screen.isFinishing());

        // A second screen is opened with the same fail answer still set; submitting shows the
        // no-schools message, and this screen stays open.
        screen = open();
        AppDriver.click(screen, ViewIds.submitBtnField);
        assertEquals(screen.getString(R.string.no_schools_available), message());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEntryIsReportedFromTheList() throws Exception {
        // With phone(true) the entry carries Lat 17.4 and Long 78.5; phone(false) in the last test
        // gives the enable-GPS message instead.
        phone(true);
        FsOrganizationDetailsListView list = openList();
        rows(list, ViewIds.organizationsListField).getChildAt(0).findViewById(ViewIds.entry_field).performClick();
        // Waits a second after the entry tap, as the exit tap in the last test also does, before
        // the photo is taken.
        AppDriver.wait(Duration.ofSeconds(1));
        takePhoto(list);
        standIn.answerStatus("PSExecutive", "success", "saved");
        shown(list).getDialog().findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        // The report is request 0, so the list screen made no request before it.
        String sent = standIn.requests().get(0);
        assertTrue(sent, sent.contains("\"Mode\":\"EntryExitReport\",\"Schoolid\":\"S1\",\"Lat\":17.4,\"Long\":78.5"));
        // An entry report carries ActionMode 1 with Action "Entry".
        assertTrue(sent, sent.contains("\"ActionMode\":1,\"Action\":\"Entry\""));
        assertEquals(list.getString(R.string.entry_or_exit_report_submitted_successfully), message());
    }

    @Test
    public void aStatusIsChangedFromTheList() throws Exception {
        FsOrganizationDetailsListView list = openList();
        // The change-status dialog lists these two actions; selecting index 1 picks "Follow up",
        // ID 15.
        standIn.answerStatus("Action", "success", "[{\"ActionID\":12,\"Action\":\"Interested\"},{\"ActionID\":15,\"Action\":\"Follow up\"}]");
        rows(list, ViewIds.organizationsListField).getChildAt(0).findViewById(ViewIds.status_layout_field).performClick();
        AppDriver.settle();
        Dialog status = shown(list).getDialog();
        ((Spinner) status.findViewById(ViewIds.change_status_spinner_field)).setSelection(1);
        standIn.answerStatus("PSExecutive", "success", "updated");
        status.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        // Index 0 is the action list, so the status change is the second request, PSHistory for
        // S1.
        assertTrue(standIn.requests().get(1).contains("\"Mode\":\"PSHistory\",\"Schoolid\":\"S1\""));
        // After the success alert is confirmed, the first row's circle is read again and shows
        // violet for the new status.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        CustomCircleView circle = rows(list, ViewIds.organizationsListField).getChildAt(0).findViewById(ViewIds.status_field);
        assertEquals(list.getColor(R.color.violet), circle.getCircleFillColor());
    }

    @Test
    public void theListIsSearchedByName() throws Exception {
        FsOrganizationDetailsListView list = openList();
        SearchView search = list.findViewById(ViewIds.searchViewField);
        RecyclerView rows = rows(list, ViewIds.organizationsListField);
        // The query is lower case and the name is "Lake School", so the match ignores case; the
        // check waits half a second after the query is set.
        search.setQuery("lake", true);
        AppDriver.wait(Duration.ofMillis(500));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Lake School", ((TextView) rows(list, ViewIds.organizationsListField).getChildAt(0).findViewById(ViewIds.school_name_field)).getText().toString());
    }

    @Test
    public void theSearchPassesASchoolWithNoName() throws Exception {
        ArrayList<SchoolInfo> schools = new ArrayList<>(Arrays.asList(new Gson().fromJson(SCHOOLS, SchoolInfo[].class)));
        // A third school with only an id; the search must still leave exactly the one match.
        schools.add(new Gson().fromJson("{\"SchoolId\":\"S3\"}", SchoolInfo.class));
        FsOrganizationDetailsListView list = AppDriver.open(FsOrganizationDetailsListView.class,
                new Intent().putExtra("OrganizationsStatusList", schools).putExtra("UniqueCode", "FS7"));
        ((SearchView) list.findViewById(ViewIds.searchViewField)).setQuery("lake", true);
        AppDriver.wait(Duration.ofMillis(500));
        assertEquals(1, rows(list, ViewIds.organizationsListField).getAdapter().getItemCount());
    }

    @Test
    public void noPlaceFixOrNoActionsAreTold() throws Exception {
        // With phone(false), the exit report's submit shows the enable-GPS message.
        phone(false);
        FsOrganizationDetailsListView list = openList();
        RecyclerView rows = rows(list, ViewIds.organizationsListField);
        rows.getChildAt(0).findViewById(ViewIds.exit_field).performClick();
        AppDriver.wait(Duration.ofSeconds(1));
        shown(list).getDialog().findViewById(ViewIds.submit_btn_field).performClick();
        assertEquals(list.getString(R.string.enable_gps_location), message());

        // A fail answer for the action list makes the status tap show the no-actions message
        // rather than a dialog.
        standIn.answerStatus("Action", "fail", "none");
        rows.getChildAt(0).findViewById(ViewIds.status_layout_field).performClick();
        AppDriver.settle();
        assertEquals(list.getString(R.string.no_actions_found), message());
    }
}
