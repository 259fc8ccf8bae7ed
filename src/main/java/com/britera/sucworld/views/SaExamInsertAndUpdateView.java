/*
 * Offers three exam actions for one organization and routes each button to its screen. onCreate
 * reads the organization code, exam list, role id and unique code from the launching intent, then
 * registers this activity as the click listener for all three buttons. Creating exams and subjects
 * opens SaSelectExamSubjectView with all four values. The update and delete buttons both open
 * SaExamsMarksUpdateView with only the organization code, and they differ only in the
 * UpdateOrDeleteMaxMarksType string they send.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.utils.DebugLog;

import java.io.Serializable;
import java.util.List;

public class SaExamInsertAndUpdateView extends Activity implements View.OnClickListener{



    /**
     * Must run after setContentView, because findViewById returns views only from the inflated
     * layout.
     */
    private void bindClickListeners() {
        findViewById(R.id.new_exams_and_subjects_creation_btn_field).setOnClickListener(this);
        findViewById(R.id.update_max_marks_btn_field).setOnClickListener(this);
        findViewById(R.id.delete_exam_subjects_btn_field).setOnClickListener(this);
    }

    /**
     * The null initializer applies only to uniqueCode; all four fields stay null when the intent
     * has no extras.
     */
    private String organizationCode, roleId, uniqueCode = null;
    private List<ExamType> examsList;

    @Override
    public void onClick(View v) {
        // Clicks from any other id fall through the switch without doing anything.
        switch (v.getId()){
            case R.id.new_exams_and_subjects_creation_btn_field:
                openSubjectSelection();
                break;
            case R.id.update_max_marks_btn_field:
                openUpdateMarksView();
                break;
            case R.id.delete_exam_subjects_btn_field:
                openDeleteMarksView();
                break;
        }
    }

    private void openSubjectSelection() {
        Intent intent = new Intent(SaExamInsertAndUpdateView.this, SaSelectExamSubjectView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // The exam list is passed on as received, which can be null.
        intent.putExtra("ExamsList", (Serializable) examsList);
        intent.putExtra("role_id", roleId);
        intent.putExtra("UniqueCode", uniqueCode);
        startActivity(intent);
    }

    private void openUpdateMarksView() {
        Intent intent = new Intent(this, SaExamsMarksUpdateView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // The target screen receives the localized update string as its mode, so it needs to
        // compare against the same resource.
        intent.putExtra("UpdateOrDeleteMaxMarksType", getString(R.string.update));
        startActivity(intent);
    }

    private void openDeleteMarksView() {
        Intent intent = new Intent(this, SaExamsMarksUpdateView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("UpdateOrDeleteMaxMarksType", getString(R.string.delete));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_exams_insert_and_update_view);
        DebugLog.logInfo("Activity", "SaExamInsertAndUpdateView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            // This cast is unchecked; a stored value that is not a List fails only when it is used
            // as one.
            examsList = (List<ExamType>) extras.getSerializable("ExamsList");
            roleId = extras.getString("role_id");
            uniqueCode = extras.getString("UniqueCode");
        }
        bindClickListeners();
    }
}
