/*
 * Shows a full-screen white list of ProductSale delivery challans passed in through newInstance.
 * newInstance stores the list in the fragment arguments; onCreateDialog builds the dialog, reads
 * the list back and calls populateList. populateList either sets an adapter or, for a null list,
 * shows a success message with this fragment as its listener. Tapping OK on that message reaches
 * onOkClicked, which closes the challan dialog, and any key press also closes it.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ProductSale;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.DeliveryChallanAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows ProductSale challans in a ListView. It is passed as the listener to its own success
 * message, so onOkClicked can close it.
 */
public class DeliveryChallansDialogFragment extends DialogFragment implements LoadListener{

    private ListView listView;
    /**
     * Read from the arguments in onCreateDialog; stays null when there are no arguments or no list
     * under the key.
     */
    private List<ProductSale> challans;

    private void dismissDialog(){
        Dialog dialog=getDialog();
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public static DeliveryChallansDialogFragment newInstance(List<ProductSale> challans) {
        DeliveryChallansDialogFragment fragment = new DeliveryChallansDialogFragment();
        Bundle bundle = new Bundle();
        // The cast throws ClassCastException if the given list does not implement Serializable;
        // the key must match the one read in onCreateDialog.
        bundle.putSerializable("DeliveryChallansList", (Serializable) challans);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showMessage(String error){
        // Skips the message while the activity is finishing, so no new dialog is opened on it.
        if (!getActivity().isFinishing()){
            DialogUtils.showSuccessDialog(getActivity(), error, this);
        }
    }

    private void populateList(){
        // A null list shows the message; an empty list leaves the list view without an adapter and
        // shows nothing.
        if (challans!=null) {
            if (challans.size() > 0) {
                DeliveryChallanAdapter adapter = new DeliveryChallanAdapter(getActivity(), challans);
                listView.setAdapter(adapter);
            }
        }else{
            showMessage(getString(R.string.no_information_available));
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("Dialogs", "SaDeliveryChallansDetailsDialogFragment");
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Any key event, down or up, closes the dialog; returning false leaves the event
        // unconsumed so other handlers still see it.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            dismissDialog();
            return false;
        });
        View rootView = View.inflate(getActivity(), R.layout.custom_list_view, null);
        rootView.setBackgroundColor(android.graphics.Color.WHITE);
        dialog.setContentView(rootView);

        listView = rootView.findViewById(R.id.custom_list_view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            challans = (ArrayList<ProductSale>) bundle.getSerializable("DeliveryChallansList");
        }

        populateList();

        return dialog;
    }
}
