/*
 * Binds VisitRequest records to rows showing the organisation, the authorised person and contact
 * number, the student count, the visit time and an optional organisation code. No holder is kept:
 * each getView call reuses the passed row if there is one, looks up its six text views again and
 * refills them from the item at that position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.VisitRequest;

import java.util.List;

public class ExecutiveStatusReportsAdapter extends BaseAdapter {
    private Context context;
    private List<VisitRequest> items;
    private LayoutInflater inflater;

    public ExecutiveStatusReportsAdapter(Context context, List<VisitRequest> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is only valid for the list as it stands.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.sm_executive_status_reports_details_items_view, parent, false);

        TextView organizationName = view.findViewById(R.id.organization_name_field);
        TextView authorizedPersonName = view.findViewById(R.id.authorized_person_name_field);
        TextView personContactNo = view.findViewById(R.id.authorized_person_contact_no_field);
        TextView studentCount = view.findViewById(R.id.student_count_field);
        TextView visitedDate = view.findViewById(R.id.visited_date_field);
        TextView organizationCode = view.findViewById(R.id.organization_code_field);

        VisitRequest item = items.get(position);

        organizationName.setText(item.getOrganizationName());
        authorizedPersonName.setText(item.getAuthorisedPersonName());
        personContactNo.setText(item.getAuthorisedPersonContactNo());
        // Concatenating with a string makes text of the count. If the count is an int, passing it
        // bare would pick the setText overload that treats the number as a string resource id.
        studentCount.setText(item.getStudentCount() + "");
        visitedDate.setText(item.getVisitTime());
        // Visibility is set in both branches because a recycled row may have hidden or shown the
        // code field for its previous item. A null or empty code hides the field and frees its
        // space.
        if (!TextUtils.isEmpty(item.getOrganizationCode())) {
            organizationCode.setVisibility(View.VISIBLE);
            organizationCode.setText(item.getOrganizationCode());
        } else
            organizationCode.setVisibility(View.GONE);
        return view;
    }
}
