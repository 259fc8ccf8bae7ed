package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A school admin's to-do list: the school's tasks, and a new task's checks. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As the home screen's menu opens it. */
    private Activity openList() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "ORG1");
        intent.putExtra("OrganizationCode", "ORG1");
        Activity list = AppDriver.open(SaToDoListView.class, intent);
        // settle() lets the list request get its answer before the caller checks the rows.
        AppDriver.settle();
        return list;
    }

    @Test
    public void theSchoolsTasksAreListed() throws Exception {
        // JSONObject.quote turns the array into an escaped JSON string, the form the result value
        // takes.
        standIn.answer("ToDoList", "{\"ToDoListResult\":" + JSONObject.quote(
                "[{\"ID\":1,\"Task\":\"Order chalk\",\"Description\":\"Two boxes\",\"ScheduledDate\":\"/Date(1600000000000)/\"}]") + "}");
        Activity list = openList();

        String request = standIn.requests().get(0);
        // Both extras are ORG1, so this checks that the school code is sent without telling which
        // extra supplied it.
        assertTrue(request, request.contains("Mode") && request.contains("ORG1"));
        assertTrue(AppDriver.texts(list).containsAll(java.util.Arrays.asList("Order chalk", "Two boxes")));
    }

    @Test
    public void aNewTaskNeedsATitle() throws Exception {
        standIn.answer("ToDoList", "{\"ToDoListResult\":\"[]\"}");
        Activity list = openList();
        AppDriver.click(list, R.id.add_new_btn_field);
        Activity details = AppDriver.follow();
        AppDriver.click(details, R.id.submit_btn_field);

        assertEquals("Task title Cannot be empty", ((EditText) details.findViewById(R.id.task_title_edit_field)).getError().toString());
        // The one request is the list load made on opening; the refused submit adds none.
        assertEquals(1, standIn.requests().size());
    }
}
