package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.OrganizationInfo;

import java.util.List;

/****************************************************************************
 ******************************** TextItemAdapter3 ****************************
 ***************************************************************************
 * Description
 * This is Adapter Class which is extends to BaseAdapter class. This class is mainly used to display the
 * list of organizationCodes. It will return the view for a specific position.It will create the
 * Views and returns it.
 ***************************************************************************/
public class TextItemAdapter3 extends BaseAdapter {
    private List<OrganizationInfo> items;
    private LayoutInflater inflater;

    public TextItemAdapter3(Context context, List<OrganizationInfo> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position, not anything taken from OrganizationInfo.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // The convertView parameter is reassigned to the new row so that one variable is
            // returned in both cases.
            convertView = inflater.inflate(R.layout.custom_text_view, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.custom_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String title = items.get(position).getOrganizationCode();

        // Concatenation turns the code into text, and a null code shows as "null".
        holder.textView.setText(""+title);
        return (convertView);
    }

    static class ViewHolder {
        TextView textView;
    }
}
