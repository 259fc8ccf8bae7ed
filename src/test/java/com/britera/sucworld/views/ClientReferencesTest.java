/*
 * A test that opens ClientInfoReferencesListView with a list of referred schools parsed by Gson,
 * along with the client's codes. It checks that the school's name and contact person are shown,
 * and that tapping a row's contact area starts a tel: intent for that school's number.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.SchoolRegistration;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Customer care going through the schools a client referred and calling their contact. */
@RunWith(RobolectricTestRunner.class)
public class ClientReferencesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aReferredSchoolIsListedAndItsContactCalled() {
        // Gson builds one SchoolRegistration from the JSON; its SchoolName, AuthorisedPersonName
        // and ContactNo are the values checked below.
        SchoolRegistration[] references = new Gson().fromJson("[{\"Id\":1,\"SchoolName\":\"Little Stars School\",\"AuthorisedPersonName\":\"S Devi\","
                + "\"ContactNo\":\"9876500001\",\"OfferCouponCode\":77,\"SchoolStrength\":250,\"RegistrationStatus\":1}]", SchoolRegistration[].class);
        // As CcClientsStatusView's references action opens it.
        Intent intent = new Intent();
        // An ArrayList is put under ReferencesList, which matches the putExtra overload that takes
        // a Serializable.
        intent.putExtra("ReferencesList", new ArrayList<>(Arrays.asList(references)));
        intent.putExtra("UniqueCode", "CC01");
        intent.putExtra("OrganizationCode", "SUC123");
        intent.putExtra("OrganizationName", "Green Valley School");
        ClientInfoReferencesListView screen = AppDriver.open(ClientInfoReferencesListView.class, intent);
        // Both the referred school's name and its authorised person are shown in the list.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).containsAll(Arrays.asList("Little Stars School", "S Devi")));

        RecyclerView list = screen.findViewById(ViewIds.referencesListField);
        // Only the contact area of the first row is clicked, not the whole row.
        list.getChildAt(0).findViewById(ViewIds.poc_field_layout_field).performClick();
        // The dial intent is read from the application's shadow as the next activity started.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The number is the row's ContactNo, prefixed with tel:.
        assertEquals("tel:9876500001", dial.getData().toString());
    }
}
