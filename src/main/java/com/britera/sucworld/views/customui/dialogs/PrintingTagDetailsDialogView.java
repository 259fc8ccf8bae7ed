/*
 * Shows a read-only dialog of one TagDetails record passed in through newInstance. onCreateDialog
 * binds the eight text fields and reads the record back from the arguments. It then either fills
 * the fields or, when no record is present, shows a no-information dialog whose OK closes this one
 * through onOkClicked.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.TagDetails;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;

public class PrintingTagDetailsDialogView extends DialogFragment implements LoadListener {

    @BindView(R.id.name_on_lanyard_field)
    TextView mNameOnLanyardField;

    @BindView(R.id.seventy_cm_field)
    TextView mSeventyCmsField;

    @BindView(R.id.eighty_cm_field)
    TextView mEightyCmsField;

    @BindView(R.id.ninety_cm_field)
    TextView mNinetyCmsField;

    @BindView(R.id.hundred_cm_field)
    TextView mHundredCmsField;

    @BindView(R.id.staff_tags_field)
    TextView mStaffTagsField;

    @BindView(R.id.color_field)
    TextView mColorField;

    @BindView(R.id.comments_field)
    TextView mCommentsField;

    /**
     * Stays null when the arguments are missing or hold no TagDetails, which selects the
     * no-information path.
     */
    private TagDetails tagDetails = null;
    private Dialog dialog;

    private void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The record goes into the arguments through putSerializable, so TagDetails must be
     * Serializable for this call to compile.
     */
    public static PrintingTagDetailsDialogView newInstance(TagDetails tagDetails) {
        PrintingTagDetailsDialogView fragment = new PrintingTagDetailsDialogView();
        Bundle args = new Bundle();
        args.putSerializable("TagDetails", tagDetails);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the success dialog with this fragment as listener, so its OK reaches onOkClicked and
     * closes this dialog.
     */
    private void showNoInformation() {

        if (!getActivity().isFinishing()) {
            DialogUtils.showSuccessDialog(getActivity(), getString(R.string.no_information_available), this);
        }
    }

    private void populateFields() {

        // The staff tag count arrives as text and is shown after conversion by parseIntOrZero, not
        // as the raw string.
        int staffTags = CommonUtils.parseIntOrZero(tagDetails.getStaffTags());

        mNameOnLanyardField.setText(tagDetails.getTagName());
        mSeventyCmsField.setText(String.valueOf(tagDetails.getTagSize70cm()));
        mEightyCmsField.setText(String.valueOf(tagDetails.getTagSize80cm()));
        mNinetyCmsField.setText(String.valueOf(tagDetails.getTagSize90cm()));
        mHundredCmsField.setText(String.valueOf(tagDetails.getTagSize100cm()));
        mStaffTagsField.setText(String.valueOf(staffTags));
        mCommentsField.setText(tagDetails.getComments());
        mColorField.setText(tagDetails.getColour());
    }

    @Override
    public void onOkClicked() {

        dismissDialog();
    }

    /**
     * Nothing is done with results here; only onOkClicked matters for this dialog.
     */
    @Override
    public void onResult(Object object) {


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        DebugLog.logInfo("DialogFragment", "PrintingTagDetailsListDialogView");

        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        View dialogView = View.inflate(getActivity(), R.layout.printing_tag_details_list_items, null);
        dialog.setContentView(dialogView);

        // Binding must happen before populateFields, which writes to the bound views.
        ButterKnife.bind(this, dialogView);

        Bundle bundle = getArguments();
        if (bundle != null) {

            tagDetails = (TagDetails) bundle.getSerializable("TagDetails");
        }

        // Either branch leaves the dialog open; with no record, the fields are simply left
        // unfilled.
        if (tagDetails == null) {
            showNoInformation();
        } else {
            populateFields();
        }

        return dialog;
    }
}
