/*
 * Shows executive names in a RecyclerView, one ranking row per ExecutiveLogin. onCreateViewHolder
 * inflates the performance ranking row, and the holder resolves the name view through ViewIds.
 * onBindViewHolder writes the executive's name into that view.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.ExecutiveLogin;

import java.util.List;

public final class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder>  {

    /**
     * The adapter keeps the caller's list reference for its lifetime. getItemCount and
     * onBindViewHolder read from that same list.
     */
    private final List<ExecutiveLogin> items;
    private final LayoutInflater       inflater;

    public RankingAdapter(Context context, List<ExecutiveLogin> dataList) {
        this.items = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    public final class RankingViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public RankingViewHolder(View itemView) {
            super(itemView);
            // Only the name view is kept in a field. It is null if the layout lacks the id, which
            // onBindViewHolder checks.
            this.nameView = itemView.findViewById(ViewIds.executive_name_field);
            TextView basicField = itemView.findViewById(ViewIds.basic_field);
            TextView ultimateField = itemView.findViewById(ViewIds.ultimate_field);
            TextView goalAchievedField = itemView.findViewById(ViewIds.goal_achieved_field);
            TextView rankField = itemView.findViewById(ViewIds.rank_field);
        }

        public final TextView getNameView() {
            return nameView;
        }
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself.
        View view = inflater.inflate(R.layout.fs_performance_ranking_list_items, parent, false);
        return new RankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RankingViewHolder holder, int position) {
        final ExecutiveLogin executiveDetails = items.get(position);
        final TextView nameView = holder.getNameView();
        // Skipping a null view lets a row layout without the name field bind without failing.
        if (nameView != null) {
            nameView.setText(executiveDetails.getExecutiveName());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
