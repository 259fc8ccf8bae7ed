/*
 * Shows a grid of the whole numbers from 1 up to a given maximum and reports the tapped number to
 * a LoadListener. newInstance packs the arguments into a Bundle. onCreateDialog builds an untitled
 * dialog that a touch outside does not close, reads the arguments back into fields, and only then
 * calls bindViews, which builds the number list, title and click handler from those fields. A tap
 * sends a NamedValue to the listener and closes the dialog.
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

public class InsertRanksDialog extends DialogFragment {

    private Dialog dialog;

    /**
     * Becomes the key of every NamedValue this dialog reports, as a string such as "-1" or "3".
     * onCreateDialog overwrites it from the "Position" argument.
     */
    private int selectedValue = -1;

    /**
     * Upper end of the grid. The default of 100 holds only when no arguments bundle is set. A
     * value of 0 or less leaves the grid empty.
     */
    private int totalMarks = 100;

    private LoadListener callback;


    private String headerTitle;


    private void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {

            dialog.dismiss();
        }
    }


    private void bindViews(View view) {

        GridView listView = view.findViewById(R.id.grid_view);

        TextView textView = view.findViewById(R.id.header_title_field);

        textView.setText(headerTitle);


        final List<Integer> items = new ArrayList<Integer>();

        // Example: totalMarks 5 gives the items 1, 2, 3, 4, 5, so a tap on grid position 2 reports
        // the value 3.
        for (int i = 1; i <= totalMarks; i++) {

            items.add(i);
        }

        MarksAdapter adapter = new MarksAdapter(getActivity(), items);

        listView.setSelection(items.size() - 1);

        listView.setAdapter(adapter);


        listView.setOnItemClickListener((parent, view1, position, id) -> {

            // With no callback set, a tap still closes the dialog but reports nothing.
            if (callback != null) {

                NamedValue namedValue = new NamedValue();

                namedValue.setKey(selectedValue + "");

                namedValue.setValue(items.get(position));

                callback.onResult(namedValue);

            }

            dismissDialog();
        });

    }


    public static InsertRanksDialog newInstance(int clickPosition, int selectedValue,
                                                int totalMarks, String headerTitle) {

        Bundle b = new Bundle();

        b.putInt("Position", clickPosition);

        b.putInt("TotalMarks", totalMarks);

        b.putString("HeaderTitle", headerTitle);

        b.putInt("SelectedValue", selectedValue);

        InsertRanksDialog dialog = new InsertRanksDialog();

        dialog.setArguments(b);

        return dialog;
    }


    public void setCallback(LoadListener callback) {

        this.callback = callback;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);


        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(getActivity(), R.layout.select_marks_view, null);

        dialog.setContentView(view);

        DebugLog.logInfo("DialogFragment", "InsertRanksDialogFragment");


        Bundle b = getArguments();


        if (b != null) {

            selectedValue = b.getInt("Position");

            totalMarks = b.getInt("TotalMarks");

            headerTitle = b.getString("HeaderTitle");

        }

        // bindViews reads the fields set just above. Calling it earlier would build the grid from
        // the default 100 and show a null title.
        bindViews(view);

        return dialog;
    }

}
