/*
 * Shows each language picker on a bare AppCompatActivity and records what it passes to
 * LoadListener.onResult. LanguageSelectionDialog3 sits in the support fragment manager and is read
 * through its support AlertDialog's list. LanguageSelectionDialog2 sits in the framework manager
 * and is clicked through Robolectric's alert shadow.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.britera.sucworld.callbacks.LoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The language choices asked for before sending an SMS and before the website videos. */
@RunWith(RobolectricTestRunner.class)
public class LanguageDialogsTest {

    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Last value handed to onResult; it stays null until a choice is made.
     */
    private Object result;

    private final LoadListener listener = new LoadListener() {
        @Override public void onOkClicked() { }
        @Override public void onResult(Object value) { result = value; }
    };

    /** As IntroductionFreeWebsiteSchoolView asks: the chosen name goes back as a String. */
    @Test
    public void theVideoLanguageChosenIsHandedBackByName() {
        LanguageSelectionDialog3 dialog = LanguageSelectionDialog3.newInstance();
        dialog.setListener(listener);
        dialog.show(host.getSupportFragmentManager(), "");
        // Runs what show posted on the main looper, so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Telugu", list.getAdapter().getItem(0));
        // The item view comes straight from the adapter, so the click works without the list
        // having been laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Telugu", result);
    }

    /** As SmsClassSelectionDialog asks (its LanguagePickerDialog): the second choice is regional. */
    @Test
    public void theSmsLanguageChosenIsHandedBackAsItsKey() {
        LanguageSelectionDialog2 dialog = LanguageSelectionDialog2.newInstance();
        dialog.setListener(listener);
        dialog.show(host.getFragmentManager(), "Show Language");
        // The framework manager commits show asynchronously; executing pending transactions makes
        // the dialog appear now.
        host.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 is the second choice, and it comes back as the key "regional_language" rather
        // than a display name.
        shadowOf(alert).clickOnItem(1);
        assertEquals("regional_language", result);
    }
}
