/*
 * Tests the petty cash item picker, SaItemWiseItemSelectionView, which is opened with an
 * organization code and a role id. On opening it reads the expenditure items with
 * PettyCashManagement. When there are items, submit starts SaAccountStatementsView for the
 * selected item's id; when there are none, it alerts that items must be created first.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing a petty cash expenditure item to see its account statement, from the home menu's "Item Wise Statements". */
@RunWith(RobolectricTestRunner.class)
public class ItemWiseStatementsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open() {
        return AppDriver.open(SaItemWiseItemSelectionView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
    }

    @Test
    public void theChosenItemsStatementIsOpened() throws Exception {
        standIn.answerStatus("PettyCashManagement", "success", "[{\"id\":4,\"Category\":\"Stationery\"}]");
        Activity screen = open();
        String request = standIn.requests().get(0);
        // The item read is sent with Mode 13 and the organization code as UCODE.
        assertTrue(request, request.contains("\"Mode\":13") && request.contains("\"UCODE\":\"ORG1\""));
        // Submitting without choosing uses the single listed item.
        AppDriver.click(screen, R.id.submit_btn_field);
        Intent statement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaAccountStatementsView.class.getName(), statement.getComponent().getClassName());
        // The item's id field, 4, is passed as SelectedExpenditure. The -1 default would show up
        // if the extra were missing.
        assertEquals(4, statement.getIntExtra("SelectedExpenditure", -1));
        assertEquals("ORG1", statement.getStringExtra("OrganizationCode"));
    }

    @Test
    public void noItemsAsksForThemFirst() throws Exception {
        standIn.answerStatus("PettyCashManagement", "success", "[]");
        Activity screen = open();
        // The alert appears as soon as the empty list loads, with no click needed.
        assertEquals(screen.getString(R.string.please_create_expenditure_items), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
