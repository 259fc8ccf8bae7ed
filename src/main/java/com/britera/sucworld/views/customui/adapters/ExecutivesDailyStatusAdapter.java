/*
 * Shows executives' school visits in a RecyclerView: school name, time, entry or exit action, and
 * a photo loaded with Glide. The constructor resolves red, green and white once from resources,
 * and onBindViewHolder colors the school name by the record's photo verification value. Rows are
 * recycled, so each bind resets text, image and color for its position. For the photo, the bind
 * either starts a Glide request or clears any earlier one before showing the placeholder. The list
 * is held as passed and must be non-null.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.GlideApp;
import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.SchoolPhotoRecord;

import com.bumptech.glide.RequestBuilder;

import java.util.List;

public final class ExecutivesDailyStatusAdapter extends RecyclerView.Adapter<ExecutivesDailyStatusAdapter.DailyStatusViewHolder> {
    /**
     * Used both for Glide requests and for color lookup in the constructor.
     */
    private final Context context;
    private final List<SchoolPhotoRecord> items;
    /**
     * The three colors are resolved once in the constructor, so binding does no resource lookups
     * per row.
     */
    private final int whiteColor;
    private final int greenColor;
    private final int redColor;
    private final LayoutInflater inflater;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(DailyStatusViewHolder holder, int position) {
        SchoolPhotoRecord photoRecord = (SchoolPhotoRecord) this.items.get(position);
        TextView field = holder.getOrganizationNameField();
        if (field != null) {
            field.setText(photoRecord.getSchoolName());
        }

        field = holder.getDateTimeField();
        if (field != null) {
            // getTime is shown as is, with no formatting here.
            field.setText(photoRecord.getTime());
        }

        field = holder.getEntryExitField();
        if (field != null) {
            field.setText(photoRecord.getAction());
        }

        String photoUrl = photoRecord.getSchoolPhoto();
        // A photo is requested only for a non-null, non-empty URL. Otherwise any earlier request
        // on the reused view is cleared and the placeholder is shown.
        if (!TextUtils.isEmpty(photoUrl)) {
            // The launcher icon is shown while loading and again if the load fails; into replaces
            // any earlier request Glide holds for the same ImageView.
            RequestBuilder requestBuilder = GlideApp.with(this.context).load(photoUrl).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher);
            ImageView photoField = holder.getPhotoImageField();
            requestBuilder.into(photoField);
        } else if (holder.getPhotoImageField() != null) {
            // Clearing cancels a pending load on this recycled view, so a late result cannot
            // overwrite the placeholder set next.
            GlideApp.with(this.context).clear(holder.getPhotoImageField());
            holder.getPhotoImageField().setImageResource(R.mipmap.ic_launcher);
        }

        TextView nameField;
        // Example: verification 1 gives a white name, 2 gives green, and any other value, such as
        // 0 or 3, gives red. The returns simply end the method, since coloring is the last step of
        // binding.
        switch (photoRecord.getPhotoVerification()) {
            case 1:
                nameField = holder.getOrganizationNameField();
                if (nameField != null) {
                    nameField.setTextColor(this.whiteColor);
                }
                return;
            case 2:
                nameField = holder.getOrganizationNameField();
                if (nameField != null) {
                    nameField.setTextColor(this.greenColor);
                }
                return;
            default:
                nameField = holder.getOrganizationNameField();
                if (nameField != null) {
                    nameField.setTextColor(this.redColor);
                }

        }
    }

    @Override
    public ExecutivesDailyStatusAdapter.DailyStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.executives_daily_status_list_items, parent, false);

        return new ExecutivesDailyStatusAdapter.DailyStatusViewHolder(itemView);
    }

    public ExecutivesDailyStatusAdapter(Context context, List<SchoolPhotoRecord> dataList) {
        super();
        this.context = context;
        this.items = dataList;
        // Each color is looked up through ContextCompat with the stored context and kept in its
        // own final field.
        int color = ContextCompat.getColor(this.context, R.color.red);
        this.redColor = color;
        color = ContextCompat.getColor(this.context, R.color.green);
        this.greenColor = color;
        color = ContextCompat.getColor(this.context, R.color.white);
        this.whiteColor = color;
        this.inflater = LayoutInflater.from(this.context);
    }

    public final class DailyStatusViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photoImageField;
        private final TextView organizationNameField;
        private final TextView dateTimeField;
        private final TextView entryExitField;

        public final ImageView getPhotoImageField() {
            return this.photoImageField;
        }

        public final TextView getOrganizationNameField() {
            return this.organizationNameField;
        }

        public final TextView getDateTimeField() {
            return this.dateTimeField;
        }

        public final TextView getEntryExitField() {
            return this.entryExitField;
        }

        public DailyStatusViewHolder(View itemView) {
            super(itemView);
            // The lookups use ViewIds constants; any id absent from the layout leaves that field
            // null.
            this.photoImageField = (ImageView) itemView.findViewById(ViewIds.photo_image_field);
            this.organizationNameField = (TextView) itemView.findViewById(ViewIds.organization_name_field);
            this.dateTimeField = (TextView) itemView.findViewById(ViewIds.date_time_field);
            this.entryExitField = (TextView) itemView.findViewById(ViewIds.entry_exit_field);
        }
    }
}
