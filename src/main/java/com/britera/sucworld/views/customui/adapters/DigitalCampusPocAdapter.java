/*
 * Shows contact persons in a RecyclerView, each row with name, designation, an underlined phone
 * number and a delete icon. Tapping the number asks for confirmation before dialling through
 * AppUtils. Tapping delete removes nothing here: it wraps the person in a NamedValue keyed
 * "delete" and passes it to the LoadListener, which owns the list change. The list is held by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.britera.sucworld.views.customui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ContactPerson;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;

import java.util.List;

public class DigitalCampusPocAdapter extends RecyclerView.Adapter<DigitalCampusPocAdapter.ViewHolderItem> {
    private List<ContactPerson> pocs;
    private Activity activity;

    private LayoutInflater inflater;
    private LoadListener listener;

    public DigitalCampusPocAdapter(Activity activity, List<ContactPerson> pocs,
                                   LoadListener listener) {
        this.pocs = pocs;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    /**
     * With a non-empty number, shows an OK/Cancel dialog whose OK button dismisses the dialog and
     * then dials. An empty or null number, both caught by TextUtils.isEmpty, shows a "no contact"
     * alert instead. Both dialogs are skipped while the activity is finishing, so nothing is shown
     * on an activity that is going away.
     */
    private void confirmDial(String phoneNo) {
        if (!TextUtils.isEmpty(phoneNo)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.dialog_message));
            builder.setMessage(activity.getString(R.string.do_you_want_dial_this_no));
            builder.setPositiveButton(activity
                    .getString(R.string.dialog_ok), (dialog, which) -> {
                dialog.dismiss();
                dial(phoneNo);
            });
            builder.setNegativeButton(activity.getString(R.string.dialog_cancel),
                    (dialog, which) -> dialog.dismiss());

            if (!activity.isFinishing()) {
                builder.show();
            }
        } else {
            if (!activity.isFinishing()) {
                DialogUtils.showAlert(activity, activity.getString(R.string.no_contact_found));
            }
        }
    }

    private void dial(String phoneNo) {
        AppUtils.dialPhone(activity, phoneNo);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        ContactPerson pocModel = pocs.get(position);
        String pocName = pocModel.getName();

        holder.mPocNameField.setText(pocName);
        holder.mDesignationField.setText(pocModel.getDesignation());

        String phoneNo = pocModel.getContactNo();
        // Html.fromHtml turns the u tag into an underline span, so the number looks tappable.
        String underlineText = "<u> " + phoneNo + "</u>";
        holder.mPhoneNoField.setText(Html.fromHtml(underlineText));

        // The position is stored in the view's tag and read back on click, so the listener looks
        // up the person by the index this row was last bound with. The tag is set again on every
        // bind, so a recycled holder points at its current row.
        holder.mPhoneNoField.setTag(position);
        holder.mPhoneNoField.setOnClickListener(v -> {
            int index = (int) v.getTag();
            ContactPerson item = pocs.get(index);
            confirmDial(item.getContactNo());
        });

        // Same tag scheme as the phone field, so delete reports the person shown in this row at
        // click time.
        holder.deletePocBtnField.setTag(position);
        holder.deletePocBtnField.setOnClickListener(v -> {
            int index = (int) v.getTag();
            ContactPerson contactPerson = pocs.get(index);
            NamedValue value = new NamedValue();
            value.setKey("delete");
            value.setValue(contactPerson);
            listener.onResult(value);
        });
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sa_digital_campus_poc_list_items, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public int getItemCount() {
        return pocs.size();
    }

    /**
     * Inner class; ButterKnife.bind fills the four annotated fields from the inflated row view.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.poc_name_field)
        TextView mPocNameField;
        @BindView(R.id.designation_field)
        TextView mDesignationField;
        @BindView(R.id.phone_no_field)
        TextView mPhoneNoField;
        @BindView(R.id.delete_poc_btn_field)
        ImageView deletePocBtnField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
