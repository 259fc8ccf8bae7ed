/*
 * One test opens SaTelephonicSupportView with no service answers, taps a call button, and checks
 * that the started intent is an ACTION_VIEW of a tel: URI built from the number shown beside that
 * button.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A school admin calling the support team from the menu's telephonic support screen. */
@RunWith(RobolectricTestRunner.class)
public class TelephonicSupportTest {

    @Test
    public void eachCallButtonDialsTheNumberBesideIt() {
        Activity support = AppDriver.open(SaTelephonicSupportView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        String shown = ((TextView) support.findViewById(R.id.sirisha_no_field)).getText().toString();
        AppDriver.click(support, R.id.sirisha_call_btn_field);
        // The dial intent is read from the application's shadow, which queues the activities the
        // screen starts.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:" + shown, dial.getData().toString());
        // This second check pins the shown number itself, so a change to the layout's text also
        // fails the test.
        assertEquals("tel:5550100002", dial.getData().toString());
    }
}
