/*
 * Checks two small choice dialogs through a shared LoadListener whose onResult stores whatever
 * value it receives in the result field. DialogUtils.showCustomButtonsDialog labels one button per
 * NamedValue and hides the slot given null, and a tap hands back that option's key.
 * SingleDateSelectionDialog is created with a month-first date and shows it day first. On submit
 * it hands back a NamedValue keyed "Date Selection" that holds the date exactly as it was given.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The option buttons that list screens offer for an item, and the single date choice. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceDialogsTest {

    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Set only by the listener's onResult. Each test reads it after the click that should set it.
     */
    private Object result;

    /**
     * onOkClicked is left empty because neither dialog here is checked through it.
     */
    private final LoadListener listener = new LoadListener() {
        @Override public void onOkClicked() { }
        @Override public void onResult(Object value) { result = value; }
    };

    /** As SaMaterialNamesListView offers edit and delete; the key of the tapped one comes back. */
    @Test
    public void theKeyOfTheTappedOptionIsHandedBack() {
        DialogUtils.showCustomButtonsDialog(host, new NamedValue("edit", "Edit"),
                new NamedValue("delete", "Delete"), null, listener);
        // The buttons dialog is added through the framework fragment manager, so its pending
        // transactions are run before the looper idles and the dialog is looked up.
        host.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Edit", ((Button) dialog.findViewById(R.id.btn_one_field)).getText().toString());
        assertEquals("Delete", ((Button) dialog.findViewById(R.id.btn_two_field)).getText().toString());
        // The third option was passed as null, so its button is hidden rather than left blank.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_three_field).getVisibility());

        dialog.findViewById(R.id.btn_two_field).performClick();
        // The key of the tapped option comes back, not its label.
        assertEquals("delete", result);
    }

    /** As SaStartLiveClassesView asks for a class date, starting from its selected date. */
    @Test
    public void theDateGivenIsShownAndHandedBack() {
        SingleDateSelectionDialog dialog = SingleDateSelectionDialog.Companion.create(6, "03/14/2026");
        dialog.setListener(listener);
        dialog.show(host.getSupportFragmentManager(), SingleDateSelectionDialog.class.getName());
        shadowOf(Looper.getMainLooper()).idle();

        // The date was given month first and is shown day first, so the first two fields swap
        // places.
        assertEquals("14/03/2026", ((TextView) dialog.getDialog().findViewById(R.id.date_field)).getText().toString());
        dialog.getDialog().findViewById(R.id.submit_btn_field).performClick();

        NamedValue date = (NamedValue) result;
        assertEquals("Date Selection", date.getKey());
        // The value handed back is the given string unchanged, still month first.
        assertEquals("03/14/2026", date.getValue());
    }
}
