/*
 * Shows a title-less list of executive logins and reports the one the user taps. newInstance
 * stores the list in the fragment arguments under "ExecutivesList", and onCreateDialog reads it
 * back. onCreateDialog then wires the row click handler and attaches an adapter only when the list
 * has entries. A tap hands the executive at that position to the listener set through
 * setSelectionListener, if there is one, and then closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExecutiveLogin;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.ExecutiveSelectionAdapter;

import java.util.ArrayList;

/**
 * The type Executive selection dialog.
 */
public class ExecutiveSelectionDialog extends DialogFragment {
    /**
     * Kept so that the row click handler can dismiss the same dialog that onCreateDialog returned.
     */
    private Dialog dialog;
    private LoadListener itemSelectionListener;
    /**
     * Filled from the arguments; it stays null when no arguments were set, and then the list gets
     * no adapter.
     */
    private ArrayList<ExecutiveLogin> executives;
    private ListView listView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the dialog cannot close it, so it ends through a row tap or the back key.
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.custom_list_view, null, false);
        dialog.setContentView(contentView);
        DebugLog.logInfo("DialogFragment", "ExecutiveSelectionDialogView");
        Bundle arguments = getArguments();
        if (arguments != null) {
            executives = (ArrayList<ExecutiveLogin>) arguments.getSerializable("ExecutivesList");
        }

        setupListView(contentView);
        // With a null or empty list no adapter is set, so the list shows no rows and no click can
        // reach executives.get.
        if(executives!=null && !executives.isEmpty()) {
            populateList();
        }
        return dialog;
    }

    private void dismissDialog() {
        if (dialog != null
                && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setupListView(View contentView) {
        listView = contentView.findViewById(R.id.custom_list_view);
        // The clicked position indexes executives directly because the adapter is built from that
        // same list.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // A selection listener is optional; without one, a tap only closes the dialog.
            if (itemSelectionListener != null) {
                itemSelectionListener.onResult(executives.get(position));
            }
            dismissDialog();
        });
    }


    /**
     * New instance executive selection dialog.
     *
     * @param executives the executives list
     * @return the executive selection dialog
     */
    public static ExecutiveSelectionDialog newInstance(ArrayList<ExecutiveLogin> executives) {
        ExecutiveSelectionDialog roleSelectionDialog = new ExecutiveSelectionDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ExecutivesList", executives);
        roleSelectionDialog.setArguments(bundle);
        return roleSelectionDialog;
    }

    private void populateList() {
        ExecutiveSelectionAdapter executiveSelectionAdapter = new ExecutiveSelectionAdapter(getActivity(), executives);
        listView.setAdapter(executiveSelectionAdapter);
    }

    /**
     * Sets selection listener.
     *
     * @param selectionListener the selection listener
     */
    public void setSelectionListener(LoadListener selectionListener) {
        this.itemSelectionListener = selectionListener;
    }
}
