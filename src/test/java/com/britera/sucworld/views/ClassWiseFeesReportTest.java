/*
 * Tests of SaFeesClassWiseReportsView opened with an OrganizationCode extra. They check the
 * GetTotalOrganizationFeesDetails request it sends, the amount still due that it works out for
 * each class, and the alert it shows when no classes come back.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each class's fees, collected, conceded and still due, as SaTotalFeesReportsView's "class wise" button opens them. */
@RunWith(RobolectricTestRunner.class)
public class ClassWiseFeesReportTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Both tests open the screen the same way, so the request is always made for ORG1.
     */
    private Activity open() {
        return AppDriver.open(SaFeesClassWiseReportsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
    }

    @Test
    public void eachClassShowsWhatIsStillDue() throws Exception {
        // The answer wraps a JSON array as a string inside the Result field, which is why the
        // inner quotes are escaped twice.
        standIn.answer("GetTotalOrganizationFeesDetails", "{\"GetTotalOrganizationFeesDetailsResult\":\"[{\\\"Classid\\\":7,\\\"ClassName\\\":\\\"VI A\\\","
                + "\\\"TotalAmount\\\":\\\"5000\\\",\\\"PayedAmount\\\":\\\"3000\\\",\\\"DiscountAmount\\\":\\\"500\\\"}]\"}");
        Activity screen = open();
        String request = standIn.requests().get(0);
        // The request passes the organization code as OCODE and asks for MODE 1.
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"MODE\":1"));
        // populateItems makes the ListView build its rows, so their texts can be read.
        shadowOf((ListView) screen.findViewById(R.id.list_view)).populateItems();
        // 1500 is 5000 total minus 3000 paid minus 500 discount, so the due figure takes the
        // discount off as well as the payment.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("VI A") && AppDriver.texts(screen).contains("1500"));
    }

    @Test
    public void noClassesIsTold() throws Exception {
        // An empty array for the same call should produce a no-classes alert instead of an empty
        // list.
        standIn.answer("GetTotalOrganizationFeesDetails", "{\"GetTotalOrganizationFeesDetailsResult\":\"[]\"}");
        Activity screen = open();
        assertEquals(screen.getString(R.string.no_classes_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
