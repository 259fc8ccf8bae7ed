/*
 * Shows video preview images in a RecyclerView. Each item's string form is placed into the YouTube
 * thumbnail image URL, and Glide loads that image into the row's ImageView with the launcher icon
 * as placeholder. The constructor's context is kept for the Glide requests. A null item list gives
 * zero rows.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.britera.sucworld.GlideApp;
import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;

import com.bumptech.glide.RequestBuilder;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

//adapter for thumbnail(s) youtube video(s)
public final class YoutubeThumbnailAdapter extends RecyclerView.Adapter<com.britera.sucworld.views.customui.adapters.YoutubeThumbnailAdapter.ViewHolder>
{
    public final class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The row's preview image. It is null if the layout lacks the id, which onBindViewHolder
         * rejects.
         */
        private final ImageView previewImage;

        public ViewHolder(View view)
        {
            super(view);

            this.previewImage = view.findViewById(ViewIds.preview_image_field);
        }

        public final ImageView getPreviewImage() {
            return this.previewImage;
        }
    }

    private final Context context;
    private final List<?> items;
    private final LayoutInflater inflater;
    
    public YoutubeThumbnailAdapter(Context context, List<?> items)
    {
        super();

        Intrinsics.checkNotNullParameter(context, "context");

        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        List<?> items = this.items;

        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(com.britera.sucworld.views.customui.adapters.YoutubeThumbnailAdapter.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        // This throws if items is null. With a null list getItemCount returns 0, so binding is not
        // reached in that case.
        Intrinsics.checkNotNull(items);

        // Concatenation calls the element's toString, so a String element is inserted unchanged
        // into the thumbnail URL.
        String url = "http://img.youtube.com/vi/"+items.get(position)+"/0.jpg";

        // The placeholder shows until the load finishes. No error image is set, so on failure the
        // result is left to Glide.
        RequestBuilder requestBuilder = GlideApp.with(context).load(url).placeholder(R.mipmap.ic_launcher);

        ImageView previewImage = holder.getPreviewImage();

        // This throws when the layout lacks the preview view, instead of handing Glide a null
        // target.
        Intrinsics.checkNotNull(previewImage);

        requestBuilder.into(previewImage);
    }

    @Override
    public com.britera.sucworld.views.customui.adapters.YoutubeThumbnailAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType)
    {
        Intrinsics.checkNotNullParameter(parent, "p0");

        // With attachToRoot set to false, the RecyclerView attaches the row after the holder is
        // returned.
        View view = this.inflater.inflate(R.layout.learning_videos_list_items, parent, false);

        return new com.britera.sucworld.views.customui.adapters.YoutubeThumbnailAdapter.ViewHolder(view);
    }
}
