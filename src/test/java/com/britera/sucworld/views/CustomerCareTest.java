/*
 * Exercises each customer care screen as its menu opens it. opener supplies the same code CC01 as
 * executive, unique code and organisation id, so any of these fields seen in a request traces back
 * to it. Each test registers service answers, drives the screen, then inspects the recorded
 * requests in the order sent, any started activity or cached login, and the latest alert through
 * alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Customer care's welcome calls and student look-ups, as the CustomerCare menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCareTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * CustomerCareSelected is set to true so each screen opens in customer care mode, as the menu
     * does.
     */
    private static Intent opener() {
        return new Intent().putExtra("ExecutiveID", "CC01").putExtra("UniqueCode", "CC01")
                .putExtra("OrganizationID", "CC01").putExtra("CustomerCareSelected", true);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aWelcomeCallIsMarkedCompleted() throws Exception {
        // The registration list arrives as a JSON array encoded in a string field, so its keys and
        // values carry escaped quotes.
        standIn.answer("GetOrgRegOnline", "{\"GetOrgRegOnlineResult\":\"[{\\\"OrganizationCode\\\":\\\"ORG7\\\","
                + "\\\"OrganizationName\\\":\\\"Green Valley School\\\",\\\"AuthorisedPersonName\\\":\\\"Ravi\\\"}]\"}");
        standIn.answer("CycCustomerCareSMS", "{\"CycCustomerCareSMSResult\":\"success\"}");
        Activity screen = AppDriver.open(CcWelcomeCallsView.class, opener());
        // The first request asks for online registrations with Mode "7" for executive CC01.
        assertTrue(standIn.requests().get(0).contains("{\"OnlineReg\":[{\"Ecode\":\"CC01\",\"Mode\":\"7\"}]}"));
        shadowOf((ListView) screen.findViewById(R.id.list_view)).performItemClick(0);
        Activity details = AppDriver.follow();
        // Clicking row 0 opens a details screen showing the registration's organisation name and
        // authorised person.
        assertTrue(AppDriver.texts(details).containsAll(java.util.Arrays.asList("Green Valley School", "Ravi")));
        AppDriver.click(details, R.id.complete_btn_field);
        AppDriver.settle();
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        // The completion message combines the executive code CC01 with the OrganizationCode ORG7
        // read from the chosen registration.
        assertTrue(sent, sent.contains("\"EmpID\":\"CC01\"") && sent.contains("\"OCode\":\"ORG7\"") && sent.contains("\"ProcessName\":\"Customer Care\""));
        assertEquals("Process Completed Successfully", alert());
    }

    @Test
    public void noWelcomeCallsIsReported() throws Exception {
        // An empty array inside the result string yields the no-registrations alert rather than an
        // empty list.
        standIn.answer("GetOrgRegOnline", "{\"GetOrgRegOnlineResult\":\"[]\"}");
        AppDriver.open(CcWelcomeCallsView.class, opener());
        assertEquals("No Registrations Available", alert());
    }

    @Test
    public void aStudentFoundByMobileNumberIsLoggedInForHelp() throws Exception {
        standIn.answerStatus("GetStudentDetailsbyMobileNO", "success", "[{\"StudentCode\":\"ST5\",\"StudentName\":\"Anu\",\"ClassName\":\"VI\"}]");
        standIn.answerStatus("GetStudentLoginDetails", "success", "[{\"UniqueCode\":\"ST5\",\"RoleID\":\"4\"}]");
        Activity screen = AppDriver.open(CcStudentDetailsView.class, opener());
        AppDriver.click(screen, R.id.submit_btn_field);
        // An empty mobile number is shown as an error on the field itself, and no request is sent,
        // so the search below is still request 0.
        assertEquals(screen.getString(R.string.mobile_no_empty_error), ((EditText) screen.findViewById(R.id.phone_no_field)).getError().toString());
        AppDriver.type(screen, R.id.phone_no_field, "9000000001");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        assertTrue(standIn.requests().get(0).contains("\"MobileNo\":\"9000000001\""));
        Activity students = AppDriver.follow();
        shadowOf((ListView) students.findViewById(R.id.students_list_view)).performItemClick(0);
        AppDriver.settle();
        // Tapping the found student sends a login lookup keyed by the StudentCode ST5 from the
        // search answer.
        assertTrue(standIn.requests().get(1).contains("{\"Slogindetails\":[{\"IDCARDNO\":\"ST5\"}]}"));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreenView.class.getName(), home.getComponent().getClassName());
        // The returned login is cached under cache_login_information, and HomeScreenView then
        // opens as that student.
        assertEquals("ST5", ((LoginUser) ObjectCache.loadObject("cache_login_information", students)).getUniqueCode());
    }

    @Test
    public void anOrganizationCodeOpensThatSchoolsHome() throws Exception {
        standIn.answerStatus("IDCHECK", "success", "[{\"UniqueCode\":\"SCH7\",\"UCODE\":\"ORG7\",\"RoleID\":\"3\"}]");
        Activity screen = AppDriver.open(CcOrganizationDetailsView.class, opener());
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.organization_code_cannot_be_empty),
                ((EditText) screen.findViewById(R.id.organization_code_field)).getError().toString());
        AppDriver.type(screen, R.id.organization_code_field, "ORG7");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // The typed organisation code is sent as IDCARDNO in an IDCHECK request.
        assertTrue(standIn.requests().get(0).contains("{\"IDCHECK\":[{\"IDCARDNO\":\"ORG7\"}]}"));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreenView.class.getName(), home.getComponent().getClassName());
        // The LoginInfo extra passed to HomeScreenView carries ORG7, the UCODE value from the
        // IDCHECK answer.
        assertEquals("ORG7", ((LoginUser) home.getSerializableExtra("LoginInfo")).getOrganizationCode());
    }

    @Test
    public void anUnknownCodeAfterAKnownOneIsTold() throws Exception {
        standIn.answerStatus("IDCHECK", "success", "[{\"UniqueCode\":\"SCH7\",\"UCODE\":\"ORG7\",\"RoleID\":\"3\"}]");
        Activity screen = AppDriver.open(CcOrganizationDetailsView.class, opener());
        AppDriver.type(screen, R.id.organization_code_field, "ORG7");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // getNextStartedActivity removes the intent it returns, so this check also clears the
        // first start; the later null then means the second code opened nothing.
        assertEquals(HomeScreenView.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Registering IDCHECK again replaces the earlier answer, so the second lookup gets an
        // empty array.
        standIn.answerStatus("IDCHECK", "success", "[]");
        AppDriver.type(screen, R.id.organization_code_field, "ORG8");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(screen.getString(R.string.organization_code_error), alert());
    }

    @Test
    public void aSchoolsSupportTicketsAreListedAndOneOpened() throws Exception {
        standIn.answer("GetTicketSearchbySchool", "{\"GetTicketSearchbySchoolResult\":\"[{\\\"TICKETNO\\\":\\\"T100\\\","
                + "\\\"STATUS\\\":\\\"Open\\\",\\\"DESCRIPTION\\\":\\\"Login fails\\\"}]\"}");
        Activity screen = AppDriver.open(CcSupportTicketByOrgView.class, new Intent().putExtra("OrganizationID", "CC01"));
        AppDriver.type(screen, R.id.organization_code_field, "ORG7");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // The school code is sent in the request path after GetTicketSearchbySchool, not in a
        // body.
        assertTrue(standIn.requests().toString(), standIn.requests().get(0).contains("GetTicketSearchbySchool/ORG7"));
        Activity list = AppDriver.follow();
        shadowOf((ListView) list.findViewById(R.id.custom_list_view)).performItemClick(0);
        Activity info = AppDriver.follow();
        assertTrue(info instanceof CcSupportTicketInfoView);
        // The ticket screen shows TICKETNO and DESCRIPTION from the listed row.
        assertTrue(AppDriver.texts(info).containsAll(java.util.Arrays.asList("T100", "Login fails")));
    }

    @Test
    public void aLanyardOrderIsPlacedForTheLookedUpSchool() throws Exception {
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        standIn.answer("TAGNAMEANDSIZES18", "{\"TAGNAMEANDSIZES18Result\":\"success\"}");
        Activity screen = AppDriver.open(CcLanyardDetailsView.class, opener());
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.organization_name_cannot_be_empty),
                ((EditText) screen.findViewById(R.id.organization_code_field)).getError().toString());
        AppDriver.type(screen, R.id.organization_code_field, "ORG777");
        // Typing the code alone triggers the school-name lookup, so settling is enough for the
        // name to appear without pressing a button.
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).contains("Green Valley School"));
        AppDriver.type(screen, R.id.name_on_lanyard_field, "GREEN VALLEY");
        AppDriver.type(screen, R.id.eighty_cm_field, "120");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // Index 1 is the lanyard order, since the name lookup was request 0.
        String sent = standIn.requests().get(1);
        // The 80 cm size typed as text "120" is sent as the number 120, and LCODE carries the
        // executive code CC01.
        assertTrue(sent, sent.contains("\"TAGNAME\":\"GREEN VALLEY\"") && sent.contains("\"TAGSIZE80CM\":120")
                && sent.contains("\"OCODE\":\"ORG777\"") && sent.contains("\"LCODE\":\"CC01\""));
        assertEquals("Lanyard Information Submitted Successfully.", alert());
    }

    @Test
    public void aSchoolsFeatureUsageIsShownForItsCode() throws Exception {
        standIn.answerStatus("GetOverallFeaturesUsageCounts", "success", "[{\"Name\":\"Attendance\",\"Count\":\"120\"}]");
        Activity screen = AppDriver.open(CcDigitalizationStatusView.class, opener());
        // The usage list stays hidden until a code has been entered.
        assertFalse(screen.findViewById(R.id.statusListField).isShown());
        AppDriver.type(screen, R.id.organizationCodeField, "ORG777");
        AppDriver.settle();
        // Typing the code is what sends the usage request; the code travels as SchoolCode.
        assertTrue(standIn.requests().toString(), standIn.requests().get(0).contains("\"SchoolCode\":\"ORG777\""));
        assertEquals(1, ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.statusListField)).getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.statusListLayoutField).getVisibility());
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Attendance"));
    }

    @Test
    public void anotherCodesFeatureUsageReplacesTheFirstOnes() throws Exception {
        standIn.answerStatus("GetOverallFeaturesUsageCounts", "success", "[{\"Name\":\"Attendance\",\"Count\":\"120\"}]");
        Activity screen = AppDriver.open(CcDigitalizationStatusView.class, opener());
        AppDriver.type(screen, R.id.organizationCodeField, "ORG777");
        AppDriver.settle();
        AppDriver.type(screen, R.id.organizationCodeField, "ORG778");
        AppDriver.settle();
        assertTrue(standIn.requests().toString(), standIn.requests().get(1).contains("\"SchoolCode\":\"ORG778\""));
        // Both codes get the same one-row answer; one item rather than two means the second answer
        // replaces the first list instead of being appended.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.statusListField)).getAdapter().getItemCount());
    }

    @Test
    public void aSurveySubmittedAgainOpensItsQuestionsOnce() throws Exception {
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        standIn.answerStatus("ClientFeedback", "success", "[{\"Questions\":\"Was the app easy to use?\"},{\"Questions\":\"Would you recommend us?\"}]");
        Activity screen = AppDriver.open(CcFeedbackSurveyView.class, opener());
        AppDriver.type(screen, R.id.organization_code_field, "ORG777");
        AppDriver.settle();
        AppDriver.type(screen, R.id.survey_id_field, "2");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // The first questions screen is followed and left, so the second submit must open its own.
        AppDriver.follow();
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        Activity questions = AppDriver.follow();
        // Two items after the repeat submit means each submit fills the questions with the two
        // answered rows, not four accumulated ones.
        assertEquals(2, ((android.support.v7.widget.RecyclerView) questions.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aSurveysQuestionsOpenForTheLookedUpSchool() throws Exception {
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        standIn.answerStatus("ClientFeedback", "success", "[{\"Questions\":\"Was the app easy to use?\"},{\"Questions\":\"Would you recommend us?\"}]");
        Activity screen = AppDriver.open(CcFeedbackSurveyView.class, opener());
        AppDriver.type(screen, R.id.organization_code_field, "ORG777");
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);
        // Submitting without a survey id sets an error on that field and sends nothing further.
        assertEquals(screen.getString(R.string.survey_id_error), ((EditText) screen.findViewById(R.id.survey_id_field)).getError().toString());
        AppDriver.type(screen, R.id.survey_id_field, "2");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // The survey id typed as "2" is sent as QuestionsTypeId in string form, after the name
        // lookup at index 0.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"QuestionsTypeId\":\"2\""));
        Activity questions = AppDriver.follow();
        assertTrue(questions instanceof CcFeedbackSurveyQuestionsView);
        assertEquals(2, ((android.support.v7.widget.RecyclerView) questions.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void todaysAppointmentsAreListed() throws Exception {
        // AppointmentDateTime uses the /Date(milliseconds)/ form in which the screen receives
        // dates.
        standIn.answerStatus("PSExecutive", "success", "[{\"SchoolName\":\"Green Valley School\",\"AppointmentDateTime\":\"/Date(1700000000000)/\"}]");
        Activity screen = AppDriver.open(CcAppointmentsView.class, opener());
        String sent = standIn.requests().get(0);
        // Opening the screen requests the appointments for executive CC01 with Mode
        // GetAppointments.
        assertTrue(sent, sent.contains("\"Mode\":\"GetAppointments\"") && sent.contains("\"ExecutiveCode\":\"CC01\""));
        assertEquals(1, ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.appointmentsListField)).getAdapter().getItemCount());
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Green Valley School"));
    }

    @Test
    public void anotherDaysAppointmentsAreAskedFor() throws Exception {
        Activity screen = AppDriver.open(CcAppointmentsView.class, opener());
        AppDriver.click(screen, R.id.appointmentDateLayoutField);
        // The picker is found through its fragment tag, which must match exactly, including the
        // leading space.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ((android.app.DialogFragment)
                screen.getFragmentManager().findFragmentByTag(" From Date Picker")).getDialog();
        // updateDate takes a zero-based month, so month 0 reaches the request as 01.
        picker.updateDate(2024, 0, 15);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Backslashes are stripped so the slashes in the dates match whether or not the request
        // escapes them.
        String sent = standIn.requests().get(1).replace("\\", "");
        // One picked day is sent as both StartDate and EndDate in month/day/year order, while the
        // screen shows it as day/month/year.
        assertTrue(sent, sent.contains("\"StartDate\":\"01/15/2024\"") && sent.contains("\"EndDate\":\"01/15/2024\""));
        assertTrue(AppDriver.texts(screen).contains("15/01/2024"));
    }

    /** From customer care's Support Tickets tile, as HomeScreenView opens it: the ticket carries the user's role. */
    @Test
    public void aSupportTicketIsRaised() throws Exception {
        standIn.answerStatus("TICKET", "success", "T501");
        // RoleID 7 in the signed-in user is what the ticket later sends as ROLEID.
        Activity tickets = HomeMenu.open(HomeMenu.signIn("{\"UniqueCode\":\"CC01\",\"RoleID\":\"7\"}"), CcSupportsTicketsView.class);
        AppDriver.click(tickets, R.id.raise_ticket_btn_field);
        Activity raise = AppDriver.follow();
        AppDriver.click(raise, R.id.submit_btn_field);
        // The issued-by name is checked first; an empty one is reported on its field and no ticket
        // is sent.
        assertEquals("Issued Name Cannot be empty", ((EditText) raise.findViewById(R.id.issued_by_name_field)).getError().toString());
        AppDriver.type(raise, R.id.issued_by_name_field, "Ravi");
        AppDriver.type(raise, R.id.contact_number_field, "9000000001");
        AppDriver.type(raise, R.id.description_comments_field, "Fees module not loading");
        // What the signature pad hands back.
        ((CcRaiseSupportTicketView) raise).onResult(new byte[]{1, 2, 3});
        AppDriver.click(raise, R.id.submit_btn_field);
        AppDriver.settle();
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("\"LOGINNAME\":\"CC01\"") && sent.contains("\"NAME\":\"Ravi\"") && sent.contains("\"ROLEID\":\"7\"")
                && sent.contains("\"DESCRIPTION\":\"Fees module not loading\""));
        // The ticket id in the alert is the payload of the TICKET answer.
        assertEquals("Ticket submitted successfully and your Ticket id is T501", alert());
    }

    @Test
    public void todaysTasksAreListed() throws Exception {
        standIn.answerStatus("DistanceField", "success", "[{\"SchoolId\":\"S1\",\"SchoolName\":\"Green Valley School\",\"MobileNo\":\"9000000001\"}]");
        Activity screen = AppDriver.open(CcTodayTasksView.class, opener());
        String sent = standIn.requests().toString();
        // Opening the screen requests the executive's schools with Mode
        // GetDistanceFieldExecutiveSchools keyed by DistanceExecutiveCode.
        assertTrue(sent, sent.contains("\"Mode\":\"GetDistanceFieldExecutiveSchools\"") && sent.contains("\"DistanceExecutiveCode\":\"CC01\""));
        assertEquals(1, ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.todayTasksListField)).getAdapter().getItemCount());
    }

    @Test
    public void aCategorysClientsAreRequestedForTheExecutive() throws Exception {
        standIn.answerStatus("ClientCategory", "success", "[{\"CategoryId\":3,\"CategoryName\":\"Hot\"}]");
        standIn.answerStatus("ClientOrderStatus", "success", "[]");
        AppDriver.open(CcClientsStatusView.class, opener());
        String sent = standIn.requests().toString();
        // The order-status request uses CategoryId 3 from the category answer, sent as the string
        // "3" under CatagoryId.
        assertTrue(sent, sent.contains("\"Mode\":\"GetClientCategory\"") && sent.contains("\"Mode\":\"GetTotalClientOrderStatus\"")
                && sent.contains("\"DistanceExecutiveCode\":\"CC01\"") && sent.contains("\"CatagoryId\":\"3\""));
    }

    @Test
    public void aClientIsFoundByNameWhileAnotherHasNone() throws Exception {
        standIn.answerStatus("ClientCategory", "success", "[{\"CategoryId\":3,\"CategoryName\":\"Hot\"}]");
        standIn.answerStatus("ClientOrderStatus", "success", "[{\"OrganizationCode\":\"ORG8\"},{\"OrganizationCode\":\"ORG7\",\"OrganizationName\":\"Green Valley School\"}]");
        Activity screen = AppDriver.open(CcClientsStatusView.class, opener());
        AppDriver.click(screen, R.id.searchBtnField);
        ((android.support.v7.widget.SearchView) screen.findViewById(R.id.searchViewField)).setQuery("green", false);
        AppDriver.wait(java.time.Duration.ofMillis(500));
        // The count is read after a 500 ms wait following the query, and is one of the two
        // answered rows.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.clientsOrdersListField)).getAdapter().getItemCount());
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Green Valley School"));
    }
}
