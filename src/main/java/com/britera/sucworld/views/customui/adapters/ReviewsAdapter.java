/*
 * Lists Notice2 entries as reviews with sender, description, formatted post date and an optional
 * attached image. When the attachment string is non-empty, the image view is shown, loaded through
 * Picasso with a placeholder, and made clickable. A click reads the attachment string back from
 * the view tag and passes it to the LoadListener, if one is set. Rows without an attachment hide
 * the image, and holders cached in the row tag let recycled rows skip the lookups.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Notice2;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class ReviewsAdapter extends BaseAdapter {

    private List<Notice2> reviews;
    private LayoutInflater inflater;
    /**
     * Optional; while null, tapping an image does nothing.
     */
    private LoadListener listener;

    public ReviewsAdapter(Context context, List<Notice2> reviews) {

        this.reviews = reviews;
        inflater = LayoutInflater.from(context);
    }

    public void setCallback(LoadListener callback) {

        listener = callback;
    }

    @Override
    public int getCount() {

        return reviews.size();
    }

    @Override
    public Object getItem(int position) {

        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReviewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.sa_reviews_list_items_views, parent, false);

            holder = new ReviewHolder();
            holder.byName = convertView.findViewById(R.id.reviews_by_name_field);
            holder.description = convertView.findViewById(R.id.reviews_desc_field);
            holder.byDate = convertView.findViewById(R.id.reviews_by_date_field);
            holder.attachedImage = convertView.findViewById(R.id.attached_image_field);

            convertView.setTag(holder);

        } else {

            holder = (ReviewHolder) convertView.getTag();
        }

        Notice2 review = reviews.get(position);

        holder.byName.setText(review.getSender());
        holder.description.setText(review.getDescription());
        holder.byDate.setText(CommonUtils.formatTimestampDmyDash(review.getPostDate()));

        String attachment = review.getAttachment();
        // Null or empty attachments take the else branch and hide the image view.
        if (!TextUtils.isEmpty(attachment)) {

            holder.attachedImage.setVisibility(View.VISIBLE);
            // The handler reads this tag, so a click reports the attachment of the latest bind,
            // not of an earlier one.
            holder.attachedImage.setTag(attachment);

            // Picasso loads asynchronously, shows the placeholder until it finishes, and replaces
            // a pending load on the same recycled view.
            RequestCreator creator = Picasso.get().load(attachment);
            creator.placeholder(R.mipmap.ic_launcher);
            creator.into(holder.attachedImage);

            holder.attachedImage.setOnClickListener(v -> {

                String image = (String) v.getTag();

                if (listener != null) {

                    listener.onResult(image);
                }
            });

        } else {

            // A gone view takes no clicks, so a listener left from a previous bind cannot fire.
            holder.attachedImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ReviewHolder {

        TextView byName, description, byDate;
        ImageView attachedImage;
    }
}
