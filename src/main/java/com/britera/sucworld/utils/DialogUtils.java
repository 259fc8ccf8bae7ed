/*
 * Shows alert dialogs, dialog fragments and toasts for an Activity and returns the user's choice
 * through a LoadListener. Most buttons call onResult with a string, either one the caller passed
 * in or a fixed one such as ok, cancel or success_message, while showOkDialog calls onOkClicked
 * instead. Every method that shows a dialog first checks isFinishing and skips the dialog if the
 * activity is going away. showAlert and showPermissionsDialog also post their work to the UI
 * thread and fall back to a toast. The AlertDialog-based methods accept a null listener.
 */
package com.britera.sucworld.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.views.customui.dialogs.CustomButtonsDialog;
import com.britera.sucworld.views.customui.dialogs.SignatureDialog;
import com.britera.sucworld.views.customui.dialogs.SignatureDialogFragment;
import com.britera.sucworld.views.customui.dialogs.SignatureSourceDialog;
import com.britera.sucworld.views.customui.dialogs.TakePictureOrPickImageDialogFragment;

/**
 * Util class for all kinds of dialog operations.
 */
public class DialogUtils {


    /**
     * Will show the image chooser dialog.
     * The results are delivered to the given listener.
     */
    public static void showImageChooser(Activity activity, LoadListener listener) {
        // The listener is set before show, so the fragment already has it when the user acts.
        TakePictureOrPickImageDialogFragment dialogFragment = TakePictureOrPickImageDialogFragment.getInstance();
        dialogFragment.setListener(listener);
        // The transaction is begun even when the activity is finishing. show adds the fragment
        // under the tag and commits, so in that case nothing is added.
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        if (!activity.isFinishing())
            dialogFragment.show(ft, "Choose Image");
    }

    /**
     * Will show the signature source chooser.
     * The results are delivered to the given listener.
     */
    public static void showSignatureChooser(Activity activity, LoadListener listener) {
        // A fresh instance comes from newInstance on each call, unlike the image chooser, which
        // uses getInstance.
        SignatureSourceDialog dialog = SignatureSourceDialog.newInstance();
        dialog.setCallback(listener);
        android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        if (!activity.isFinishing())
            dialog.show(ft, "Choose Signature Panel");
    }

    /**
     * Displays alert dialog.
     *
     * @param message Message string to display.
     */
    public static void showAlert(final Activity activity, final String message) {
        // With a null activity, the method returns before anything is posted, so the message is
        // dropped with no dialog or toast.
        if (activity == null) {
            return;
        }

        // If alert/dialog show up in thread...
        activity.runOnUiThread(() -> {
            // The check sits inside the runnable, so the finishing state is read when the UI
            // thread runs it, not when showAlert was called.
            if (!activity.isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                dialog.setTitle(activity.getResources().getString(R.string.dialog_message));
                // TextUtils.isEmpty is true for both null and zero-length messages, so either one
                // shows the no_information_available text instead of a blank dialog.
                if (TextUtils.isEmpty(message)) {
                    dialog.setMessage(activity.getString(R.string.no_information_available));
                } else {
                    dialog.setMessage(message);
                }
                dialog.setCancelable(false);
                // With a null click listener, OK only closes the dialog and nothing is reported
                // back.
                dialog.setPositiveButton(activity.getResources().getString(R.string.dialog_ok), null);
                dialog.show();
            } else {
                // The toast uses the message unchanged, without the empty-message substitution
                // done for the dialog.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows message as a short toast. Callers check isFinishing themselves.
     */
    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a translucent, title-less Dialog without showing it; the caller decides when to show
     * and dismiss it. If the activity is finishing, the dialog is still returned, but with no
     * content view.
     */
    public static Dialog createProgressDialog(Activity activity) {
        Dialog progressDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

        if (!activity.isFinishing()) {
            View loader = View.inflate(activity, R.layout.progress_dialog, null);
            // Hides the progress_text view so the loader layout shows no text.
            loader.findViewById(R.id.progress_text).setVisibility(View.GONE);
            progressDialog.setContentView(loader);
        }
        return progressDialog;
    }

    /**
     * OK sends the caller's result string to onResult, while Cancel only dismisses, so the
     * listener hears nothing when the user declines. setCancelable(false) stops back presses and
     * outside taps from closing the dialog.
     */
    public static void showConfirmDialog(Activity activity, String message, String result,
                                         LoadListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(activity.getResources().getString(R.string.dialog_message));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.dialog_ok), (dialog, which) -> {
                    // The dialog is dismissed first, so it closes even if the listener throws.
                    dialog.dismiss();
                    if (listener != null)
                        listener.onResult(result);
                }
        );
        builder.setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        if (!activity.isFinishing())
            builder.show();
    }

    /**
     * OK calls onOkClicked rather than onResult. There is no other button and the dialog is not
     * cancelable, so OK is the only exit.
     */
    public static void showOkDialog(Activity activity, String message, LoadListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(activity.getResources().getString(R.string.dialog_message));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.dialog_ok), (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onOkClicked();
                }
        );
        if (!activity.isFinishing())
            builder.show();
    }

