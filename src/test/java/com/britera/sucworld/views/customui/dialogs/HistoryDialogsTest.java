/*
 * Checks two history dialogs by the texts their rows display. rows takes the newest dialog of any
 * kind, creates and binds a view holder for each adapter position, and collects the texts from
 * each bound row. The task test opens TaskStatusView, taps the status of the first task, and
 * expects a conversation request for that task's ticket and both messages listed. The client test
 * shows ClientHistoryDialog directly with one call record and expects exactly its action, its
 * executive code and one further text.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.CallRecord;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.TaskStatusView;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The history of a task or a client, listed entry by entry. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** The texts of every row of the list of the dialog shown last. */
    private static List<String> rows(int listId) {
        // ShadowDialog.getLatestDialog returns any kind of Dialog, not only AlertDialogs.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binding every position by hand also covers rows a laid-out RecyclerView would not
            // have created.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            AppDriver.collect(row.itemView, texts);
        }
        return texts;
    }

    /** TaskHistoryDialogFragment, from TaskStatusView: a task under update: tapping its status fetches the ticket's conversation and lists it. */
    @Test
    public void aTasksConversationIsFetchedForItsTicketAndListed() throws Exception {
        // One task with ticket 3; its status field is what gets tapped below.
        standIn.answer("TaskManager", "{\"TaskManagerResult\":\"[{\\\"TicketId\\\":3,\\\"Title\\\":\\\"Print ID cards\\\",\\\"Status\\\":\\\"1\\\"}]\"}");
        standIn.answer("TaskManagerConversation", "{\"TaskManagerConversationResult\":\"["
                + "{\\\"Name\\\":\\\"Anil\\\",\\\"TaskDescription\\\":\\\"Please print\\\",\\\"Convestioner\\\":\\\"Owner\\\"},"
                + "{\\\"Name\\\":\\\"Ravi\\\",\\\"TaskDescription\\\":\\\"Half done\\\",\\\"Convestioner\\\":\\\"Slave\\\"}]\"}");
        TaskStatusView screen = AppDriver.open(TaskStatusView.class, new Intent().putExtra("ExecutiveID", "EX1"));
        ListView tasks = screen.findViewById(R.id.custom_list_view);
        View row = tasks.getAdapter().getView(0, null, tasks);
        row.findViewById(R.id.status_field).performClick();
        AppDriver.settle();

        // Request 0 is the screen's task list load, and request 1 is the conversation fetched by
        // the tap.
        String sent = standIn.requests().get(1);
        // The conversation request must use mode 0 and the ticket of the tapped row.
        assertTrue(sent, sent.contains("\"Conversation\":[{\"Mode\":0,\"TicketId\":3"));
        List<String> shown = rows(R.id.custom_recycler_view);
        // containsAll checks only that these texts are present, not their order or what else is
        // shown.
        assertTrue(shown.toString(), shown.containsAll(List.of("Anil", "Please print", "Ravi", "Half done")));
    }

    /** ClientHistoryDialog, as CcTodayTasksView shows a school's calls, sorted, before it acts on the task. */
    @Test
    public void aClientsCallsAreListedWithTheirActionAndExecutive() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A single call record, so the adapter has a single row.
        List<CallRecord> calls = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{\"Action\":\"Demo given\",\"ExecutiveCode\":\"EX7\",\"CreatedOn\":\"/Date(1767225600000)/\"}]", CallRecord[].class)));
        ClientHistoryDialog.Companion.newInstance(calls).show(host.getSupportFragmentManager(), ClientHistoryDialog.class.getName());
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = rows(R.id.client_history_list_field);
        assertTrue(shown.toString(), shown.containsAll(List.of("Demo given", "EX7")));
        // Exactly three texts from that one row: the two checked here and one more.
        assertEquals(3, shown.size());
    }
}
