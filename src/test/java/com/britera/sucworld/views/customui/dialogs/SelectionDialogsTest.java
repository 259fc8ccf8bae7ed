/*
 * Drives two list-selection dialogs through Robolectric and checks what each one shows and hands
 * back. The executive test reaches its dialog through a screen opened by AppDriver with a queued
 * executive list, and reads the chosen row back from the field that opened the dialog. The product
 * test builds its picker directly on a bare host activity and catches the choice through a
 * LoadListener that stores it in the shared result field. Both tests read rows by calling the
 * adapter's getView directly rather than relying on laid-out children.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.views.SucIndividualCommunicationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Lists to choose from: an executive to write to, the products a school takes. */
@RunWith(RobolectricTestRunner.class)
public class SelectionDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Written only by the product picker's onResult callback; if the listener never fires it stays
     * null, and the later getKey call on it fails with a NullPointerException.
     */
    private Object result;

    /** ExecutiveSelectionDialog, as SucIndividualCommunicationView offers the executives to write to. */
    @Test
    public void theExecutivesAreListedByNameAndCodeAndTheTappedOneIsTheAddressee() throws Exception {
        // The reply nests the executive array as an escaped JSON string inside
        // GetExecutiveDetailsResult, so it is parsed twice; Sita, at index 1, is the row the test
        // later taps.
        standIn.answer("GetExecutiveDetails", "{\"GetExecutiveDetailsResult\":\"["
                + "{\\\"Name\\\":\\\"Ravi\\\",\\\"LoginName\\\":\\\"EX7\\\"},{\\\"Name\\\":\\\"Sita\\\",\\\"LoginName\\\":\\\"EX9\\\"}]\"}");
        SucIndividualCommunicationView screen = AppDriver.open(SucIndividualCommunicationView.class, new Intent().putExtra("AdminID", "U1"));
        AppDriver.click(screen, R.id.selected_executive_name_field);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.custom_list_view);
        // Asking the adapter for position 1 with no recycled view builds the row without needing a
        // layout pass.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sita", ((TextView) row.findViewById(R.id.executive_name_field)).getText().toString());
        assertEquals("EX9", ((TextView) row.findViewById(R.id.executive_code_field)).getText().toString());

        // Tapping row 1 must both close the dialog and copy that executive's name into the field
        // that opened it.
        list.performItemClick(row, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals("Sita", ((TextView) screen.findViewById(R.id.selected_executive_name_field)).getText().toString());
    }

    /** SelectProductDialogFragment, as SalesExeNewRegistrationView.showProductPicker offers the app's products. */
    @Test
    public void theProductsTickedAreHandedBackByName() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<Object> products = AppUtils.getProductList(host);
        SelectProductDialogFragment picker = SelectProductDialogFragment.newInstance(products);
        picker.setListener(new LoadListener() {
            @Override public void onOkClicked() { }
            @Override public void onResult(Object value) { result = value; }
        });
        // Showing through a FragmentTransaction only commits it; idling the main looper runs the
        // commit so the dialog exists before getLatestDialog is read.
        picker.show(host.getFragmentManager().beginTransaction(), "Products");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.product_name_field)).getText().toString());
            // Only the second row's checkbox is ticked, so only "Student unique cards" should come
            // back.
            if (i == 1) {
                row.findViewById(R.id.product_checkbox_field).performClick();
            }
        }
        assertEquals(List.of("Mobile application", "Student unique cards"), names);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The value handed back is a NamedValue whose key is the ticked product's name.
        assertEquals("Student unique cards", ((NamedValue) result).getKey());
        assertTrue(!dialog.isShowing());
    }
}
