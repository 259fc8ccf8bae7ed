/*
 * Checks that StudentUniqueCardsOrdersView prices a card order from the school's student and staff
 * counts. The test saves a login user in ObjectCache, registers the count reply and then opens the
 * screen. It asserts the request body and the texts shown on screen.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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

/** A school orders unique cards for its students and staff, as SaPlaceOrderView opens StudentUniqueCardsOrdersView. */
@RunWith(RobolectricTestRunner.class)
public class CardOrdersTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theOrderIsPricedFromTheSchoolsCounts() throws Exception {
        // The cached login must be in place before the screen opens; its fields come from a JSON
        // string parsed by Gson.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"SCH7\",\"RoleID\":\"3\"}", LoginUser.class), 1);
        standIn.answer("GetCountStaffStudent", "{\"GetCountStaffStudentResult\":\"[{\\\"StudentCount\\\":\\\"100\\\",\\\"StaffCount\\\":\\\"10\\\"}]\"}");
        Activity screen = AppDriver.open(StudentUniqueCardsOrdersView.class, new Intent().putExtra("OrganizationCode", "ORG7"));
        // The count request carries the OrganizationCode extra ORG7 as OCode.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"Cycle12Count\":[{\"OCode\":\"ORG7\"}]}"));
        // Worked numbers: (100 + 10) * 50 = 5500, and 2750 is half of that total; the trailing
        // space belongs to the expected INR texts.
        assertTrue(AppDriver.texts(screen).toString(),
                AppDriver.texts(screen).containsAll(java.util.Arrays.asList("100", "10", "(100 + 10) * 50", "5500 INR ", "2750 INR ")));
    }
}
