/*
 * Shows a title-less dialog with two buttons that report the user's choice to a LoadListener and
 * then close the dialog. onCreateDialog inflates the layout, and initViews wires the edit and
 * delete buttons to the static onEditClicked and onDeleteClicked helpers. Those helpers call
 * editItem or deleteItem, which pass the string "edit" or "delete" to the listener when one is set
 * and then dismiss. Call setListener before any click, or the click only closes the dialog.
 * Instances come from Companion.newInstance, which takes no arguments.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class EditOrDeleteDialogFragment extends DialogFragment {

    public static final Companion Companion = new Companion(null);

    private LoadListener listener;
    private HashMap viewCache;

    public static final void onDeleteClicked(EditOrDeleteDialogFragment fragment) {
        fragment.deleteItem();
    }

    public static final void onEditClicked(EditOrDeleteDialogFragment fragment) {
        fragment.editItem();
    }

    private final void dismissDialog() {
        // getDialog can return null, for example before onCreateDialog has run, so both checks
        // guard the dismiss.
        if (getDialog() != null) {
            Dialog dialog = getDialog();
            if (dialog.isShowing()) {
                getDialog().dismiss();
            }
        }
    }

    public final void setListener(LoadListener loadListener) {
        listener = loadListener;
    }

    private final void deleteItem() {
        if (listener != null) {
            // The listener gets the result while the dialog is still showing, because
            // dismissDialog runs only after it returns.
            listener.onResult("delete");
        }
        dismissDialog();
    }

    private final void editItem() {
        if (listener != null) {
            listener.onResult("edit");
        }
        dismissDialog();
    }

    private final void initViews(View view) {
        view.findViewById(R.id.edit_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onEditClicked(EditOrDeleteDialogFragment.this);
            }
        });
        view.findViewById(R.id.delete_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onDeleteClicked(EditOrDeleteDialogFragment.this);
            }
        });
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        super.onCreateDialog(bundle);
        // A plain Dialog in Theme_Custom_Dialog is returned in place of the superclass result,
        // which is discarded.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View lView = View.inflate(getActivity(), R.layout.edit_or_delete_dialog_view, null);
        dialog.setContentView(lView);
        DebugLog.logDebug("DialogFragment", "EditOrDeleteDialogFragment");
        // Both buttons are wired on the inflated view before the dialog is returned, so they
        // respond as soon as it shows.
        initViews(lView);
        return dialog;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clearViewCache accepts a null cache, so this is safe even when nothing was ever stored.
        clearViewCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker w) {
            this();
        }

        public final EditOrDeleteDialogFragment newInstance() {
            return new EditOrDeleteDialogFragment();
        }
    }
}
