/*
 * Shows a list of TaskRecord history entries in a RecyclerView inside a dialog. newInstance stores
 * the list in the arguments. onCreateDialog builds the dialog, reads the list and sets up the
 * RecyclerView, then either attaches a TaskHistoryAdapter or, for a null or empty list, shows an
 * OK message whose listener is this fragment. Tapping OK reaches onOkClicked, which also closes
 * the history dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.TaskRecord;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.TaskHistoryAdapter;

import java.util.ArrayList;

/**
 * Shows TaskRecord history in a list. It is passed as the listener to its own OK message, so
 * onOkClicked can close this dialog.
 */
public class TaskHistoryDialogFragment extends DialogFragment implements LoadListener{

    /**
     * Null until onCreateDialog reads the arguments; stays null if no list was stored.
     */
    private ArrayList<TaskRecord> items;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Dialog dialog;

    private void dismissDialog(){
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    // Setup the recyclerview
    private void setupRecyclerView(View rootView)
    {
        // Get the recycler view object
        recyclerView = rootView.findViewById(R.id.custom_recycler_view);
        // Create the linear layout so we can show a list of items (vertical)
        layoutManager = new LinearLayoutManager(getActivity());
        // Set the layout manager
        recyclerView.setLayoutManager(layoutManager);
        // Set the standard animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public static TaskHistoryDialogFragment newInstance(ArrayList<TaskRecord> items) {
        TaskHistoryDialogFragment fragment = new TaskHistoryDialogFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreateDialog.
        bundle.putSerializable("TaskHistory", items);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupAdapter() {
        TaskHistoryAdapter adapter = new TaskHistoryAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    private void showMessage(String error){
        // Shown without first checking whether the activity is finishing.
        DialogUtils.showOkDialog(getActivity(), error, this);
    }

    @Override
    public void onOkClicked() {
        dismissDialog();
    }

    /**
     * Results are ignored; only onOkClicked does anything.
     */
    @Override
    public void onResult(Object object) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Kept in a field so dismissDialog closes this exact window.
        dialog=new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close it.
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater=LayoutInflater.from(getActivity());
        View view=inflater.inflate(R.layout.custom_recycler_view, null, false);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "MyTaskManagementHistoryDialogFragment");
        Bundle bundle=getArguments();
        if (bundle!=null){
            items= (ArrayList<TaskRecord>) bundle.getSerializable("TaskHistory");
        }
        // Setup the recyclerview
        setupRecyclerView(view);
        // The RecyclerView is set up first because setupAdapter needs recyclerView assigned; an
        // empty list of size 0 is handled like null and shows the message.
        if (items!=null && items.size()>0){
            setupAdapter();
        }else{
            showMessage(getString(R.string.please_try_after_some_time));
        }

        return dialog;
    }
}
