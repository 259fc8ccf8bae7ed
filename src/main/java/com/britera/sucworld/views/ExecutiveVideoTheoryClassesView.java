/*
 * Lets the user choose video lessons, theory lessons or applying for certification for one level.
 * onCreate stores the lessons, level and staff profile passed from ExecutiveVideoClassesOneView.
 * The video and theory buttons set documentType to 1 or 2, and openTeacherList forwards only the
 * lessons whose class id equals it. The apply button forwards the level and staff profile to
 * ExecutiveCertificationCompletionView.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;

import java.util.ArrayList;

public class ExecutiveVideoTheoryClassesView extends android.support.v7.app.AppCompatActivity {

    private String uniqueCode;
    private ArrayList<VideoLesson> docs;
    private ArrayList<VideoLesson> filteredDocs;
    /**
     * Stays -1 until a button handler assigns 1 or 2, which each one does before calling
     * openTeacherList.
     */
    private int documentType = -1;
    /**
     * Defaults to 1; onCreate replaces it with the passed level's number when a level is present.
     */
    private int selectedLevelId = 1;
    private LevelItem selectedLevel;
    private StaffProfile staffInfo;

    //open list
    private void openTeacherList() {
        // Only the full list is checked for emptiness. For example, lessons with class ids 1, 2
        // and 1 plus the video button give two filtered lessons. A type with no matches still
        // opens the list screen with an empty list.
        if (!(this.docs.isEmpty())) {
            // filteredDocs is reused across taps, so it is cleared before each refill.
            this.filteredDocs.clear();
            for (VideoLesson lesson : this.docs) {
                if (lesson.getClassId().intValue() == this.documentType) {
                    this.filteredDocs.add(lesson);
                }
            }
            Intent intent = new Intent(this, ExecutiveVideoTheoryListClassesView.class);
            intent.putExtra("UniqueCode", this.uniqueCode);
            intent.putExtra("DocumentType", this.documentType);
            intent.putExtra("PendingVideosList", this.filteredDocs);
            intent.putExtra("SelectedLevelID", this.selectedLevelId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
                startActivity(intent, activityOptions.toBundle());
            } else {
                startActivity(intent);
            }
        } else {
            showErrorDialog(getString(R.string.no_information_available));
        }
    }

    //init lists.
    private void initLists() {
        this.docs = new ArrayList<>();
        this.filteredDocs = new ArrayList<>();
    }

    //show error dialog
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    //apply for certification selected.
    @OnClick(R.id.apply_for_certification_btn_field)
    public void applyForCertificationSelected() {
        // Uses selectedLevel and staffInfo as read in onCreate; either is null if its extra was
        // missing.
        Intent intent = new Intent(this, ExecutiveCertificationCompletionView.class);
        intent.putExtra("UniqueCode", this.uniqueCode);
        intent.putExtra("SelectedLevel", selectedLevel);
        intent.putExtra("StaffInfo", staffInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(intent, activityOptions.toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.executive_video_theory_classes_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "ExecutiveVideoTheoryClassesView");
        // Must run before the extras are read, so docs is never null.
        initLists();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.uniqueCode = bundle.getString("UniqueCode");
            ArrayList docsExtra = (ArrayList) bundle.getSerializable("VideoOrTheoryDocsList");
            if (docsExtra != null) {
                // A missing extra keeps the empty list from initLists.
                this.docs = docsExtra;
            }
            this.selectedLevel = (LevelItem) bundle.getSerializable("SelectedLevel");
            this.staffInfo = (StaffProfile) bundle.getSerializable("StaffInfo");
        }
        if (this.selectedLevel != null) {
            // Only the level's number is needed for the "SelectedLevelID" extra; the whole level
            // goes to the completion screen.
            this.selectedLevelId = this.selectedLevel.getSno();
        }
    }

    @OnClick(R.id.theory_classes_btn_field)
    public void theoryClassesSelected() {
        this.documentType = 2;
        openTeacherList();
    }

    @OnClick(R.id.video_classes_btn_field)
    public void videoClassesSelected() {
        this.documentType = 1;
        openTeacherList();
    }
}
