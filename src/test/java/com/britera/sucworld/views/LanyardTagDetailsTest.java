/*
 * Tests the screen-printing desk's tag details screen. Typing an organization code triggers a
 * GetSnamebycode lookup, and submit then reads GETTAGNAMEANDSIZES18 for that code and shows the
 * result in a dialog fragment tagged "Show Details". Submit refuses with the empty-name error
 * whenever no school name is known: before any code is typed, and after a retyped code's lookup
 * fails. So a new code is not sent under the old school's name.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen-printing desk reads a school's lanyard name and sizes, as the ScreenPrinting menu opens ScreenPrintingTagDetailsView. */
@RunWith(RobolectricTestRunner.class)
public class LanyardTagDetailsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theLookedUpSchoolsTagDetailsAreShown() throws Exception {
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        standIn.answer("GETTAGNAMEANDSIZES18", "{\"GETTAGNAMEANDSIZES18Result\":\"[{\\\"TAGNAME\\\":\\\"GREEN VALLEY\\\",\\\"TAGSIZE80CM\\\":120}]\"}");
        Intent intent = new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "EX01").putExtra("OrganizationCode", "EX01");
        ScreenPrintingTagDetailsView screen = AppDriver.open(ScreenPrintingTagDetailsView.class, intent);
        // Submitting before any code is typed puts the empty-name error on the code field.
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.organization_name_cannot_be_empty),
                ((EditText) screen.findViewById(R.id.organization_code_field)).getError().toString());

        AppDriver.type(screen, R.id.organization_code_field, "ORG777");
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).contains("Green Valley School"));
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // Request 1 is the tag read with the typed code in its path. Request 0 was the name
        // lookup.
        assertTrue(standIn.requests().toString(), standIn.requests().get(1).contains("GETTAGNAMEANDSIZES18/ORG777"));
        DialogFragment details = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Details");
        List<String> shown = new ArrayList<>();
        // The dialog draws in its own window, so its texts are gathered from that window's decor
        // view rather than from the activity.
        AppDriver.collect(details.getDialog().getWindow().getDecorView(), shown);
        // Both the tag name and the 80 cm size, 120, must appear in the dialog.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("GREEN VALLEY", "120")));
    }

    @Test
    public void anEditedCodeIsNotSentUnderTheOldSchoolsName() throws Exception {
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        ScreenPrintingTagDetailsView screen = AppDriver.open(ScreenPrintingTagDetailsView.class, new Intent().putExtra("AdminID", "U1"));
        AppDriver.type(screen, R.id.organization_code_field, "ORG777");
        AppDriver.settle();
        // This queued answer makes the next lookup fail, so ORG778 gets no school name.
        standIn.answerStatus("GetSnamebycode", "failure", "No school");
        AppDriver.type(screen, R.id.organization_code_field, "ORG778");
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // Two requests, both name lookups, so the submit sent no tag read.
        assertEquals(standIn.requests().toString(), 2, standIn.requests().size());
        assertEquals(screen.getString(R.string.organization_name_cannot_be_empty),
                ((EditText) screen.findViewById(R.id.organization_code_field)).getError().toString());
    }
}
