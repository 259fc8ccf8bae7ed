/*
 * Shows a list of OrganisationSummary entries in a RecyclerView with divider lines. onCreateDialog
 * first sets up the RecyclerView, which also gives photos an empty list, and then replaces that
 * list with the one from the arguments. A non-empty list is handed to NewPhotosAdapter, and an
 * empty one makes the dialog close itself as soon as it appears.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.britera.sucworld.R;
import com.britera.sucworld.models.OrganisationSummary;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.NewPhotosAdapter;

import java.util.ArrayList;

public class PhotosListDialog extends DialogFragment {

    private RecyclerView recyclerView;

    private ArrayList<OrganisationSummary> photos;

    private Dialog dialog;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The whole list is stored under "PhotosCount" and read back in onCreateDialog under the same
     * key.
     */
    public static PhotosListDialog newInstance(ArrayList<OrganisationSummary> photos) {
        PhotosListDialog fragment = new PhotosListDialog();

        Bundle args = new Bundle();

        args.putSerializable("PhotosCount", photos);

        fragment.setArguments(args);

        return fragment;
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // Gives photos a non-null empty default, so when the dialog has no arguments the empty
        // branch runs; the arguments must therefore be read after this call.
        photos = new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable mDivider = ContextCompat.getDrawable(getActivity(), R.drawable.recycler_decoration_divider);
        dividerItemDecoration.setDrawable(mDivider);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void setupAdapter() {
        // Tells the RecyclerView that its own size does not depend on its content, so item changes
        // do not re-measure the view itself.
        recyclerView.setHasFixedSize(true);
        NewPhotosAdapter mAdapter = new NewPhotosAdapter(photos);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pco_new_photos_list_view, null, false);

        dialog.setContentView(view);

        this.setupRecyclerView(view);

        Bundle args = getArguments();

        if (args != null) photos = (ArrayList<OrganisationSummary>) args.getSerializable("PhotosCount");

        DebugLog.logInfo("DialogFragment", "PcoNewPhotosListView");
        if (!photos.isEmpty()) {
            this.setupAdapter();
        } else {
            // Dismissing at this point would do nothing, because dismissDialog requires isShowing.
            // Waiting for onShow lets the empty dialog close right after it appears.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dismissDialog();
                }
            });
        }

        return dialog;
    }
}
