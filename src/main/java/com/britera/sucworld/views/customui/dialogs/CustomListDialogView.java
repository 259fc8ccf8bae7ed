/*
 * Shows a list of items passed in the "ListData" argument and reports the tapped one. The report
 * goes to the listener as a ValueHolder with its position and item. onCreateDialog binds the list,
 * reads the data, wires clicks and sets the adapter. With no data it shows a "no information"
 * notice instead. Closing that notice dismisses this dialog through onOkClicked.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ValueHolder;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import java.util.List;

public class CustomListDialogView extends DialogFragment implements LoadListener {

    @BindView(R.id.custom_list_view)
    ListView mListView;

    private Dialog dialog;
    private LoadListener listener;
    /**
     * Read from the "ListData" serializable argument, which the caller must set before showing the
     * dialog.
     */
    private List<Object> listData;

    public void setListener(LoadListener listener) {

        this.listener = listener;
    }

    private void dismissDialog() {

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void setupItemClick() {

        // The dialog closes after any tap, whether or not a listener is set.
        mListView.setOnItemClickListener((adapterView, view, i, id) -> {

            Object object = mListView.getItemAtPosition(i);

            if (listener != null) {

                ValueHolder valueHolder = new ValueHolder();
                valueHolder.setIndex(i);
                valueHolder.setValue(object);

                listener.onResult(valueHolder);
            }

            dismissDialog();
        });
    }

    private void showNoInformation() {

        // Called from onCreateDialog, so the fragment is attached and getActivity() is set here.
        if (!getActivity().isFinishing()) {

            DialogUtils.showOkDialog(getActivity(),
                    getString(R.string.no_information_available), this);
        }
    }

    @Override
    public void onOkClicked() {

        dismissDialog();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View layout = View.inflate(getActivity(), R.layout.custom_list_view, null);
        dialog.setContentView(layout);

        ButterKnife.bind(this, layout);

        final Bundle extras = getArguments();
        if (extras != null) {
            // Unchecked cast: items of any type are accepted and handed to SpinnerItemAdapter as
            // they are.
            listData = (List<Object>) extras.getSerializable("ListData");
        }

        DebugLog.logInfo("DialogFragment", "CustomListDialogView");

        setupItemClick();

        if (listData != null && !listData.isEmpty()) {

            final SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(
                    getActivity(), listData);

            // Dark text is switched on for this dialog's theme before the adapter is attached.
            spinnerItemAdapter.enableDarkText();
            mListView.setAdapter(spinnerItemAdapter);

        } else {

            // A null or empty list shows a notice instead. Closing the notice closes this dialog
            // through onOkClicked.
            showNoInformation();
        }

        return dialog;
    }

}
