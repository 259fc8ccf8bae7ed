/*
 * Builds one row per Notice for a list view, reusing inflated rows through a ViewHolder kept in
 * the row's tag. The title comes from either the subject name or the status, depending on the mode
 * passed to the constructor, and is hidden entirely when the filter equals "3". The description,
 * date and attachment views are each hidden when their value is empty. Taps go through the
 * LoadListener: the attachment image sends its URL string, and the arrow sends a NamedValue keyed
 * "details" that holds the Notice. setFilter must be called before the list first draws, since
 * getView reads the filter without a null check.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.Notice;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

/****************************************************************************
 ************************** HomeWorkListAdapter ***************************
 ***************************************************************************
 * Description
 * This is Adapter Class which is extends to BaseAdapter class. This class is mainly used to display the
 * homework List Items. It will return the view for a specific position in the homework List.
 * It will create the Views and returns it.
 ***************************************************************************/
public class HomeWorkListAdapter extends BaseAdapter {
    private List<Notice> items;
    private LayoutInflater inflater;
    /**
     * Compared case-insensitively with "3"; that value hides the title line on every row.
     */
    private String filter;
    /**
     * -1 selects the subject name as the row title; any other value selects the status.
     */
    private int titleMode;
    /**
     * May be null; both click handlers check it before reporting.
     */
    private LoadListener listener;

    public HomeWorkListAdapter(Context context, List<Notice> items, int tm, LoadListener listener) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        titleMode = tm;
        this.listener = listener;
    }

    public void setFilter(String s) {
        filter = s;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View returnView;

        if (convertView == null) {
            holder = new ViewHolder();
            returnView = inflater.inflate(R.layout.home_work_list_items, parent, false);
            holder.subjectName = (TextView) returnView.findViewById(R.id.subject_name_field);
            holder.subjectDesc = (TextView) returnView.findViewById(R.id.subject_desc_field);
            holder.dateText = (TextView) returnView.findViewById(R.id.date_field);
            holder.attachedImage = (ImageView) returnView.findViewById(R.id.attached_image_field);
            holder.arrowLayout = (LinearLayout) returnView.findViewById(R.id.right_arrow_layout_field);
            returnView.setTag(holder);
        } else {
            returnView = convertView;
            holder = (ViewHolder) returnView.getTag();
        }

        Notice n = (Notice) items.get(position);
        String title;

        // Every branch sets the title view's visibility, so a recycled row that hid its title does
        // not keep it hidden for a row that has one.
        if (!filter.equalsIgnoreCase("3")) {
            if (titleMode == -1) {
                title = n.getSubjectName();
            } else {
                title = n.getStatus();
            }

            if (!TextUtils.isEmpty(title)) {
                holder.subjectName.setVisibility(View.VISIBLE);
                holder.subjectName.setText(title);
            } else {
                holder.subjectName.setVisibility(View.GONE);
            }
        } else {
            holder.subjectName.setVisibility(View.GONE);
        }

        String desc = n.getDescription();

        if (!TextUtils.isEmpty(desc)) {
            holder.subjectDesc.setVisibility(View.VISIBLE);
            holder.subjectDesc.setText(desc);
        } else {
            holder.subjectDesc.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(n.getPublishDate())) {
            holder.dateText.setVisibility(View.VISIBLE);
            // The publish date is a string handed to CommonUtils.formatMillisStringDmy for
            // display.
            holder.dateText.setText(CommonUtils.formatMillisStringDmy(n.getPublishDate()));
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        // title is reused here to hold the attachment URL.
        title = n.getAttachment();

        if (!TextUtils.isEmpty(title)) {
            holder.attachedImage.setVisibility(View.VISIBLE);
            RequestCreator creator = Picasso.get().load(title);
            creator.placeholder(R.mipmap.ic_launcher);
            creator.into(holder.attachedImage);
            // The URL is stored on the view itself, so the click handler reads the value of the
            // row currently bound rather than one captured when the row was first shown.
            holder.attachedImage.setTag(title);
            holder.attachedImage.setOnClickListener(v -> {
                String content = (String) v.getTag();
                if (listener != null) {
                    listener.onResult(content);
                }
            });
        } else {
            holder.attachedImage.setVisibility(View.GONE);
        }

        // Keeping the position in the tag lets the handler look up this row's Notice at click
        // time, because a recycled row's arrow is rebound to a new position on each getView.
        holder.arrowLayout.setTag(position);

        holder.arrowLayout.setOnClickListener(v -> {
            int pos = (int) v.getTag();
            Notice ni = items.get(pos);
            NamedValue nv = new NamedValue();
            nv.setKey("details");
            nv.setValue(ni);

            if (listener != null) {
                listener.onResult(nv);
            }
        });

        return (returnView);
    }

    public class ViewHolder {
        TextView subjectName;
        TextView subjectDesc;
        TextView dateText;
        ImageView attachedImage;
        LinearLayout arrowLayout;
    }
}