    /**
     * Works like showConfirmDialog without a Cancel button. The non-cancelable dialog closes
     * through OK, which hands the caller's result to onResult when a listener is set.
     */
    public static void showMessageWithResult(Activity activity, String message, String result, LoadListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(activity.getResources().getString(R.string.dialog_message));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.dialog_ok), (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onResult(result);
                }
        );
        if (!activity.isFinishing())
            builder.show();
    }

    public static void showCustomButtonsDialog(Activity activity, NamedValue buttonOne,
                                               NamedValue buttonTwo, NamedValue buttonThree,
                                               LoadListener listener) {
        // A missing third button is replaced by one with an empty value.
        if(buttonThree == null) {
            buttonThree = new NamedValue();
            buttonThree.setValue("");
        }

        // buttonOne and buttonTwo are passed as given; only buttonThree gets a default.
        CustomButtonsDialog dialogFragment = CustomButtonsDialog.newInstance(buttonOne, buttonTwo, buttonThree);
        dialogFragment.setListener(listener);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        if (!activity.isFinishing())
            dialogFragment.show(ft, "Custom Buttons");
    }

    /**
     * Reports the fixed strings ok or cancel through onResult so the caller can tell the two
     * buttons apart. Because the dialog is not cancelable, a shown dialog ends through one of
     * these buttons.
     */
    public static void showYesNoDialog(Activity activity, String message, LoadListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(activity.getResources().getString(R.string.dialog_message));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.dialog_ok), (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onResult("ok");
                }
        );
        
        // The label comes from dialog_cancel, whereas showConfirmDialog uses the cancel string.
        builder.setNegativeButton(activity.getString(R.string.dialog_cancel), (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onResult("cancel");
                }
        );
        if (!activity.isFinishing())
            builder.show();
    }

    /**
     * Shows the runtime_permissions_txt message and calls AppUtils.openAppSettings when OK is
     * pressed. There is no listener and no other button, and the dialog is not cancelable, so it
     * stays open until OK is pressed.
     */
    public static void showPermissionsDialog(final Activity activity) {
        if (activity == null) {
            return;
        }

        // If alert/dialog show up in thread...
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                dialog.setTitle(activity.getResources().getString(R.string.dialog_message));
                dialog.setMessage(activity.getString(R.string.runtime_permissions_txt));
                dialog.setCancelable(false);
                dialog.setPositiveButton(activity.getString(R.string.dialog_ok), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    AppUtils.openAppSettings(activity);
                });

                AlertDialog mAlertDialog = dialog.create();
                mAlertDialog.show();
            } else {
                // When the activity is finishing, the same permissions text is shown as a toast
                // instead.
                Toast.makeText(activity, activity.getString(R.string.runtime_permissions_txt), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * isPaintColorEnabled goes to the fragment through newInstance, and the listener is set before
     * show, as in showImageChooser.
     */
    public static void showSignaturePad(Activity activity, boolean isPaintColorEnabled, LoadListener listener) {
        SignatureDialogFragment dialogFragment = SignatureDialogFragment.newInstance(isPaintColorEnabled);
        dialogFragment.setListener(listener);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        if (!activity.isFinishing())
            dialogFragment.show(ft, "Show Signature Panel");
    }

    /**
     * Passes both the flag and paintColor to SignatureDialog.newInstance. Results arrive through
     * setCallback rather than setListener.
     */
    public static void showSignatureTextPanel(Activity activity, boolean isPaintColorEnabled,
                                              String paintColor, LoadListener listener) {
        SignatureDialog dialog = SignatureDialog.newInstance(isPaintColorEnabled, paintColor);
        dialog.setCallback(listener);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        if (!activity.isFinishing())
            dialog.show(ft, "Signature Panel");
    }


    /**
     * OK reports the fixed string success_message through onResult, so a listener shared with
     * other dialogs can tell this one apart.
     */
    public static void showSuccessDialog(Activity activity, String message, LoadListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        dialog.setTitle(activity.getResources().getString(R.string.dialog_message));
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(activity.getString(R.string.dialog_ok), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    if (listener != null)
                        listener.onResult("success_message");
                }
        );
        if (!activity.isFinishing())
            dialog.show();
    }
}
