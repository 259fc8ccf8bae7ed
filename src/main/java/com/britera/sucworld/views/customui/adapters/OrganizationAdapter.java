/*
 * Lists Organization entries as rows of name and code, reusing recycled rows through an
 * OrganizationViewHolder stored in the row tag. Both texts are rewritten on every bind, and there
 * is no click handling.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Organization;

import java.util.List;

public class OrganizationAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference; getCount reads its size with no null guard.
     */
    private List<Organization> items;

    private LayoutInflater inflater;

    public OrganizationAdapter(Context context, List<Organization> organizationList) {
        items = organizationList;
        inflater = LayoutInflater.from(context);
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
        return position;
    }

    /**
     * The holder is created and tagged only on inflation; a recycled row reuses it, so only the
     * two setText calls run per bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrganizationViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new OrganizationViewHolder();
            convertView = inflater.inflate(R.layout.cc_welcome_calls_list_items_view, parent, false);
            viewHolder.organizationNameView = convertView.findViewById(R.id.organization_name_field);
            viewHolder.organizationCodeView = convertView.findViewById(R.id.organization_code_field);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrganizationViewHolder) convertView.getTag();
        }

        Organization organization = items.get(position);
        viewHolder.organizationNameView.setText(organization.getName());
        viewHolder.organizationCodeView.setText(organization.getCode());
        return convertView;
    }

    /**
     * Holds the name and code TextViews so findViewById runs once per row.
     */
    static class OrganizationViewHolder {
        TextView organizationNameView;
        TextView organizationCodeView;
    }

}
