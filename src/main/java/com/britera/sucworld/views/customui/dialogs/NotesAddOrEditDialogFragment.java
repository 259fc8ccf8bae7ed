/*
 * Edits the title of an EmptyRecord in a dialog and hands the record back to a listener.
 * newInstance stores an optional record in the arguments; onCreateDialog reads it, binds the views
 * and, when no record was given, creates an empty one and labels the dialog for adding instead of
 * editing. Cancel just closes the dialog. Submit trims the title and keeps the dialog open with an
 * error when it is empty; otherwise it sets the title on the record, passes the record to onResult
 * and closes.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.EmptyRecord;
import com.britera.sucworld.utils.DebugLog;

/**
 * Dialog to add or edit a note. The title is required before it closes; the note, with its title,
 * goes back to the listener.
 */
public class NotesAddOrEditDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Never null once onCreateDialog has run: either the record from the arguments or a new
     * EmptyRecord.
     */
    private EmptyRecord note;
    private TextView typeLabel;
    private EditText titleField;
    private Button cancelButton, submitButton;
    private Dialog dialog;
    private LoadListener listener;

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    private void cancel(){
        dismissDialog();
    }

    private void dismissDialog(){
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    private void bindViews(View rootView) {
        typeLabel=rootView.findViewById(R.id.notes_type_field);
        titleField=rootView.findViewById(R.id.notes_title_field);
        EditText edtDescriptionComments=rootView.findViewById(R.id.notes_description_comments_field);
        cancelButton=rootView.findViewById(R.id.cancel_btn_field);
        submitButton=rootView.findViewById(R.id.submit_btn_field);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    public static NotesAddOrEditDialogFragment newInstance(EmptyRecord selectedNotes) {
        NotesAddOrEditDialogFragment fragment = new NotesAddOrEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectedNotes", selectedNotes);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void validateAndSubmit(){
        // Trimming means a title of only spaces, for example "   ", becomes empty and is rejected.
        String strTitle=titleField.getText().toString().trim();
        if (TextUtils.isEmpty(strTitle)){
            titleField.setError("Title cannot be empty");
            return;
        }

        // The record read in onCreateDialog is updated and that same object goes to the listener;
        // without a listener the title is still set and the dialog still closes.
        note.setTitle(strTitle);
        if (listener != null) {
            listener.onResult(note);
        }
        dismissDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_btn_field:
                cancel();
                break;
            case R.id.submit_btn_field:
                validateAndSubmit();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        Bundle bundle=getArguments();
        if (bundle!=null){
            note=(EmptyRecord)bundle.getSerializable("SelectedNotes");
        }
        LayoutInflater inflater=LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.notes_add_or_edit_view, null, false);
        dialog.setContentView(rootView);
        DebugLog.logInfo("DialogFragment", "NotesAddOrEditView");
        // Views must be bound before the label below is set, since typeLabel is assigned in
        // bindViews.
        bindViews(rootView);
        // A null record, from no arguments or a null value under the key, means add mode.
        if (note==null){
            note=new EmptyRecord();
            typeLabel.setText(getString(R.string.add_note));
        }else{
            typeLabel.setText(getString(R.string.edit_note));
        }

        return dialog;
    }
}
