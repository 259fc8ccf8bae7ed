/*
 * Lets the user pick a subject from a list of examination marks passed in the intent, then opens a
 * screen showing the marks for that subject. onCreate reads the "ExaminationMarksList" extra and
 * keeps a full copy in selectedMarks. It then removes duplicates, sorts the original list and
 * shows it in the spinner. The spinner listener records the chosen subject name. The submit button
 * filters the full copy by that name and sends the matches on. initViews runs before the extras
 * are read, so the listeners exist before examinationMarks is set.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.comparators.MultiKeyComparator;
import com.britera.sucworld.models.SubjectMarks;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SaSelectSubjectWiseView extends Activity {

    private Spinner subjectSpinner;
    private List<Object> examinationMarks;
    /**
     * Full copy of the received marks, taken before duplicates are removed, so filtering on submit
     * sees every entry.
     */
    private List<Object> selectedMarks;
    private String selectedSubject;


    private void initViews() {
        subjectSpinner = (Spinner) findViewById(R.id.select_subject_spinner_field);
        subjectSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The spinner position indexes examinationMarks directly, because the adapter
                // wraps this same deduplicated, sorted list. Items that are not SubjectMarks leave
                // the previous selectedSubject in place.
                Object obj = examinationMarks.get(arg2);

                if (obj instanceof SubjectMarks) {
                    SubjectMarks marks = (SubjectMarks) obj;
                    selectedSubject = marks.getSubjectName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        findViewById(R.id.submit_btn_field).setOnClickListener(view -> submitSelectedMarks());
    }


    /**
     * Deduplicates through a HashSet, so it depends on the elements' equals and hashCode. The
     * set's iteration order replaces the original order, which is why onCreate sorts afterwards.
     * The same list object is cleared and refilled, so it must be mutable.
     */
    private void removeDuplicateMarks() {
        if (!examinationMarks.isEmpty()) {
            Set<Object> set = new HashSet<>(examinationMarks);
            examinationMarks.clear();
            examinationMarks.addAll(set);
        }
    }


    private void submitSelectedMarks() {
        // Nothing happens when the received list was empty, since selectedMarks is then never
        // created. selectedSubject stays null until a SubjectMarks item is selected.
        if (selectedMarks != null && !selectedMarks.isEmpty()) {
            Collection<Object> newCollection = new ArrayList<>();
            Collection<Object> collection;
            // On API 24 and above, Guava's Collections2.filter returns a live filtered view of
            // selectedMarks. Copying it into newCollection gives a plain ArrayList that can be put
            // into the intent. Older versions use AppUtils.filterByString instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                collection = Collections2.filter(
                        selectedMarks, AppUtils.createStringFilter(selectedSubject, 0));
                if (!collection.isEmpty()) {
                    newCollection.addAll(collection);
                }
            } else {
                collection = AppUtils.filterByString(selectedMarks, selectedSubject, 1);
                if (!collection.isEmpty()) {
                    newCollection.addAll(collection);
                }
            }

            // No screen opens when no marks match the subject.
            if (!newCollection.isEmpty()) {
                Intent intent = new Intent(this, SaSubjectWiseDisplayMarksView.class);
                // The cast holds because newCollection was created as an ArrayList.
                intent.putExtra("SelectedMarksList", (ArrayList<Object>) newCollection);
                startActivity(intent);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_select_subject_wise_view);

        DebugLog.logInfo("Activity", "SaSelectSubjectWiseView");

        initViews();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Bundle.get returns the raw value, so an extra that is not a List fails with
            // ClassCastException here.
            examinationMarks = (List<Object>) extras.get("ExaminationMarksList");
        }

        // Without a marks list there is nothing to choose from, so the screen closes.
        if (examinationMarks == null) {
            finish();
            return;
        }

        if (!examinationMarks.isEmpty()) {
            selectedMarks = new ArrayList<>(examinationMarks.size());
            selectedMarks.addAll(examinationMarks);
        }

        removeDuplicateMarks();

        // Sorting happens after deduplication because the HashSet round trip leaves the list in
        // hash order.
        Collections.sort(examinationMarks, new MultiKeyComparator(4));

        TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, examinationMarks);
        subjectSpinner.setAdapter(adapter);
    }
}
