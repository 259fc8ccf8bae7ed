/*
 * Opens the material names list with admin ids in the intent, then checks the inventory request
 * and the list built from its answer. The answer holds three items, one with an empty name, and
 * the adapter ends with two rows that show the two named items.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The names of the school materials kept in stock, as HomeScreenView's administration menu opens SaMaterialNamesListView. */
@RunWith(RobolectricTestRunner.class)
public class MaterialNamesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    @Test
    public void theNamedMaterialsAreListed() throws Exception {
        // Item 8 has an empty ItemName and is the one not counted among the two rows.
        standIn.answerStatus("SchoolInventoryManagement", "success",
                "[{\"ItemNo\":7,\"ItemName\":\"Chalk\"},{\"ItemNo\":8,\"ItemName\":\"\"},{\"ItemNo\":9,\"ItemName\":\"Duster\"}]");
        Intent intent = new Intent();
        intent.putExtra("AdminID", "AD1");
        intent.putExtra("ExecutiveID", "U1");
        intent.putExtra("OrganizationID", "AD1");
        SaMaterialNamesListView screen = AppDriver.open(SaMaterialNamesListView.class, intent);

        String request = standIn.requests().get(0);
        // Mode 3 selects the names listing; UCODE AD1 could come from AdminID or OrganizationID,
        // both AD1 here.
        assertTrue(request, request.contains("\"Mode\":3") && request.contains("\"UCODE\":\"AD1\""));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.materials_list_view)).getAdapter().getItemCount());
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("Chalk", "Duster")));
    }
}
