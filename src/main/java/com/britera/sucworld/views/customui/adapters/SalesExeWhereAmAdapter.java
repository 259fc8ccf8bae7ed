/*
 * Shows a list of TripRecord entries as ranked rows in a RecyclerView. onCreateViewHolder inflates
 * the row layout and wraps it in a DataObjectHolder, whose five text views are bound by id in its
 * constructor. onBindViewHolder then fills those views from the record at the given position. The
 * constructor keeps the caller's list by reference, and getItemCount reads its current size on
 * each call.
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
import com.britera.sucworld.models.TripRecord;

import java.util.List;

/**
 * <h>SalesExeWhereAmAdapter</h>
 * <p>Adapter to show a ranked list of executives with their organization and student counts</p>
 */

public class SalesExeWhereAmAdapter extends RecyclerView.Adapter<SalesExeWhereAmAdapter.DataObjectHolder> {

    private List<TripRecord> executives;
    /**
     * Localized label read once from the context in the constructor, then prefixed to the income
     * line of every row.
     */
    private String scopeOfIncomeText;

    public SalesExeWhereAmAdapter(Context context, List<TripRecord> executives) {
        this.executives = executives;
        scopeOfIncomeText = context.getString(R.string.scope_of_income);
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.executive_name_field)
        TextView mNameField;
        @BindView(R.id.organizations_count_field)
        TextView mOrganizationsRegisteredField;
        @BindView(R.id.students_registered_count_field)
        TextView mStudentsCountField;
        @BindView(R.id.scope_of_income_field)
        TextView mScopeOfIncomeField;
        @BindView(R.id.rank_field)
        TextView mRankField;

        /**
         * Binding happens here, once per holder, so the fields are set before any onBindViewHolder
         * call uses them.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sales_exe_where_am_view_list_items, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final TripRecord singleExecutive = executives.get(position);
        holder.mNameField.setText(singleExecutive.getName());
        // The organizations field shows getP1, turned into text with String.valueOf before
        // setText.
        holder.mOrganizationsRegisteredField.setText(String.valueOf(singleExecutive.getP1()));
        holder.mStudentsCountField.setText(String.valueOf(singleExecutive.getStudentCount()));

        // Income scope is ten per registered student. A record with 7 students gives 70, shown as
        // the label followed by " : 70".
        int incomeScope = singleExecutive.getStudentCount() * 10;
        holder.mScopeOfIncomeField.setText(String.valueOf(scopeOfIncomeText + " : " + incomeScope));
        // The rank comes from the row position, not from the record: position 0 shows "1" and
        // position 4 shows "5". The order of the list passed in therefore decides the ranking.
        holder.mRankField.setText(String.valueOf(position + 1));
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return executives.size();
    }

}
