/*
 * Shows the top, least and average marks for one subject from a list of SubjectMarks passed in as
 * SelectedMarksList, and lets four buttons open dialogs that list students with their marks.
 * onCreate sorts the list and moves entries carrying the absent marker 10000 into absentees. It
 * then derives the three figures from what remains, taking the first entry as top and the last as
 * least. The least and top buttons filter the remaining list by that figure into filteredMarks,
 * the total button copies all of it, and showMarksDialog renders filteredMarks; absentees has its
 * own dialog. Both dialogs reuse the fees collection layouts with their total block hidden.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.comparators.MultiKeyComparator;
import com.britera.sucworld.models.SubjectMarks;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SaSubjectWiseDisplayMarksView extends Activity implements View.OnClickListener {

    /**
     * After onCreate this holds only present students, sorted; absent entries are kept in
     * absentees.
     */
    private List<Object> marksList;
    /**
     * topMarks and leastMarks stay 0.0 when no present student remains, because the block in
     * onCreate that sets them is skipped.
     */
    private double topMarks;
    private double leastMarks;

    private TextView topMarksView;
    private TextView leastMarksView;
    private TextView averageMarksView;
    private Button topMarksDetailsButton;
    private Button leastMarksDetailsButton;
    private Button totalMarksDetailsButton;
    private Button absenteesButton;
    /**
     * The shared output of the least, top and total actions, read by showMarksDialog; each action
     * clears or replaces it first.
     */
    private List<Object> filteredMarks;
    private List<SubjectMarks> absentees;

    private void showMarksDialog() {
        // An empty result opens no dialog, so tapping a filter that matched nothing does nothing
        // visible.
        if (!filteredMarks.isEmpty()) {
            Dialog dialog = new Dialog(this, R.style.DialogFragmentStyle);
            View view = View.inflate(this, R.layout.sa_fees_collection_total_fees_details_view, null);
            LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.add_more_fees_types_layout_field);
            for (Object data : filteredMarks) {
                if (data instanceof SubjectMarks) {
                    SubjectMarks subjectObj = (SubjectMarks) data;
                    View listItem = View.inflate(this, R.layout.sa_fees_collection_total_fees_details_list_items, null);
                    TextView labelView = (TextView) listItem.findViewById(R.id.fees_type_name_field);
                    TextView amountView = (TextView) listItem.findViewById(R.id.fees_type_amount_field);
                    labelView.setText(subjectObj.getStudentName());
                    double marks = subjectObj.getMarksObtained();
                    // 10000 marks an absent student
                    if (marks != 10000.0) {
                        amountView.setText(String.valueOf(marks));
                        listLayout.addView(listItem);
                    }
                }
            }
            View layout = view.findViewById(R.id.total_fees_layout_main_field);
            // Hides the total block of the borrowed fees layout, which this dialog does not fill.
            layout.setVisibility(View.GONE);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    private void showLeastMarksDetails() {
        filteredMarks.clear();
        // On API 24 (N) and above, entries come through Collections2.filter with AppUtils.createDoubleFilter. Below
        // it, AppUtils.filterByDouble is used. Both take marksList and the same marks value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Collections2.filter returns a live filtered view over marksList. addAll copies the
            // matches, so later clears of filteredMarks leave marksList alone.
            Collection filterList = Collections2.filter(marksList, AppUtils.createDoubleFilter(leastMarks));
            if (!filterList.isEmpty()) {
                filteredMarks.addAll(filterList);
            }
        } else {
            List<Object> filterList = AppUtils.filterByDouble(marksList, leastMarks);
            if (!filterList.isEmpty()) {
                filteredMarks.addAll(filterList);
            }
        }
        // The matches are re-sorted with key 0 before display, rather than kept in the key 2 order
        // from onCreate.
        Collections.sort(filteredMarks, new MultiKeyComparator(0));
        showMarksDialog();
    }

    private void initViews() {
        topMarksView = (TextView) findViewById(R.id.top_marks_field);
        leastMarksView = (TextView) findViewById(R.id.least_marks_field);
        averageMarksView = (TextView) findViewById(R.id.average_marks_field);
        topMarksDetailsButton = (Button) findViewById(R.id.top_marks_details_btn_field);
        leastMarksDetailsButton = (Button) findViewById(R.id.least_marks_details_btn_field);
        totalMarksDetailsButton = (Button) findViewById(R.id.view_total_marks_details_btn_field);
        absenteesButton = (Button) findViewById(R.id.view_absentees_btn_field);
        totalMarksDetailsButton.setOnClickListener(this);
        absenteesButton.setOnClickListener(this);
        topMarksDetailsButton.setOnClickListener(this);
        leastMarksDetailsButton.setOnClickListener(this);
        // Both lists are created here, so onCreate must call initViews before the absentee loop
        // adds to absentees.
        this.filteredMarks = new ArrayList<>();
        this.absentees = new ArrayList<>();
    }

    private void showTopMarksDetails() {
        filteredMarks.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Same steps as showLeastMarksDetails, filtering by topMarks instead.
            Collection filterList = Collections2.filter(marksList, AppUtils.createDoubleFilter(topMarks));
            if (!filterList.isEmpty()) {
                filteredMarks.addAll(filterList);
            }
        } else {
            List<Object> filterList = AppUtils.filterByDouble(marksList, topMarks);
            if (!filterList.isEmpty()) {
                filteredMarks.addAll(filterList);
            }
        }
        Collections.sort(filteredMarks, new MultiKeyComparator(0));
        showMarksDialog();
    }

    private void showAbsentees() {
        List<Integer> yearList = new ArrayList<>();
        for (int i = 1999; i <= 2023; i++) {
            yearList.add(i);
        }
        // absentees is filled in onCreate. An empty list opens no dialog, and onCreate disables
        // the absentees button in that case.
        if (!absentees.isEmpty()) {
            Dialog dialog = new Dialog(this, R.style.DialogFragmentStyle);
            View view = View.inflate(this, R.layout.sa_fees_collection_total_fees_details_view, null);
            LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.add_more_fees_types_layout_field);
            for (SubjectMarks subjectObj : absentees) {
                View listItem = View.inflate(this, R.layout.sa_fees_collection_total_fees_details_list_items, null);
                TextView labelView = (TextView) listItem.findViewById(R.id.fees_type_name_field);
                TextView amountView = (TextView) listItem.findViewById(R.id.fees_type_amount_field);
                labelView.setText(subjectObj.getStudentName());
                double marks = subjectObj.getMarksObtained();
                // Only entries at the absent marker get a row, showing the localized absent string
                // in place of a number.
                if (marks == 10000.0) {
                    amountView.setText(getString(R.string.absent));
                    listLayout.addView(listItem);
                }
            }
            View layout = view.findViewById(R.id.total_fees_layout_main_field);
            layout.setVisibility(View.GONE);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    private void showTotalMarks() {
        filteredMarks.clear();
        // After the clear, a fresh list replaces filteredMarks. It then receives every present
        // entry in marksList, in the order left by onCreate's sort.
        this.filteredMarks = new ArrayList<>();
        filteredMarks.addAll(marksList);
        showMarksDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.least_marks_details_btn_field: {
                showLeastMarksDetails();
            }
            break;

            case R.id.top_marks_details_btn_field: {
                showTopMarksDetails();
            }
            break;

            case R.id.view_absentees_btn_field: {
                showAbsentees();
            }
            break;

            case R.id.view_total_marks_details_btn_field: {
                showTotalMarks();
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        setContentView(R.layout.sa_subject_wise_display_marks_view);
        DebugLog.logInfo("Activity", "SaSubjectWiseDisplayMarksView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // bundle.get returns the extra untyped; the unchecked cast assumes a list whose
            // entries are SubjectMarks.
            this.marksList = (List<Object>) bundle.get("SelectedMarksList");
        }
        // Without the extra the screen closes at once, before initViews, so no view field is
        // touched.
        if (this.marksList == null) {
            finish();
            return;
        }
        initViews();
        // Sorts in place. The code below treats index 0 as the top score and the last index as the
        // least, so it relies on key 2 putting higher marks first.
        Collections.sort(this.marksList, new MultiKeyComparator(2));
        float totalMarks = 0.0f;
        int marksSize = 0;
        SubjectMarks leastSubObj = null, topScoreSubObj = null;
        double averageMarks = 0.0;
        // Absent entries are moved out of the marks list
        Iterator<Object> iterator = marksList.iterator();
        while (iterator.hasNext()) {
            // The cast requires every entry to be a SubjectMarks; any other type throws here.
            SubjectMarks marks = (SubjectMarks) iterator.next();
            if ((float) marks.getMarksObtained().doubleValue() == 10000.0F) {
                absentees.add(marks);
                // Removing through the iterator lets the list shrink during the loop without a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }
        // If every student was absent, this block is skipped: the three figures keep their layout
        // text, and top and least stay 0.0.
        if (!marksList.isEmpty()) {
            marksSize = marksList.size();
            for (Object data : marksList) {
                if (data instanceof SubjectMarks) {
                    totalMarks += ((SubjectMarks) data).getMarksObtained();
                }
            }
            if (!marksList.isEmpty()) {
                leastSubObj = (SubjectMarks) marksList.get(marksSize - 1);
                topScoreSubObj = (SubjectMarks) marksList.get(0);
                // With present marks 85.5, 70 and 64, totalMarks is 219.5 and marksSize is 3. The
                // float quotient 73.1666… goes to CommonUtils.roundTwoDecimals, and the result is
                // shown after a cast to float.
                averageMarks = CommonUtils.roundTwoDecimals(totalMarks / marksSize);
                averageMarksView.setText(String.valueOf((float) averageMarks));
                leastMarks = leastSubObj.getMarksObtained();
                leastMarksView.setText(String.valueOf(leastMarks));
                topMarks = topScoreSubObj.getMarksObtained().doubleValue();
                // If the top value equals the absent marker, this shows A and disables the details
                // button; otherwise it enables the button and shows the number. The least value
                // gets the same treatment below.
                if (topMarks == 10000.0) {
                    topMarksView.setText("A");
                    AppUtils.disableView(topMarksDetailsButton);
                } else {
                    AppUtils.enableView(topMarksDetailsButton);
                    topMarksView.setText(String.valueOf(topMarks));
                }
                if (leastMarks == 10000.0) {
                    leastMarksView.setText("A");
                    AppUtils.disableView(leastMarksDetailsButton);
                } else {
                    AppUtils.enableView(leastMarksDetailsButton);
                    leastMarksView.setText(String.valueOf(leastMarks));
                }
            }
        }
        // The absentees and total buttons are enabled only when their lists are non-empty, so
        // their dialogs open only when there is data.
        if (absentees.isEmpty()) {
            AppUtils.disableView(absenteesButton);
        } else {
            AppUtils.enableView(absenteesButton);
        }
        if (marksList.isEmpty()) {
            AppUtils.disableView(totalMarksDetailsButton);
        } else {
            AppUtils.enableView(totalMarksDetailsButton);
        }
    }

}
