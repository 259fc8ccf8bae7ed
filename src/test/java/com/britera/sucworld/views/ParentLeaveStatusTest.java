/*
 * openStatus caches a login holding only the student code S1, opens the leave menu and follows its
 * approval status button. The status query is the first recorded request and must carry SCODE S1
 * and TID 1200. Once the ListView is populated, the answered row's status and description must
 * appear among the screen's texts. When the result is given as an empty string, the latest alert
 * must read "No requests found".
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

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

/** A parent checking whether the school approved their child's leave requests. */
@RunWith(RobolectricTestRunner.class)
public class ParentLeaveStatusTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** The status screen reads the student from the cached login; opened from PsLeaveManagementView's button. */
    private Activity openStatus() {
        // The cache is written before the menu opens so that the login is in place when the status
        // screen starts. The key and the final argument 1 match ParentLogin.cache.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"UniqueCode\":\"S1\"}", LoginUser.class), 1);
        Activity menu = AppDriver.open(PsLeaveManagementView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("UniqueCode", "S1"));
        AppDriver.click(menu, R.id.leave_approval_status_btn_field);
        return AppDriver.follow();
    }

    @Test
    public void theChildsRequestsShowTheirStatus() throws Exception {
        standIn.answer("GetParentLeaveAprovalstatus", "{\"GetParentLeaveAprovalstatusResult\":\"[{\\\"SNO\\\":4,\\\"SCODE\\\":\\\"S1\\\",\\\"Status\\\":\\\"Approved\\\",\\\"DESCRIPTION\\\":\\\"Fever\\\"}]\"}");
        Activity screen = openStatus();
        // Index 0, because unlike the home work screens no class lookup precedes this query.
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"SCODE\":\"S1\"") && request.contains("\"TID\":1200"));
        ListView list = screen.findViewById(R.id.custom_list_view);
        // Rows exist only after populateItems, so the texts checked below come from the created
        // row views.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Approved") && AppDriver.texts(screen).contains("Fever"));
    }

    @Test
    public void noRequestsSaysSo() throws Exception {
        standIn.answer("GetParentLeaveAprovalstatus", "{\"GetParentLeaveAprovalstatusResult\":\"\"}");
        openStatus();
        assertEquals("No requests found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
