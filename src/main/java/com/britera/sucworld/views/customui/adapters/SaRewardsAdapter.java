/*
 * Lists scratch cards in a RecyclerView without any click handling. Each row shows either a cover
 * image or a layout holding the earned amount, chosen by the card's active flag. The layout
 * inflater is created once from the constructor's context. Rows read the caller's list directly at
 * bind time.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ScratchCard;

import java.util.List;

public class SaRewardsAdapter extends RecyclerView.Adapter<SaRewardsAdapter.ViewHolderItem> {
    /**
     * This is the caller's list by reference; the adapter never copies or changes it.
     */
    private List<ScratchCard> items;
    private LayoutInflater inflater;

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.smart_cash_earned_field)
        TextView mSmartCashEarnedField;
        @BindView(R.id.scratch_view_field)
        ImageView mScratchImageField;
        @BindView(R.id.scratch_layout_field)
        LinearLayout mScratchLayoutField;

        public ViewHolderItem(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public SaRewardsAdapter(Context context, List<ScratchCard> data) {
        items = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each row itself.
        View v = inflater.inflate(R.layout.rewards_list_items, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        ScratchCard item = items.get(position);
        // Unscratched cards show the cover image, scratched ones the earned amount
        if (item.getActive() == 0) {
            // Only an active value of exactly 0 shows the cover. Any other value, such as 1 or 2,
            // takes the branch below.
            holder.mScratchImageField.setVisibility(View.VISIBLE);
            holder.mScratchLayoutField.setVisibility(View.GONE);
        } else {
            holder.mScratchImageField.setVisibility(View.GONE);
            holder.mScratchLayoutField.setVisibility(View.VISIBLE);
            // The amount text is set only in this branch. A reused holder whose layout is hidden
            // may keep an earlier row's amount, which is not visible.
            holder.mSmartCashEarnedField.setText(String.valueOf(item.getScratchAmount()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
