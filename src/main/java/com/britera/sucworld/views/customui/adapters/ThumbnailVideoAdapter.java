/*
 * Lists VideoEntry items with a circular thumbnail and the video name, loading each thumbnail
 * through Picasso into a cached ImageView. The value from getVideoUrl is placed as a YouTube video
 * id into a fixed image address, so it must hold the id alone and not a full link. Each inflated
 * row keeps its two views in a ViewHolder stored in its tag.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.britera.sucworld.R;
import com.britera.sucworld.models.VideoEntry;
import com.britera.sucworld.views.customui.CircleTransformation;

import java.util.List;

public  class ThumbnailVideoAdapter extends BaseAdapter {


    private List<VideoEntry> items;
    private LayoutInflater inflater;


    public ThumbnailVideoAdapter(Context context, List<VideoEntry> items) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.demo_videos_list_items, parent, false);
            holder = new ViewHolder();
            holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb_image_field);
            holder.titleView = (TextView) convertView.findViewById(R.id.video_name_field);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoEntry item = items.get(position);
        String url = "http://img.youtube.com/vi/" + item.getVideoUrl() + "/0.jpg";
        // Picasso cancels any pending request for an ImageView that receives a new one, so a row
        // recycled quickly ends up showing the image for its current item.
        RequestCreator requestCreator = Picasso.get()
                .load(url);
        // The transformation is attached before into is called, so the image is cropped to a
        // circle before it is shown.
        requestCreator.transform(new CircleTransformation());
        requestCreator.into(holder.thumbView);
        holder.titleView.setText(item.getNameOfVideo());
        return convertView;
    }


    public class ViewHolder {
        ImageView thumbView;
        TextView titleView;
    }
}
