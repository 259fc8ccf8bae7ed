/*
 * Lists Reply entries as document rows, putting each entry's aid in the name field and its
 * description in the number field. The constructor's list is held by reference and used for the
 * count, the item lookup and the binding, and item ids equal positions.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Reply;

import java.util.List;

public class DocumentsAdapter extends BaseAdapter {

    private List<Reply> items;
    private LayoutInflater inflater;


    public DocumentsAdapter(Context context, List<Reply> items) {
        this.items = items;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused when offered, but both fields are looked up again on each call
        // because no holder is kept.
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.documents_list_items, parent, false);
        }else {
            view = convertView;
        }
        TextView nameView =  view.findViewById(R.id.document_name_field);
        TextView numberView = view.findViewById(R.id.document_no_field);

        // The position must be below getCount, which reports the size of this same list.
        Reply item = items.get(position);
        nameView.setText(item.getAid());
        numberView.setText(item.getDescription());
        return view;
    }

}
