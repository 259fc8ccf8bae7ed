/*
 * Shows a list of dated notes in which some entries are section headers and the rest are message
 * rows. getItemViewType maps each note's section flag to view type 0 or 1. onCreateViewHolder and
 * onBindViewHolder branch on that same value to inflate and fill a header holder or a message
 * holder. A message row shows either the time or the full date, depending on the display mode
 * given at construction, and a heading chosen by the note's template id.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.DatedNote;
import com.britera.sucworld.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class AllParentsMessengerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DatedNote> messages;
    /**
     * Read on each bind; if the referent has been cleared, onBindViewHolder returns without
     * filling the holder.
     */
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    /**
     * 0 shows only the time of day; any other value shows day, month, year and 24-hour time.
     */
    private int displayMode;

    public AllParentsMessengerAdapter(final Context context, List<DatedNote> messages, int mode) {
        inflater = LayoutInflater.from(context);
        this.messages = messages;
        contextRef = new WeakReference<>(context);
        displayMode = mode;
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Section entries get type 0 and every other entry gets type 1; onCreateViewHolder and
        // onBindViewHolder depend on these same two values.
        if(messages.get(position).getSection())
            return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType == 0)
        {
            View view = inflater.inflate(R.layout.all_parents_messages_header_items, viewGroup, false);
            return new SectionHeaderViewHolder(view);
        }
        View view = inflater.inflate(R.layout.all_parents_messages_list_items, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Context context = contextRef.get();
        // A cleared context leaves the recycled holder showing whatever it displayed last.
        if (context == null)
            return;
        if(getItemViewType(position) == 0) {
            // The cast matches because onCreateViewHolder builds a SectionHeaderViewHolder for
            // type 0.
            SectionHeaderViewHolder dateHeaderViewHolder = ((SectionHeaderViewHolder) viewHolder);
            DatedNote datedNote = this.messages.get(position);
            dateHeaderViewHolder.mDateHeaderField.setText(datedNote.getDate());
        } else {
            ItemViewHolder holder = ((ItemViewHolder) viewHolder);
            DatedNote datedNote = this.messages.get(position);
            if(displayMode == 0)
                holder.mDateField.setText(CommonUtils.formatTimestampTimeOnly(datedNote.getPostDate()));
            else
                holder.mDateField.setText(CommonUtils.formatTimestampDmyDateTime24h(datedNote.getPostDate()));
            // Each listed template id selects one heading string; for example, 1300 gives
            // R.string.marks. An id not listed leaves the heading of whatever note the recycled
            // holder showed before.
            int templateId = datedNote.getTid();
            switch (templateId) {
                case 800:
                    holder.mMessageHeaderField.setText(context.getString(R.string.home_work));
                    break;
                case 100:
                    holder.mMessageHeaderField.setText(context.getString(R.string.achievement));
                    break;
                case 104:
                    holder.mMessageHeaderField.setText(context.getString(R.string.attendance_reports));
                    break;
                case 1300:
                    holder.mMessageHeaderField.setText(context.getString(R.string.marks));
                    break;
                case 1401:
                    holder.mMessageHeaderField.setText(context.getString(R.string.announcements));
                    break;
                case 1800:
                    holder.mMessageHeaderField.setText(context.getString(R.string.remarks));
                    break;
                case 1801:
                    holder.mMessageHeaderField.setText(context.getString(R.string.reviews));
                    break;
                case 2200:
                    holder.mMessageHeaderField.setText(context.getString(R.string.voice_announcements));
                    break;
                case 600:
                    holder.mMessageHeaderField.setText(context.getString(R.string.fees_reminder));
                    break;
            }
            // The body text is set for every message row, whatever its template id.
            holder.mMessageField.setText(datedNote.getDescription());
        }
    }

    /**
     * Holder for section rows; only the date header text is bound.
     */
    class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date_header_field)
        TextView mDateHeaderField;

        SectionHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for message rows; ButterKnife.bind in the constructor fills the header, body and date
     * views.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.message_header_field)
        TextView mMessageHeaderField;
        @BindView(R.id.message_field)
        TextView mMessageField;
        @BindView(R.id.date_field)
        TextView mDateField;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
