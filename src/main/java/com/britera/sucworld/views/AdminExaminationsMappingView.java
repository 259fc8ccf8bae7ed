/*
 * Shows a menu of four buttons that each open one admin screen, for classes, subjects, chapters or
 * topics. The UniqueCode extra received here is copied unchanged to every screen it starts, and
 * each launch uses request code 0.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class AdminExaminationsMappingView extends AppCompatActivity {

    private String uniqueCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_examinations_mapping_view);
        // Binding must follow setContentView, because the click handlers are attached to views in
        // this layout.
        ButterKnife.bind(this);
        Bundle b = getIntent().getExtras();

        if (b != null) {

            // Stays null when the intent carries no extras, and is then forwarded as null.
            uniqueCode = b.getString("UniqueCode");
        }
        DebugLog.logInfo("Activity", "AdminExaminationsMappingView");
    }

    @OnClick(R.id.add_classes_btn_field)
    public void addClassesSelected() {

        Intent intent = new Intent(this, AdminExaminationClassesView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.add_subjects_btn_field)
    public void addSubjectsSelected() {

        Intent intent = new Intent(this, AdminExaminationSubjectView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.add_chapters_btn_field)
    public void addChaptersSelected() {

        // Opens the chapter screen, which reads this UniqueCode extra in its own onCreate.
        Intent intent = new Intent(this, AdminExaminationsChaptersView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.add_topics_btn_field)
    public void addTopicsSelected() {

        Intent intent = new Intent(this, AdminExaminationsTopicsView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        startActivityForResult(intent, 0);
    }
}
