/*
 * Covers two pamphlet flows that share a shape: a list screen filled by CycDispach or CycDelivery,
 * a tap on the first row that opens a details screen fetching that school, and a complete button
 * that posts back to the same service name. Requests are read by position: 0 is the list fetch, 1
 * the details fetch, 2 the completion. Each completing test answers the list service again before
 * clicking, so the same name returns the list first and "success" afterwards. The last test covers
 * a list reply with no rows.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pamphlets for a registered school: dispatched by courier, then their delivery marked complete. */
@RunWith(RobolectricTestRunner.class)
public class PamphletsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The same ids are passed to every screen here: ExecutiveID and OrganizationID are both
     * "EX09", which is the EmpID the completion posts are expected to carry.
     */
    private static Intent menu() {
        return new Intent().putExtra("AdminID", "AD01").putExtra("ExecutiveID", "EX09").putExtra("OrganizationID", "EX09");
    }

    /**
     * Reads whichever alert dialog was shown last, so each call sees only the newest message.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks position 0 of the list view and returns the activity that click started.
     */
    private static Activity openFirst(Activity list) {
        shadowOf((ListView) list.findViewById(R.id.custom_list_view)).performItemClick(0);
        return AppDriver.follow();
    }

    @Test
    public void aSchoolsPamphletsAreDispatchedWithTheCourierPhoto() throws Exception {
        // The result value is a JSON string nested inside JSON, hence the escaped quotes. The
        // inner array holds one school, ORG1.
        standIn.answer("CycDispach", "{\"CycDispachResult\":\"[{\\\"OrganizationCode\\\":\\\"ORG1\\\"}]\"}");
        standIn.answer("GetOrgnasationByOId", "{\"GetOrgnasationByOIdResult\":\"[{\\\"OrganizationCode\\\":\\\"ORG1\\\",\\\"OrganizationName\\\":\\\"Sun School\\\",\\\"StudentCount\\\":300}]\"}");
        Activity list = AppDriver.open(DIPamphletsDispatchView.class, menu());
        assertTrue(AppDriver.texts(list).contains("ORG1"));
        DIPamphletsDispatchDetailsView details = (DIPamphletsDispatchDetailsView) openFirst(list);
        // The details fetch puts the tapped row's code, ORG1, in the request path.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("GetOrgnasationByOId/ORG1"));
        assertTrue(AppDriver.texts(details).contains("Sun School"));

        AppDriver.type(details, R.id.courier_no_field, "CN77");
        AppDriver.type(details, R.id.courier_name_field, "Speed Post");
        AppDriver.click(details, R.id.complete_btn_field);
        // The courier number and name are filled in but no photo is set yet, so this click must
        // stop at this message.
        assertEquals("Please upload Courier photo", message());
        // The crop dialog hands the cropped camera photo back to the screen.
        details.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // Answering CycDispach again makes the completion post get "success" instead of the list
        // reply.
        standIn.answer("CycDispach", "{\"CycDispachResult\":\"success\"}");
        AppDriver.click(details, R.id.complete_btn_field);
        String sent = standIn.requests().get(2);
        // OCode comes from the tapped school and CourierNo from the typed field.
        assertTrue(sent, sent.contains("\"CourierNo\":\"CN77\"") && sent.contains("\"OCode\":\"ORG1\"") && sent.contains("\"EmpID\":\"EX09\""));
        assertEquals("Pamphlets Dispatched Successfully", message());
    }

    @Test
    public void aSchoolsPamphletDeliveryIsCompleted() throws Exception {
        // The delivery list has one school. GetCourierDetailsByOcode returns the courier already
        // on record, which the details screen must show.
        standIn.answer("CycDelivery", "{\"CycDeliveryResult\":\"[{\\\"OrganizationCode\\\":\\\"ORG1\\\"}]\"}");
        standIn.answer("GetCourierDetailsByOcode", "{\"GetCourierDetailsByOcodeResult\":\"[{\\\"CourierNo\\\":\\\"CN77\\\",\\\"CourierName\\\":\\\"Speed Post\\\"}]\"}");
        Activity list = AppDriver.open(DTPamphletsDeliveryTrackView.class, menu());
        Activity details = openFirst(list);
        // Unlike the dispatch details, this fetch sends OCode in the JSON body rather than in the
        // path.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"OCode\":\"ORG1\""));
        assertTrue(AppDriver.texts(details).contains("CN77"));

        // CycDelivery is answered again so the completion gets "success" instead of the list.
        standIn.answer("CycDelivery", "{\"CycDeliveryResult\":\"success\"}");
        AppDriver.click(details, R.id.complete_btn_field);
        String sent = standIn.requests().get(2);
        assertTrue(sent, sent.contains("\"ProcessName\":\"Pamphlet Delivery\"") && sent.contains("\"EmpID\":\"EX09\""));
        assertEquals("Process Completed Successfully", message());
    }

    @Test
    public void nothingToDeliverIsTold() throws Exception {
        // An empty array as the result makes the list screen show this message as soon as it
        // opens, with no tap.
        standIn.answer("CycDelivery", "{\"CycDeliveryResult\":\"[]\"}");
        AppDriver.open(DTPamphletsDeliveryTrackView.class, menu());
        assertEquals("No Delivery Tracking", message());
    }
}
