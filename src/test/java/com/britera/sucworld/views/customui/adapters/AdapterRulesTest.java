/*
 * Checks rules that individual adapters keep, using Robolectric views. A StudentCheckboxAdapter
 * row flips its contact's selection on each checkbox tap, reports the contact to its LoadListener
 * and swaps the drawable. MarksAdapter shows 10000 as "A". ClientsStatusAdapter filters
 * organizations by name, ignoring case. Filtering runs off the test thread, so the filter helper
 * pumps the main looper until the filter's listener has fired.
 */
package com.britera.sucworld.views.customui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Contact;
import com.britera.sucworld.models.Organization2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    @Test
    public void tappingTheCheckboxTogglesTheContactAndReportsIt() {
        // The contact is built by Gson from JSON with the server's field names, starting
        // unselected.
        Contact asha = new Gson().fromJson("{\"Name\":\"Asha\",\"ContactNo\":\"99\",\"isSelected\":false}", Contact.class);
        List<Object> heard = new ArrayList<>();
        StudentCheckboxAdapter adapter = new StudentCheckboxAdapter(context, Collections.singletonList(asha));
        // Called before getView so the row shows its checkbox, which the visibility check below
        // relies on.
        adapter.showCheckboxes();
        adapter.setListener(new LoadListener() {
            @Override
            public void onOkClicked() {
            }

            @Override
            public void onResult(Object result) {
                heard.add(result);
            }
        });

        View row = adapter.getView(0, null, parent);
        ImageView checkbox = row.findViewById(R.id.select_checkbox_field);
        assertEquals("Asha", ((TextView) row.findViewById(R.id.student_name_field)).getText().toString());
        assertEquals(View.VISIBLE, checkbox.getVisibility());

        // The first tap selects the contact, sends it to onResult once and shows the "on"
        // drawable.
        checkbox.performClick();
        assertTrue(asha.getSelected());
        assertEquals(Collections.singletonList(asha), heard);
        assertEquals(R.drawable.checkbox_on_background, shadowOf(checkbox.getDrawable()).getCreatedFromResId());

        // A second tap clears the selection and shows the "off" drawable again.
        checkbox.performClick();
        assertFalse(asha.getSelected());
        assertEquals(R.drawable.checkbox_off_background, shadowOf(checkbox.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void marksGridShowsTheAbsentValueAsA() {
        // 35 is shown as written and 10000 as "A"; the item at position 0 is not checked.
        MarksAdapter adapter = new MarksAdapter(context, Arrays.asList(0, 35, 10000));

        assertEquals("35", text(adapter.getView(1, null, parent)));
        assertEquals("A", text(adapter.getView(2, null, parent)));
    }

    @Test
    public void clientsFilterByOrganizationNameIgnoringCase() throws Exception {
        List<Organization2> clients = Arrays.asList(client("Green Valley School"), client("Blue Hills"));
        ClientsStatusAdapter adapter = new ClientsStatusAdapter(context, clients, new LoadListener() {
            @Override
            public void onOkClicked() {
            }

            @Override
            public void onResult(Object result) {
            }
        });
        assertEquals(2, adapter.getItemCount());

        // "VALLEY" matches only "Green Valley School", which shows the match ignores case.
        filter(adapter, "VALLEY");
        assertEquals(1, adapter.getItemCount());
        // a later search looks through every client again, not only the ones shown
        filter(adapter, "hills");
        assertEquals(1, adapter.getItemCount());
        // "school" matches one client only, which shows that "Blue Hills" is not left over from
        // the previous search.
        filter(adapter, "school");
        assertEquals(1, adapter.getItemCount());
    }

    private static void filter(ClientsStatusAdapter adapter, String text) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The latch opens when the filter's listener runs, that is after the results have been
        // published.
        adapter.getFilter().filter(text, count -> done.countDown());
        // The loop pumps the main looper up to 200 times with 10 ms waits, about two seconds in
        // all, and stops as soon as the latch opens.
        for (int i = 0; i < 200 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        // Fails if the filter never finished within those rounds.
        assertEquals(0, done.getCount());
    }

    /**
     * Only the organization name is set, because that is the only field the filter checks here.
     */
    private static Organization2 client(String name) {
        Organization2 client = new Organization2();
        client.setOrganizationName(name);
        return client;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.mark_field)).getText().toString();
    }
}
