/*
 * Shows TripRecord entries in a RecyclerView as serial number, executive name and executive code,
 * with the code coloured by the record's photo verification value. onCreateViewHolder inflates the
 * row layout, and ExecutiveViewHolder looks up its three TextViews through ViewIds.
 * onBindViewHolder then sets the colour and texts on the holder for each position. The three
 * colours are resolved once in the constructor, so binding does no resource lookups.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.TripRecord;

import java.util.List;

public final class ExecutiveListAdapter extends RecyclerView.Adapter<ExecutiveListAdapter.ExecutiveViewHolder> {
    /**
     * The list is held by reference, and getItemCount reads its size with no null guard, so it
     * must not be null.
     */
    private final List<TripRecord> executives;
    private final android.view.LayoutInflater inflater;
    /**
     * Colour ints are resolved from resources at construction and never refreshed afterwards.
     */
    private final int whiteColor;
    private final int redColor;
    private final int themeColor;

    public ExecutiveListAdapter(Context context, List<TripRecord> dataList) {
        super();
        this.executives = dataList;
        this.inflater = android.view.LayoutInflater.from(context);
        this.whiteColor = ContextCompat.getColor(context, R.color.white);
        this.redColor = ContextCompat.getColor(context, R.color.red);
        this.themeColor = ContextCompat.getColor(context, R.color.theme_color);
    }

    @Override
    public int getItemCount() {
        return this.executives.size();
    }

    /**
     * Every branch sets a colour. This matters because a recycled holder would otherwise keep the
     * colour of the record it showed before.
     */
    @Override
    public void onBindViewHolder(ExecutiveListAdapter.ExecutiveViewHolder holder, int position) {
        TripRecord executive = this.executives.get(position);
        // code colour follows the verification status: 2 theme, 3 red, otherwise white
        Integer status = executive.getPhotoVerificationBit();
        // A null status fails both tests and falls to white, the same as any value other than 2 or
        // 3.
        if (status != null && status.intValue() == 2) {
            int color = this.themeColor;
            TextView codeView = holder.getCodeView();
            if (codeView != null) {
                codeView.setTextColor(color);
            }
        } else if (status != null && status.intValue() == 3) {
            int color = this.redColor;
            TextView codeView = holder.getCodeView();
            if (codeView != null) {
                codeView.setTextColor(color);
            }
        } else {
            int color = this.whiteColor;
            TextView codeView = holder.getCodeView();
            if (codeView != null) {
                codeView.setTextColor(color);
            }
        }

        // Numbering is 1-based from the adapter position, for example position 0 shows "1" and
        // position 9 shows "10".
        TextView serialNoView = holder.getSerialNoView();
        if (serialNoView != null) {
            serialNoView.setText(String.valueOf(position + 1));
        }

        TextView nameView = holder.getNameView();
        if (nameView != null) {
            nameView.setText(executive.getExecutiveName());
        }

        TextView codeView = holder.getCodeView();
        if (codeView != null) {
            codeView.setText(executive.getExecutiveId());
        }

    }

    @Override
    public ExecutiveListAdapter.ExecutiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = this.inflater.inflate(R.layout.sm_ta_executive_items_list, parent, false);
        return new ExecutiveListAdapter.ExecutiveViewHolder(view);
    }


    /**
     * A non-static inner class, so each holder keeps a reference to its adapter instance.
     */
    public final class ExecutiveViewHolder extends RecyclerView.ViewHolder {
        private final TextView codeView;
        private final TextView nameView;
        private final TextView serialNoView;

        public ExecutiveViewHolder(View view) {
            super(view);
            // findViewById returns null when the layout has no such id, and onBindViewHolder
            // checks each getter's result for null before use.
            this.serialNoView = view.findViewById(ViewIds.executive_serial_no_field);
            this.nameView = view.findViewById(ViewIds.executive_name_field);
            this.codeView = view.findViewById(ViewIds.executive_code_field);
        }

        public final TextView getCodeView() {
            return this.codeView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getSerialNoView() {
            return this.serialNoView;
        }
    }
}
