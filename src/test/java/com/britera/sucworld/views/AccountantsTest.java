/*
 * Tests the screen that lists a school's accountants and removes one on a long press. open starts
 * it for an organization code, and the list comes from a RoleSetting query with Mode 3 for role
 * 103. A long press sends a Mode 2 request with the chosen row's code and RoleNo 14, and the row
 * disappears once the success alert is acknowledged.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.CodedName;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's accountants, listed and one's permission removed, as SaFeesView opens them. */
@RunWith(RobolectricTestRunner.class)
public class AccountantsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaAccountDepartmentView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaAccountDepartmentView.class, intent);
    }

    @Test
    public void accountantsAreListedAndOneIsRemovedByALongPress() throws Exception {
        standIn.answerStatus("RoleSetting", "success", "[{\"UCODE\":\"AC1\",\"Name\":\"Ravi\"},{\"UCODE\":\"AC2\",\"Name\":\"Meena\"}]");
        SaAccountDepartmentView screen = open();
        assertTrue(standIn.requests().get(0).contains("{\"RoleSetting\":[{\"Mode\":3,\"OCODE\":\"ORG1\",\"RoleNo\":\"103\"}]}"));
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Adapter items are CodedName objects in the order the service returned them, so position
        // 1 is the second entry.
        assertEquals("Meena", ((CodedName) list.getAdapter().getItem(1)).getName());

        // The listener is called directly with position 1, so the second row's code, AC2, is the
        // one sent.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AppDriver.settle();
        assertTrue(standIn.requests().get(1).contains("{\"RoleSetting\":[{\"Mode\":2,\"UCODE\":\"AC2\",\"RoleNo\":\"14\"}]}"));
        assertEquals("Accountant permission removed successfully",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Acknowledging the success alert and settling must come before the count is read, and the
        // list then holds one row instead of two.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void noAccountantsIsTold() throws Exception {
        standIn.answerStatus("RoleSetting", "fail", "none");
        open();
        // A fail status shows a fixed message and not the service's own text.
        assertEquals("No information available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
