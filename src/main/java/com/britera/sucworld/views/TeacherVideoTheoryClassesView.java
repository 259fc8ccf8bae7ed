/*
 * Offers a level's lessons split into video and theory classes, plus a way to apply for
 * certification. onCreate reads the staff code, lesson list, level and staff profile from the
 * intent. Each class button sets documentType, and openFilteredList copies the lessons whose class
 * id matches it into filteredDocuments before opening TeacherVideoTheoryListClassesView.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;

import java.util.ArrayList;

/**
 * Activity initiated from {@link TeacherVideoClassesOneView#openVideoList()} Shows options to
 * open video or theory classes and apply for certification
 */

public class TeacherVideoTheoryClassesView extends AppCompatActivity {
    /**
     * Reused buffer, cleared on every button press so one type's lessons never mix with the
     * other's.
     */
    private ArrayList<VideoLesson> filteredDocuments;
    private ArrayList<VideoLesson> documents;
    private String uniqueCode;
    private StaffProfile staffInfo;
    /**
     * 1 for video and 2 for theory, compared with each lesson's class id; -1 until a button is
     * pressed.
     */
    private int documentType = -1;
    /**
     * Stays 1 when no level arrives in the intent.
     */
    private int levelId = 1;
    private LevelItem selectedLevel;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_video_theory_classes_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "TeacherVideoTheoryClassesView");
        // Creates the lists before the extras are read, so both exist when the intent has no
        // extras.
        initLists();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            documents = (ArrayList<VideoLesson>) bundle.getSerializable("VideoOrTheoryDocsList");
            selectedLevel = (LevelItem) bundle.getSerializable("SelectedLevel");
            staffInfo = (StaffProfile) bundle.getSerializable("StaffInfo");
        }

        if (selectedLevel != null) {
            levelId = selectedLevel.getSno();
        }
    }

    /**
     * Opens apply for certification view on Apply button selection
     */

    @OnClick(R.id.apply_for_certification_btn_field)
    public void applyForCertificationSelected() {
        Intent intent = new Intent(this, TeacherCertificationCompletionView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("SelectedLevel", selectedLevel);
        intent.putExtra("StaffInfo", staffInfo);
        // Scene transitions need API 21 (Lollipop); older devices start the screen without the
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Opens TeacherVideoTheoryListClassesView on Video Classes button selection with the video
     * documents of the level
     */
    @OnClick(R.id.video_classes_btn_field)
    public void videoClassesSelected() {
        documentType = 1;
        openFilteredList();
    }

    /**
     * Opens TeacherVideoTheoryListClassesView on Theory Classes button selection with the theory
     * documents of the level
     */
    @OnClick(R.id.theory_classes_btn_field)
    public void theoryClassesSelected() {
        documentType = 2;
        openFilteredList();
    }

    private void openFilteredList() {
        // Only the full list is checked for emptiness, so a type with no lessons still opens the
        // next screen with an empty list. Example: class ids 1, 2, 1 give two lessons for video
        // and one for theory.
        if (!documents.isEmpty()) {
            filteredDocuments.clear();
            for (VideoLesson lesson : documents) {
                if (lesson.getClassId() == documentType) {
                    filteredDocuments.add(lesson);
                }
            }

            Intent intent = new Intent(this, TeacherVideoTheoryListClassesView.class);
            intent.putExtra("UniqueCode", uniqueCode);
            intent.putExtra("DocumentType", documentType);
            intent.putExtra("PendingVideosList", filteredDocuments);
            // Passes the resolved level number, which is 1 if no level was given.
            intent.putExtra("SelectedLevelID", levelId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else {
                startActivity(intent);
            }
        } else {
            final String message = getString(R.string.no_information_available);
            showMessage(message);
        }
    }

    private void initLists() {
        documents = new ArrayList<>();
        filteredDocuments = new ArrayList<>();
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }
}
