/*
 * Lists the distinct names of the VideoLesson entries passed in the launching intent, and opens
 * the document viewer for the name the user taps. onCreate binds the list view, installs the click
 * handler, swaps in the intent's list and fills the adapter. A tap maps the shown name back to the
 * first matching entry and starts SaDemoDocumentsDetailsView with that entry's URL.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.views.customui.adapters.CustomTextAdapter;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SaDemoDocumentsNamesView extends android.support.v7.app.AppCompatActivity {

    private CustomTextAdapter adapter;
    private ArrayList<Object> documents;

    @BindView(R.id.custom_list_view)
    ListView mListView;

    private void setupListView() {
        // Starts with an empty list, so populateList finds nothing to show when the intent brings
        // no extras.
        this.documents = new ArrayList<>();
        // Looks names up through the adapter, which is only set once populateList has found
        // entries.
        this.mListView.setOnItemClickListener((parent, view, position, id) ->
                SaDemoDocumentsNamesView.this.openDocumentByName((String) adapter.getItem(position)));
    }

    private void populateList() {
        if (!this.documents.isEmpty()) {
            // Only VideoLesson entries contribute, and the set drops repeated names, so two
            // lessons with the same name appear once.
            HashSet set = new HashSet<>();

            for(Object obj : this.documents) {
                if (obj instanceof VideoLesson) {
                    set.add(((VideoLesson) obj).getVideoName());
                }
            }
            ArrayList list = new ArrayList<>(set);
            // Sorting fixes the display order, which would otherwise follow HashSet iteration.
            Collections.sort(list, new MultiTypeComparator());
            this.adapter = new CustomTextAdapter(this, list);
            this.mListView.setAdapter(adapter);
        }
    }

    private void openDocumentByName(String selectedDocumentName) {
        // Filters with Guava's Collections2 on API 24 and above and with AppUtils.filterByString
        // below that; both calls take the selected name and the same mode argument.
        Collection<Object> documentsFilteredByName = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collection documentFilteredByName = Collections2.filter(this.documents,
                    AppUtils.createStringFilter(selectedDocumentName, 1));
            if (!documentFilteredByName.isEmpty()) {
                documentsFilteredByName.addAll(documentFilteredByName);
            }
        } else {
            List<Object> documentsFilteredByName_ = AppUtils.filterByString(this.documents,
                    selectedDocumentName, 1);
            if (!documentsFilteredByName_.isEmpty()) {
                documentsFilteredByName.addAll(documentsFilteredByName_);
            }
        }

        if (!documentsFilteredByName.isEmpty()) {
            // When several entries share the name, the first match in list order is opened.
            VideoLesson document = (VideoLesson) documentsFilteredByName.iterator().next();

            Intent myIntent = new Intent(SaDemoDocumentsNamesView.this, com.britera.sucworld.views.SaDemoDocumentsDetailsView.class);
            myIntent.putExtra("SelectedDocumentURL", document.getVideoUrl());
            this.startActivity(myIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custom_list_view);
        ButterKnife.bind(this);
        this.setupListView();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.documents = (ArrayList<Object>) extras.getSerializable("DocumentNamesList");
        }
        this.populateList();
    }
}
