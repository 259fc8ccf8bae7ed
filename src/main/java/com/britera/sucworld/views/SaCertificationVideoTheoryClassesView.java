/*
 * Offers three choices for a chosen certification level: video lessons, theory lessons, or
 * applying for certification. onCreate reads UniqueCode, the selected level and the full lesson
 * list from the intent. The first two buttons set docType to 1 or 2 and pass only the lessons
 * whose classId matches to the list screen, while the third opens the completion screen with the
 * code and level.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;

import java.util.ArrayList;

public class SaCertificationVideoTheoryClassesView extends AppCompatActivity {

    private String uniqueCode;
    private LevelItem selectedLevel;
    private ArrayList<VideoLesson> videoOrTheoryDocs;
    private ArrayList<VideoLesson> filteredDocs;

    /**
     * docType stays -1 until a button sets it; levelId keeps 1 when no SelectedLevel extra
     * arrives.
     */
    private int docType = -1, levelId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_video_theory_classes_view);
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaCertificationVideoTheoryClassesView");

        // Runs before the extras so both lists exist when no bundle arrives; a bundle without the
        // list key can still set videoOrTheoryDocs to null, which openDocsList checks.
        initLists();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            videoOrTheoryDocs = (ArrayList<VideoLesson>) bundle.getSerializable("VideoOrTheoryDocsList");
            selectedLevel = (LevelItem) bundle.getSerializable("SelectedLevel");
        }

        if (selectedLevel != null) {
            levelId = selectedLevel.getSno();
        }
    }

    /**
     * The ViewBinder wires these handlers to the button ids named in their annotations.
     */
    @OnClick(R.id.video_classes_btn_field)
    public void videoClassesSelected() {
        docType = 1;
        openDocsList();
    }

    @OnClick(R.id.theory_classes_btn_field)
    public void theoryClassesSelected() {
        docType = 2;
        openDocsList();
    }

    @OnClick(R.id.apply_for_certification_btn_field)
    public void applyForCertificationSelected() {
        Intent i = new Intent(this, SaCertificationCompletionView.class);
        i.putExtra("UniqueCode", uniqueCode);
        i.putExtra("SelectedLevel", selectedLevel);
        startActivity(i);
    }

    private void openDocsList() {
        if (videoOrTheoryDocs != null && videoOrTheoryDocs.size() > 0) {
            // Cleared each time so switching from videos to theory does not carry over earlier
            // matches; e.g. classIds [1, 2, 1] give two lessons for type 1 and one for type 2.
            filteredDocs.clear();
            for (VideoLesson vl : videoOrTheoryDocs) {
                if (vl.getClassId().intValue() == docType) {
                    filteredDocs.add(vl);
                }
            }

            // Only the full list's emptiness is checked, so a type with no matches still opens the
            // list screen with an empty list.
            Intent i = new Intent(this, SaCertificationVideoTheoryListClassesView.class);
            i.putExtra("UniqueCode", uniqueCode);
            i.putExtra("DocumentType", docType);
            i.putExtra("PendingVideosList", filteredDocs);
            i.putExtra("SelectedLevelID", levelId);
            startActivity(i);
        } else {
            showError(getString(R.string.no_information_available));
        }
    }

    private void initLists() {
        videoOrTheoryDocs = new ArrayList<>();
        filteredDocs = new ArrayList<>();
    }

    private void showError(String e) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, e);
        }
    }
}
