package com.britera.sucworld.views.customui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Contact;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectionAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    @Test
    public void tappingTheCheckboxTogglesTheContactAndReportsIt() {
        Contact asha = new Gson().fromJson("{\"Name\":\"Asha\",\"ContactNo\":\"99\",\"isSelected\":false}", Contact.class);
        List<Object> heard = new ArrayList<>();
        StudentCheckboxAdapter adapter = new StudentCheckboxAdapter(context, Collections.singletonList(asha));
        adapter.showCheckboxes();
        adapter.setListener(new LoadListener() {
            @Override
            public void onStart2() {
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

        checkbox.performClick();
        assertTrue(asha.getSelected());
        assertEquals(Collections.singletonList(asha), heard);
        assertEquals(R.drawable.checkbox_on_background, shadowOf(checkbox.getDrawable()).getCreatedFromResId());

        checkbox.performClick();
        assertFalse(asha.getSelected());
        assertEquals(R.drawable.checkbox_off_background, shadowOf(checkbox.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void marksGridShowsTheAbsentValueAsA() {
        MarksAdapter adapter = new MarksAdapter(context, Arrays.asList(0, 35, 10000));

        assertEquals("35", text(adapter.getView(1, null, parent)));
        assertEquals("A", text(adapter.getView(2, null, parent)));
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.mark_field)).getText().toString();
    }
}
