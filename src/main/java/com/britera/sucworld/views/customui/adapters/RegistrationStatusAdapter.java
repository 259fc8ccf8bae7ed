/*
 * Lists OrganizationInfo2 entries in a ListView, each row showing name, code, approximate student
 * count and registered count. getView inflates a row only when no old view is offered and caches
 * its four text views in a holder stored as the view's tag. On reuse it takes the holder back from
 * the tag, then sets all four texts for the current position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.OrganizationInfo2;

import java.util.List;

public class RegistrationStatusAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<OrganizationInfo2> items;

    public RegistrationStatusAdapter(Context context, List<OrganizationInfo2> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes whenever the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RegistrationStatusHolder registrationStatusHolder;
        View rowView;
        // A recycled view is assumed to have come from this method, since its tag is cast straight
        // to the holder type.
        if (view == null) {
            registrationStatusHolder = new RegistrationStatusHolder();
            rowView = this.inflater.inflate(R.layout.student_registrations_status_items, viewGroup, false);
            registrationStatusHolder.nameView = (TextView) rowView.findViewById(R.id.organization_name_field);
            registrationStatusHolder.codeView = (TextView) rowView.findViewById(R.id.organization_code_field);
            registrationStatusHolder.approximateCountView = (TextView) rowView.findViewById(R.id.approximate_count_field);
            registrationStatusHolder.registerCountView = (TextView) rowView.findViewById(R.id.register_count_field);
            rowView.setTag(registrationStatusHolder);
        } else {
            registrationStatusHolder = (RegistrationStatusHolder) view.getTag();
            rowView = view;
        }
        OrganizationInfo2 organizationInfo2 = this.items.get(i);
        registrationStatusHolder.nameView.setText(organizationInfo2.getOrganizationName());
        // Appending "" turns each value into a String, so a numeric count shows as digits rather
        // than being taken by setText as a string resource id.
        registrationStatusHolder.approximateCountView.setText(organizationInfo2.getApproximateStudentCount() + "");
        registrationStatusHolder.registerCountView.setText(organizationInfo2.getActualStudentCount() + "");
        registrationStatusHolder.codeView.setText(organizationInfo2.getOrganizationCode() + "");
        return rowView;
    }

    static class RegistrationStatusHolder {
        TextView nameView;
        TextView codeView;
        TextView approximateCountView;
        TextView registerCountView;
    }
}
