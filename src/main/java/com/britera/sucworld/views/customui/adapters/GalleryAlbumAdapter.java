/*
 * Lists gallery albums, each row a single text view showing the album name followed by its item
 * count in parentheses.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.GalleryItem;

import java.util.List;
import java.util.Locale;

public class GalleryAlbumAdapter extends RecyclerView.Adapter<GalleryAlbumAdapter.ViewHolderItem> {
    private List<GalleryItem> albums;
    private LayoutInflater inflater;

    /**
     * The inflater is built once from the context and reused for every row created.
     */
    public GalleryAlbumAdapter(Context context, List<GalleryItem> galleries) {
        this.albums = galleries;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        GalleryItem galleryItem = albums.get(position);
        // Formats with the default locale, so the count's digits follow the device settings. For
        // example, name "Sports" with count 12 gives "Sports(12)", with no space before the
        // bracket.
        String text = String.format(Locale.getDefault(), "%s(%d)", galleryItem.getGaName(),
                galleryItem.getCount());
        holder.mAlbumNameField.setText(text);
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.custom_text_view, parent, false);
        return new ViewHolderItem(rootView);
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.custom_text_view)
        TextView mAlbumNameField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
