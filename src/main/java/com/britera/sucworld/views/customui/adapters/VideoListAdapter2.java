/*
 * Lists videos with a circular thumbnail and a name per row. The list is typed as Object, yet
 * every entry is cast to VideoItem. The thumbnail address is built from the item's getVideoUrl
 * value and loaded by Picasso, through a CircleTransformation, into the view cached in the row's
 * holder.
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
import com.britera.sucworld.models.VideoItem;
import com.britera.sucworld.views.customui.CircleTransformation;

import java.util.List;

public class VideoListAdapter2 extends BaseAdapter {

    /**
     * Entries must be VideoItem; any other type fails the cast in getView with ClassCastException.
     */
    private List<Object> videos;
    private LayoutInflater inflater;

    public VideoListAdapter2(Context context, List<Object> videos) {

        this.videos = videos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return videos.size();
    }

    @Override
    public Object getItem(int position) {

        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.demo_videos_list_items, parent, false);

            holder = new VideoHolder();
            holder.thumbnail = convertView.findViewById(R.id.thumb_image_field);
            holder.videoName = convertView.findViewById(R.id.video_name_field);

            convertView.setTag(holder);

        } else {

            holder = (VideoHolder) convertView.getTag();
        }

        VideoItem video = (VideoItem) videos.get(position);

        // The getVideoUrl value becomes one path segment in the middle of this address.
        String url = "http://img.youtube.com/vi/" + video.getVideoUrl() + "/0.jpg";

        // Asynchronous; Picasso replaces a pending load on the same recycled ImageView, so fast
        // scrolling does not show a stale thumbnail.
        RequestCreator creator = Picasso.get().load(url);
        // A new transformation instance is applied to each request before the image reaches the
        // view.
        creator.transform(new CircleTransformation());
        creator.into(holder.thumbnail);

        holder.videoName.setText(video.getNameOfVideo());

        return convertView;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to this adapter.
     */
    public class VideoHolder {

        ImageView thumbnail;
        TextView videoName;
    }
}
