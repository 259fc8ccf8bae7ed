/*
 * Robolectric tests that open each add screen against canned service answers, drive its add
 * dialog, and check the request text, the alert message and the request count. The helpers are
 * used in order: openFrom takes the dialog the add button showed, submit fills one field, presses
 * submit and reads the resulting alert, and ok presses that alert's positive button so the screen
 * can go on. A fixed index such as get(1) assumes the screen sent exactly one request while
 * opening. The accountant tests find their dialog fragment by the tag "Show Dialog" instead.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.MaterialNamesListView;
import com.britera.sucworld.views.PetrolCreditAccountNamesView;
import com.britera.sucworld.views.SaAccountDepartmentView;
import com.britera.sucworld.views.SaExpenditureItemsListView;
import com.britera.sucworld.views.SaMaterialNamesListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The "add a name" dialogs of the petty cash, materials, petrol credit and accountant screens, opened by their screens' add buttons. */
@RunWith(RobolectricTestRunner.class)
public class CreateNamedItemsDialogsTest {

    /**
     * A new rule per test, so each test's request list starts empty and its indices count from the
     * screen's own opening.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Takes whichever dialog was shown last, so it must run right after the click, before any
     * other dialog appears.
     */
    private Dialog openFrom(Activity screen, int addButton) {
        AppDriver.click(screen, addButton);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Settles after the click so the request and its answer finish before the alert is read.
     * Callers use it only where submitting is expected to end in an alert. A refused field shows
     * an error instead.
     */
    private String submit(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Settling after the press lets whatever the screen does on OK run before the test checks it,
     * such as closing the dialog and reloading.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void anExpenditureItemIsCreatedAndTheListReloaded() throws Exception {
        // The answered list also serves the load before the create and the reload after it.
        standIn.answerStatus("PettyCashManagement", "success", "[{\"id\":4,\"Category\":\"Stationery\"}]");
        Activity screen = AppDriver.open(SaExpenditureItemsListView.class, new Intent().putExtra("ExecutiveID", "ORG1"));
        Dialog dialog = openFrom(screen, R.id.create_expenditure_items_btn_field);

        // The name " Fuel " has spaces around it; the next assertion expects "Fuel" in the
        // request, so the text is trimmed before sending.
        assertEquals("Expenditure item created successfully", submit(dialog, R.id.expenditure_item_name_field, " Fuel "));
        // Index 1 is the create request, because index 0 is the screen's opening load.
        assertTrue(standIn.requests().get(1).contains("{\"PCM\":[{\"Mode\":3,\"UserType\":1,\"CreatedBy\":\"ORG1\",\"Category\":\"Fuel\",\"OCODE\":\"ORG1\"}]}"));
        ok();
        assertFalse(dialog.isShowing());
        // Three requests: the opening load, the create, and the reload that follows OK.
        assertEquals(3, standIn.requests().size());
    }

    @Test
    public void anEmptyExpenditureItemNameIsRefused() throws Exception {
        standIn.answerStatus("PettyCashManagement", "success", "[]");
        Activity screen = AppDriver.open(SaExpenditureItemsListView.class, new Intent().putExtra("ExecutiveID", "ORG1"));
        Dialog dialog = openFrom(screen, R.id.create_expenditure_items_btn_field);
        ((EditText) dialog.findViewById(R.id.expenditure_item_name_field)).setText("  ");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();

        // A name of only spaces is refused like an empty one, with the error on the field rather
        // than in an alert.
        assertEquals("Expenditure Item Name Cannot be empty", String.valueOf(((EditText) dialog.findViewById(R.id.expenditure_item_name_field)).getError()));
        // Only the opening load, so the refusal happens before any request is built.
        assertEquals(1, standIn.requests().size());
    }

    @Test
    public void aSchoolMaterialIsCreatedAndTheListReloaded() throws Exception {
        standIn.answerStatus("SchoolInventoryManagement", "success", "[{\"ItemNo\":1,\"ItemName\":\"Chalk\"}]");
        Activity screen = AppDriver.open(SaMaterialNamesListView.class, new Intent().putExtra("AdminID", "ADM1"));
        // Counted here rather than fixed, so the test holds however many requests this screen
        // sends while opening.
        int before = standIn.requests().size();
        Dialog dialog = openFrom(screen, R.id.create_materials_btn_field);

        submit(dialog, R.id.material_name_field, "Duster");
        assertTrue(standIn.requests().get(before).contains("\"Mode\":1,\"ItemName\":\"Duster\",\"CreatedBy\":\"ADM1\""));
        ok();
        assertFalse(dialog.isShowing());
        // Two more than before: the create and the reload after OK.
        assertEquals(before + 2, standIn.requests().size());
    }

    @Test
    public void anInwardMaterialIsCreatedAndAddedToTheList() throws Exception {
        standIn.answerStatus("InventoryManagement", "success", "[]");
        Activity screen = AppDriver.open(MaterialNamesListView.class, new Intent().putExtra("AdminID", "ADM1"));
        Dialog dialog = openFrom(screen, R.id.create_materials_btn_field);

        assertEquals("Material Inserted successfully", submit(dialog, R.id.material_name_field, "Ribbon"));
        assertTrue(standIn.requests().get(1).contains("\"ItemName\":\"Ribbon\""));
        ok();
        assertFalse(dialog.isShowing());
        // This screen shows the new name in its list rather than reloading. The first argument
        // prints every text on the screen if the check fails.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Ribbon"));
    }

    @Test
    public void aPetrolCreditNameNeedsAllFieldsAndIsSentThenTheNamesReloaded() throws Exception {
        standIn.answerStatus("PetrolBunk", "success", "[{\"Name\":\"Ravi Transport\",\"MobileNumber\":\"9000000001\"}]");
        Activity screen = AppDriver.open(PetrolCreditAccountNamesView.class, new Intent().putExtra("UniqueCode", "PB1"));
        Dialog dialog = openFrom(screen, R.id.add_name_btn_field);
        ((EditText) dialog.findViewById(R.id.name_field)).setText("Kiran");
        // Submits with the mobile number still empty. The error is read without settling, so this
        // check runs before any request is made.
        dialog.findViewById(R.id.submit_btn_field).performClick();
        assertEquals("Mobile no cannot be empty", String.valueOf(((EditText) dialog.findViewById(R.id.mobile_no_field)).getError()));
        ((EditText) dialog.findViewById(R.id.mobile_no_field)).setText("9000000002");
        // The mobile number is now filled; the address is typed by submit below, so all three
        // fields are set when the request goes out.
        AppDriver.settle();

        assertEquals("Name Inserted Successfully", submit(dialog, R.id.address_field, "Main Road"));
        assertTrue(standIn.requests().get(1).contains("\"Mode\":5,\"EmpName\":\"Kiran\",\"MobileNumber\":\"9000000002\",\"Address\":\"Main Road\""));
        ok();
        // Three requests: the opening load, the insert and the reload after OK.
        assertEquals(3, standIn.requests().size());
    }

    @Test
    public void aStaffMemberPickedIsMadeAccountant() throws Exception {
        standIn.answerStatus("RoleSetting", "success", "[]");
        // The staff list comes back as a JSON string inside the result field, so its quotes are
        // escaped twice.
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":\"[{\\\"UCODE\\\":\\\"T7\\\",\\\"Name\\\":\\\"Meena\\\"}]\"}");
        SaAccountDepartmentView screen = AppDriver.open(SaAccountDepartmentView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, R.id.add_new_accountant_btn_field);
        Dialog dialog = ((AddNewAccountDialogView) screen.getSupportFragmentManager().findFragmentByTag("Show Dialog")).getDialog();
        // Index 1 is the staff list fetch for the organization, sent when the dialog opens, after
        // the screen's own load at index 0.
        assertTrue(standIn.requests().get(1).contains("GetTeachersList/ORG1"));

        // Submitted without touching the list; the request below still names T7, the only staff
        // member answered.
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(2).contains("{\"RoleSetting\":[{\"Mode\":2,\"UCODE\":\"T7\",\"RoleNo\":\"103\"}]}"));
        assertEquals("Accountant added successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();
        assertFalse(dialog.isShowing());
        // Four requests: the opening load, the staff list, the role setting and the reload after
        // OK.
        assertEquals(4, standIn.requests().size());
    }

    /** The screen is turned while the staff list is on its way; the answer reaches no dialog. */
    @Test
    public void theScreenTurnedWhileTheStaffListLoadsShowsNoAnswer() throws Exception {
        // No RoleSetting answer is registered here; the test looks only at the staff list request.
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":\"[{\\\"UCODE\\\":\\\"T7\\\",\\\"Name\\\":\\\"Meena\\\"}]\"}");
        SaAccountDepartmentView screen = AppDriver.open(SaAccountDepartmentView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        screen.findViewById(R.id.add_new_accountant_btn_field).performClick();
        // Commits the dialog fragment now, so the staff list request is started before the screen
        // is rebuilt.
        screen.getSupportFragmentManager().executePendingTransactions();
        // Rebuilding before settling means the staff list answer arrives after the dialog's first
        // screen is gone. The test passes as long as settling throws nothing and the request was
        // sent.
        screen.recreate();
        AppDriver.settle();
        assertTrue(standIn.requests().get(1).contains("GetTeachersList/ORG1"));
    }
}
