/*
 * Tests locking a class's promotions on SaManagePromotionsView and how SaClassesView opens it.
 * open() puts the count into the Promotion reply before the screen starts. A count of 0 lets the
 * test choose a class and lock it; a count of 1 stops the screen at a support alert. Request
 * indexes follow call order: the count check, then the class list, then the lock.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Locking a class's promotions, as SaClassesView opens SaManagePromotionsView. */
@RunWith(RobolectricTestRunner.class)
public class ManagePromotionsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        // Runs any pending main-looper tasks before each test registers answers and opens screens.
        AppDriver.settle();
    }

    private SaManagePromotionsView open(int count) throws Exception {
        // The count goes into the Promotion reply: 0 lets the screen continue, and 1 produces the
        // already-set alert.
        standIn.answerStatus("Promotion", "success", "[{\"Count\":" + count + "}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("OrganizationName", "Green School");
        return AppDriver.open(SaManagePromotionsView.class, intent);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aChosenClassesPromotionsAreLocked() throws Exception {
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\"}]");
        SaManagePromotionsView screen = open(0);
        // The first request, with Mode 4, is the count check.
        assertTrue(standIn.requests().get(0).contains("\"Mode\":4"));

        AppDriver.click(screen, R.id.select_class_field);
        // Select class opens a dialog list; item 0 is VII, which has Id 7.
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view);
        shadowOf(classes).performItemClick(0);
        AppDriver.click(screen, R.id.submit_btn_field);

        String request = standIn.requests().get(2);
        // The lock uses Mode 1 and sends the Id 7 as the string "7" together with Status 1.
        assertTrue(request, request.contains("\"Mode\":1") && request.contains("\"CLASSID\":\"7\"") && request.contains("\"Status\":1"));
        assertEquals("School Promotion Locked Successfully", alert());
    }

    @Test
    public void theClassesMenuLooksUpTheSchoolNameAndOpensPromotions() throws Exception {
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green School\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        SaClassesView menu = AppDriver.open(SaClassesView.class, intent);
        // The button looks up the school name before it starts the promotions screen with that
        // name as an extra.
        AppDriver.click(menu, R.id.manage_promotions_btn_field);

        // getNextStartedActivity returns the intent that was started without launching the
        // activity, so its extras can be checked directly.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaManagePromotionsView.class.getName(), opened.getComponent().getClassName());
        assertEquals("ORG1", opened.getStringExtra("OrganizationCode"));
        assertEquals("Green School", opened.getStringExtra("OrganizationName"));
    }

    @Test
    public void promotionsAlreadySetSendTheSchoolToSupport() throws Exception {
        open(1);
        assertEquals("Promotions for this school are already set. Please contact support to change them.", alert());
        // Only the count check was sent, so with a count of 1 the class list is never fetched.
        assertEquals(1, standIn.requests().size());
    }
}
