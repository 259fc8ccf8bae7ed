/*
 * Shows a grid of mark values to pick from, under a header title. The position, total marks and
 * title are read from the arguments when the dialog is created, then setupGrid builds the values
 * from 0 to totalMarks followed by an extra 10000 entry. A tap sends the chosen value and the
 * position to the listener and closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.MarksAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 * This Dialog used for Showing Dialog of Marks
 * */
public class InsertMarksDialogFragment extends DialogFragment {

    /**
     * Echoed back unchanged as the result value, so the caller can tell which row the mark belongs
     * to.
     */
    private int position;
    private int totalMarks;
    private String headerTitle;
    private Dialog dialog;

    private LoadListener listener;

    /*Dismiss Dialog*/
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /*bind views*/
    private void setupGrid(View view) {
        GridView gridView = view.findViewById(R.id.grid_view);
        TextView headerView = view.findViewById(R.id.header_title_field);
        headerView.setText(headerTitle);
        List<Object> items = new ArrayList<>();
        // The bound is inclusive. For totalMarks = 5 the items are 0, 1, 2, 3, 4, 5, then 10000,
        // seven in all.
        for (int i = 0; i <= totalMarks; i++) {
            items.add(i);
        }
        items.add(10000);
        final List<Object> marks = items;
        MarksAdapter marksAdapter = new MarksAdapter(getActivity(), marks);
        // Requests the last index, the 10000 entry; with totalMarks = 5 that is index 6.
        gridView.setSelection(marks.size() -1);
        gridView.setAdapter(marksAdapter);

        /*Grid Item Click Listener */
        gridView.setOnItemClickListener((adapterView, view1, i, l) -> {
            if (listener != null) {
                NamedValue namedValue = new NamedValue();
                // The chosen value is sent as a string key, for example "7"; the 10000 entry is
                // sent as "10000".
                namedValue.setKey(marks.get(i) + "");
                namedValue.setValue((position));
                listener.onResult(namedValue);
            }
            // The dialog closes after a tap even when no listener is set.
            dismissDialog();
        });
    }

    public static InsertMarksDialogFragment newInstance(int position, int totalMarks, String headerTitle) {
        InsertMarksDialogFragment dialogFragment = new InsertMarksDialogFragment();
        Bundle args = new Bundle();
        args.putInt("Position", position);
        args.putInt("TotalMarks", totalMarks);
        args.putString("HeaderTitle", headerTitle);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }


    public void setListener(LoadListener listener) {
        this.listener = listener;
    }


    public InsertMarksDialogFragment() {
        // A default of 100 applies only until arguments are read; a fragment made by newInstance
        // always carries its own value.
        totalMarks = 100;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.select_marks_view, null);
        dialog.setContentView(view);

        DebugLog.logInfo("DialogFragment", "InsertMarksDialogFragment");

        // Without arguments, the constructor default and null fields stay; a missing int key in a
        // present bundle reads as 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("Position");
            totalMarks = bundle.getInt("TotalMarks");
            headerTitle = bundle.getString("HeaderTitle");
        }

        // Runs after the arguments are read, so the header and the range use the passed values.
        setupGrid(view);

        return dialog;
    }

}
