/*
 * Lists VideoItem entries. Each row fills either the language or the video name and hides the
 * other. The flag set by setLanguageFirst decides which one is filled. Rows are reused through a
 * holder kept in the view tag, and each bind sets the text and hides the unused field.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.VideoItem;

import java.util.List;

public class DemoYouTubeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<VideoItem> videos;
    /**
     * Starts false; setLanguageFirst can only set it true, and rows already bound keep their old
     * content until they are rebound.
     */
    private boolean languageFirst = false;

    public DemoYouTubeAdapter(Context context, List<VideoItem> videos) {

        inflater = LayoutInflater.from(context);
        this.videos = videos;
    }

    public void setLanguageFirst() {

        languageFirst = true;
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

        DemoYouTubeHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.demo_you_tube_items_view, parent, false);

            holder = new DemoYouTubeHolder();
            holder.language = convertView.findViewById(R.id.language_view);
            holder.videoName = convertView.findViewById(R.id.video_name_view);

            convertView.setTag(holder);

        } else {

            holder = (DemoYouTubeHolder) convertView.getTag();
        }

        VideoItem video = videos.get(position);

        // only one of the two fields is shown, the other is hidden
        TextView toGone;

        if (languageFirst) {

            holder.language.setText(video.getLanguage());
            // Set visible explicitly in case this recycled row was hidden by an earlier bind.
            holder.language.setVisibility(View.VISIBLE);
            toGone = holder.videoName;

        } else {

            holder.videoName.setText(video.getNameOfVideo());
            toGone = holder.language;
        }

        // Runs for both branches, so after any bind at least one of the two fields is gone.
        toGone.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Holder stored in the row tag so reused rows skip the two lookups.
     */
    static class DemoYouTubeHolder {

        TextView language, videoName;
    }
}
