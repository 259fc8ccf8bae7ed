/*
 * Feeds a spinner or other AdapterView with IssueItem entries. Each row shows either the issue
 * type name or the issue name, depending on the mode. The mode and the item list are both mutable,
 * and getView reads them on every call, so a change takes effect the next time rows are drawn.
 * Items are held as Object and cast to IssueItem when a row is bound.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.IssueItem;

import java.util.List;

public class CustomSpinnerAdapter extends BaseAdapter
{
    private List<Object> items;
    private LayoutInflater inflater;
    /**
     * A value of 0 shows issue type names. Any other value, including the -1 default, shows issue
     * names.
     */
    private int mode = -1;

    static class ViewHolder
    {
        TextView titleText;
    }

    public CustomSpinnerAdapter(Context context, List<Object> items)
    {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setItems(List<Object> items)
    {
        // Replaces the list reference. getCount and getView read the new list from their next call
        // onward.
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        CustomSpinnerAdapter.ViewHolder viewHolder = null;

        if(view == null)
        {
            view = inflater.inflate(R.layout.custom_spinner_view, viewGroup, false);

            viewHolder = new CustomSpinnerAdapter.ViewHolder();
            viewHolder.titleText = (TextView) view.findViewById(R.id.title);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (CustomSpinnerAdapter.ViewHolder) view.getTag();
        }

        // Every element must be an IssueItem; any other type makes this cast throw
        // ClassCastException.
        IssueItem item = (IssueItem) items.get(position);
        String title = mode == 0 ? item.getIssueTypeName() : item.getIssueName();

        viewHolder.titleText.setText(title);

        return view;
    }
}
