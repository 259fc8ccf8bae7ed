/*
 * Shows a fingerprint prompt that greets the user with a cached name and reports each scan
 * outcome. onCreateDialog builds the window, binds the views, reads the cached credentials and
 * starts authentication through a FingerprintAuthCallback that reports back into onResult. A
 * "success" result is passed to the host activity captured in onAttach and closes the dialog,
 * while a "fail" result shows its message in the error field. The cancel button closes the dialog,
 * and onDestroyView cancels the pending authentication.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.FingerprintAuthCallback;

public class FingerPrintDialogFragment extends DialogFragment implements LoadListener {

    @BindView(R.id.title_name_field)
    TextView mTitleNameField;
    @BindView(R.id.finger_print_not_recognized_field)
    TextView mFingerPrintErrorField;

    private FingerprintAuthCallback fingerPrintHelper;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;
    private LoadListener listener;
    private String savedCredentials;
    private Dialog dialog;

    private void dismissDialog() {
        dismiss();
    }

    @OnClick(R.id.cancel_btn_field)
    public void cancelSelected() {
        dismissDialog();
    }

    @Override
    public void onOkClicked() {

    }

    /**
     * Receives results from the FingerprintAuthCallback created in onCreateDialog with this
     * fragment as its listener; null and non-NamedValue results are ignored.
     */
    @Override
    public void onResult(Object result) {

        if(result == null){
            return;
        }

        if(result instanceof NamedValue){

            NamedValue data = (NamedValue) result;
            String key = data.getKey();

            // A success NamedValue is forwarded unchanged before the dialog closes; keys other
            // than "success" and "fail" change nothing.
            if(key.equalsIgnoreCase("success")){
                listener.onResult(data);
                dismissDialog();
            } else if(key.equalsIgnoreCase("fail")){
                // A fail value must be a String; it replaces any earlier error text and the dialog
                // stays open for another scan.
                String msg = (String) data.getValue();
                mFingerPrintErrorField.setVisibility(View.VISIBLE);
                mFingerPrintErrorField.setText(msg);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement LoadListener, because any other Context makes this cast
        // throw when the fragment attaches.
        listener = (LoadListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the window do not close it, so the cancel button or a success result is the
        // usual way out.
        dialog.setCanceledOnTouchOutside(false);
        DebugLog.logInfo("DialogFragment", "FingerPrintDialogFragment");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.finger_print_dialog_view,null,false);

        dialog.setContentView(view);
        fingerPrintHelper = new FingerprintAuthCallback(getActivity(), this);
        fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);

        // Views must be bound before the title is set below and before authentication starts,
        // because a "fail" result writes to mFingerPrintErrorField.
        ButterKnife.bind(this,view);

        Object object = ObjectCache.loadObject("cache_finger_scanner_saved_credentials", getActivity());

        // Only a String cache entry sets the title: an empty one shows "Hi", and a missing or
        // non-String entry leaves the layout's own text.
        if(object instanceof String){

            savedCredentials = (String) object;

            if(!TextUtils.isEmpty(savedCredentials)){
                mTitleNameField.setText(savedCredentials);
            } else {
                mTitleNameField.setText("Hi");
            }
        }

        // Started last, once views and title are in place; the cancel in onDestroyView undoes it.
        fingerPrintHelper.authenticate(fingerprintManager, cryptoObject);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // The authentication started with the dialog stops when the dialog goes; a turned screen
        // starts it again in the new onCreateDialog.
        if (fingerPrintHelper != null) {
            fingerPrintHelper.cancel();
        }
        super.onDestroyView();
    }
}
