/*
 * Displays a list of recharge records in a RecyclerView. Instances come from factory.newInstance,
 * which stores the list in the arguments under "SmsRechargeDetailsList". onCreateDialog reads the
 * list back and only then builds the RecyclerView, whose RechargeDetailsAdapter receives the list
 * when it is constructed. The dialog uses requireActivity throughout, which throws if the fragment
 * is not attached.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.britera.sucworld.R;
import com.britera.sucworld.models.RechargeInfo;
import com.britera.sucworld.views.customui.adapters.RechargeDetailsAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class SmsRechargeDetailsDialog extends DialogFragment {

    /**
     * Static entry point for creating instances, built with a null marker argument that its
     * constructor ignores.
     */
    public static final Factory factory = new Factory(null);

    private List<?> rechargeDetails;

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(com.britera.sucworld.ViewIds.custom_recycler_view);
        // setHasFixedSize(false) lets the RecyclerView re-measure itself as the list content
        // changes.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL);
        Drawable mDivider = ContextCompat.getDrawable(requireActivity(), R.drawable.recycler_decoration_divider);
        dividerItemDecoration.setDrawable(mDivider);
        recyclerView.addItemDecoration(dividerItemDecoration);
        RecyclerView.Adapter mAdapter =  new RechargeDetailsAdapter(requireActivity(), rechargeDetails);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Raw map emptied by clearCache; onDestroyView calls clearCache each time the view is torn
     * down.
     */
    private HashMap cache;

    public void clearCache() {
        // Does nothing while cache is null.
        if (cache != null) cache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(this.requireActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(requireActivity(), R.layout.custom_recycler_view, null);
        dialog.setContentView(view);
        Bundle args = getArguments();
        if (args != null){
            rechargeDetails = (List<?>) args.getSerializable("SmsRechargeDetailsList");
        }

        // Must follow the argument read, since the adapter takes rechargeDetails when it is
        // created; when there are no arguments, the adapter receives null.
        this.setupRecyclerView(view);
        return dialog;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Accepts a marker it never reads and delegates to the private constructor, giving factory
         * a public way to be built.
         */
        public Factory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The list is cast to Serializable for the Bundle, so the caller must pass a serializable
         * List such as ArrayList.
         */
        public final SmsRechargeDetailsDialog newInstance(List<RechargeInfo> smsRechargeDetailsList) {
            SmsRechargeDetailsDialog fragment = new SmsRechargeDetailsDialog();
            Bundle args = new Bundle();
            args.putSerializable("SmsRechargeDetailsList", (Serializable) smsRechargeDetailsList);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
