/*
 * Checks the building information form for a government school. Typing a block count adds that
 * many block rows, each with its own spinners. Submit posts all blocks in a BuildingInformation
 * request to WMS, but only when every block's spinners are answered. GetWMS is answered on open,
 * so the submit's request is always the second one recorded.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A government school head master describing the school's building blocks. */
@RunWith(RobolectricTestRunner.class)
public class SchoolBuildingsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As TSchoolWorksMonitoringSystemView's "building information" button opens it. */
    private TSchoolBuildingInformationView open() throws Exception {
        // The form loads existing data through GetWMS when it opens. An empty success answer
        // starts it blank and takes request slot 0.
        standIn.answerStatus("GetWMS", "success", "[]");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "36100100101");
        intent.putExtra("IsEditable", true);
        return AppDriver.open(TSchoolBuildingInformationView.class, intent);
    }

    /**
     * Sets a spinner by position inside the given parent, a block row or the whole window, since
     * block rows repeat the same ids.
     */
    private static void choose(View parent, int spinner, int position) {
        ((Spinner) parent.findViewById(spinner)).setSelection(position);
    }

    @Test
    public void eachBlockIsSentWithTheSchoolsAnswers() throws Exception {
        standIn.answerStatus("WMS", "success", "Saved");
        TSchoolBuildingInformationView screen = open();
        // Typing 1 makes the form add one block row, which becomes child 0 of the blocks layout.
        AppDriver.type(screen, ViewIds.noOfBlocksValueField, "1");
        View block = ((LinearLayout) screen.findViewById(ViewIds.blocksListLayoutField)).getChildAt(0);
        choose(block, ViewIds.age_of_the_block_spinner_field, 1);
        choose(block, ViewIds.type_of_roof_spinner_field, 1);
        // Position 4 in the rooms spinner is expected to be sent as "NumberOfRooms":4.
        choose(block, ViewIds.no_of_rooms_spinner_field, 4);
        choose(block, ViewIds.status_spinner_field, 1);
        choose(screen.getWindow().getDecorView(), ViewIds.incompleteBuildingSpinnerField, 2);
        // settle lets the spinner selections reach their listeners before submit reads them.
        AppDriver.settle();
        AppDriver.click(screen, ViewIds.submitBtnField);

        String request = standIn.requests().get(1);
        // The block is sent under the generated name "Block 1", and the typed count travels as the
        // string "1".
        assertTrue(request, request.startsWith("POST /WMS ") && request.contains("\"Mode\":\"BuildingInformation\"")
                && request.contains("\"NameOfTheBlock\":\"Block 1\"") && request.contains("\"NumberOfRooms\":4")
                && request.contains("\"NoOfBlocks\":\"1\""));
        assertEquals("Information updated successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anUnansweredBlockIsNotSent() throws Exception {
        TSchoolBuildingInformationView screen = open();
        // Two blocks are created, but none of their spinners are touched.
        AppDriver.type(screen, ViewIds.noOfBlocksValueField, "2");
        choose(screen.getWindow().getDecorView(), ViewIds.incompleteBuildingSpinnerField, 2);
        AppDriver.settle();
        AppDriver.click(screen, ViewIds.submitBtnField);

        // The block rows stay on screen after the refused submit.
        assertEquals(2, ((LinearLayout) screen.findViewById(ViewIds.blocksListLayoutField)).getChildCount());
        assertEquals("Please select an item in this list", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the GetWMS request from opening was sent, so no WMS request left.
        assertEquals(1, standIn.requests().size());
    }
}
