/*
 * Shows a spinner of languages from AppUtils.getLanguages and, on submit, applies the chosen code
 * with AppUtils.setLanguage and reports it to a LoadListener. onCreateDialog builds the dialog and
 * calls setupViews, which wires the spinner so each selected StringPair2 stores its second value
 * in languageCode. The submit button applies that code, closes the dialog, then sends a NamedValue
 * keyed "finish" with the code as its value. Call setListener before submit, or an alert is shown
 * instead of a result.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StringPair2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import java.util.List;

/**
 * 
 * Language Selection screen
 *
 */

public class LanguageSelectionDialog extends DialogFragment {

    private LoadListener listener;
    /**
     * Created at the end of setupViews, so submitResult relies on onCreateDialog having run. The
     * same object is refilled on every submit.
     */
    private NamedValue result;
    /**
     * Set when a language (a StringPair2) is selected in the spinner, and null until then.
     */
    private String languageCode;

    private void dismissDialog() {
        if (getDialog() != null && getDialog().isShowing())
            getDialog().dismiss();
    }

    private void submitResult() {
        // This runs after onSubmitClicked has already dismissed the dialog, so the alert appears
        // on its own.
        if (listener == null) {
            DialogUtils.showAlert(getActivity(), getString(R.string.please_try_after_some_time));
            return;
        }
        result.setKey("finish");
        result.setValue(languageCode);
        listener.onResult(result);
    }

    private void setupViews(View view) {
        Spinner languagesSpinner = view.findViewById(R.id.select_language_spinner_field);
        Button submitButton = view.findViewById(R.id.submit_btn_field);
        submitButton.setText("SUBMIT");
        submitButton.setOnClickListener( v -> onSubmitClicked());
        List languages = AppUtils.getLanguages(getActivity());
        // With an empty list no adapter is set, nothing can be selected, and languageCode stays
        // null.
        if (!languages.isEmpty()) {
            TextArrayAdapter adapter = new TextArrayAdapter(getActivity(), R.layout.custom_spinner_view, languages);
            languagesSpinner.setAdapter( adapter);
        }
        languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list given to the adapter. Entries that are not
                // StringPair2 leave the code unchanged.
                Object object = languages.get(position);
                if (object instanceof StringPair2) {
                    StringPair2 language = (StringPair2) object;
                    languageCode = language.getSecond();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        result = new NamedValue();
    }

    public static LanguageSelectionDialog newInstance() {
        LanguageSelectionDialog dialog = new LanguageSelectionDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        return dialog;
    }

    // Handle select language click
    public void onSubmitClicked() {
        // The code is null when no selection has set it. The language is applied before the dialog
        // closes and before the listener hears of it.
        AppUtils.setLanguage(getActivity(), languageCode);
        dismissDialog();
        submitResult();
    }

    // Set back listener
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    // Perform on createDialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View languageSelectionView = View.inflate(getActivity(), R.layout.language_selection_dialog_view, null);
        dialog.setContentView(languageSelectionView);
        DebugLog.logInfo("DialogFragment", "LanguageSelectionDialogView");
        setupViews(languageSelectionView);
        return dialog;
    }
}
