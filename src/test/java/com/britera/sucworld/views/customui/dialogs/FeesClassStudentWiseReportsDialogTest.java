/*
 * Shows FeesClassStudentWiseReportsDialog for one organization and class in a plain Activity,
 * while StandIn answers the GetTotalOrganizationFeesDetails call. open settles, shows the dialog
 * through a framework transaction, runs the transaction and settles again so the fees request and
 * its answer both finish. One test checks the request and the first row, including the amount
 * still to collect. Another checks the message shown for an empty class and that its OK closes the
 * dialog. The last dismisses the dialog before the answer is handled and expects no message at
 * all.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The student-wise fees of one class, opened from the class-wise fee report. */
@RunWith(RobolectricTestRunner.class)
public class FeesClassStudentWiseReportsDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** As SaFeesClassWiseReportsView opens it for a class name reported by its list. */
    private FeesClassStudentWiseReportsDialog open() {
        AppDriver.settle(); // starts watching the request queue before the dialog sends
        FeesClassStudentWiseReportsDialog dialog = FeesClassStudentWiseReportsDialog.newInstance("ORG1", "Class 5");
        dialog.show(host.getFragmentManager().beginTransaction(), "Student wise Reports");
        host.getFragmentManager().executePendingTransactions();
        AppDriver.settle();
        return dialog;
    }

    @Test
    public void eachStudentsFeesAndBalanceAreListed() throws Exception {
        // The result is a JSON array stored as a string inside the JSON reply, hence the double
        // escaping; the amounts are strings too.
        standIn.answer("GetTotalOrganizationFeesDetails", "{\"GetTotalOrganizationFeesDetailsResult\":"
                + "\"[{\\\"StudentName\\\":\\\"Ravi\\\",\\\"TotalAmount\\\":\\\"5000\\\","
                + "\\\"PayedAmount\\\":\\\"3000\\\",\\\"DiscountAmount\\\":\\\"500\\\"}]\"}");
        FeesClassStudentWiseReportsDialog dialog = open();

        // The only request has to carry both the organization code and the class name given to
        // newInstance.
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("ORG1") && request.contains("Class 5"));
        ListView list = dialog.getDialog().findViewById(R.id.custom_list_view);
        // The row is built straight from the adapter, so it is checked even if the list was never
        // laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.student_name_field)).getText().toString());
        // 5000 total − 3000 paid − 500 discount leaves 1500 to collect.
        assertEquals("1500", ((TextView) row.findViewById(R.id.fees_to_be_collected_field)).getText().toString());
    }

    @Test
    public void aClassWithoutStudentsSaysSoAndOkCloses() throws Exception {
        standIn.answer("GetTotalOrganizationFeesDetails", "{\"GetTotalOrganizationFeesDetailsResult\":\"[]\"}");
        FeesClassStudentWiseReportsDialog dialog = open();

        ShadowAlertDialog message = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No information available", message.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Either the fragment has already dropped its dialog, or the dialog is no longer showing.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    /** The dialog is closed while the fees are on their way; their answer reaches no dialog. */
    @Test
    public void theDialogClosedWhileTheFeesLoadShowsNoAnswer() throws Exception {
        standIn.answer("GetTotalOrganizationFeesDetails", "{\"GetTotalOrganizationFeesDetailsResult\":\"[]\"}");
        AppDriver.settle();
        FeesClassStudentWiseReportsDialog dialog = FeesClassStudentWiseReportsDialog.newInstance("ORG1", "Class 5");
        dialog.show(host.getFragmentManager().beginTransaction(), "Student wise Reports");
        host.getFragmentManager().executePendingTransactions();
        // Dismissed before settling, so the request has gone out but its answer has not been
        // handled yet.
        dialog.dismiss();
        host.getFragmentManager().executePendingTransactions();
        AppDriver.settle();
        // The request was still sent, so the absent message below is due to the dismissal and not
        // to a missing call.
        assertTrue(standIn.requests().get(0).contains("Class 5"));
        // No "No information available" alert appears once the dialog is gone.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
