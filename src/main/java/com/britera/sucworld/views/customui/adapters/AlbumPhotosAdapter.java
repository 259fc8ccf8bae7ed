/*
 * Feeds album thumbnails into a RecyclerView from a mixed list of GalleryItem entries and Bitmap
 * objects. onBindViewHolder loads gallery items through Glide, from the remote URL once the image
 * is uploaded and from the local photo URI otherwise, and sets bitmaps directly. It also tags each
 * image view with its position, so the click handlers can report that position to the LoadListener
 * given through setListener.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.GalleryItem;

import com.bumptech.glide.Glide;

import java.util.List;

public class AlbumPhotosAdapter extends RecyclerView.Adapter<AlbumPhotosAdapter.ViewHolderItem> {
    /**
     * Entries other than GalleryItem and Bitmap are not loaded, so their row keeps whatever image
     * the recycled holder showed last.
     */
    private List<Object> items;
    private LayoutInflater inflater;
    private Context context;
    private LoadListener listener;
    private String albumType;

    public AlbumPhotosAdapter(Context context,String albumType, List<Object> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.albumType = albumType;
        this.items = items;
    }

    public void setListener(LoadListener listener) {this.listener = listener;}

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, final int position) {
        Object object = items.get(position);
        if (object instanceof GalleryItem) {
            GalleryItem galleryItem = ((GalleryItem) object);
            // An uploaded item with an empty URL falls back to the local URI, the same source used
            // before upload.
            if (galleryItem.getImageUploaded()) {
                String imageUrl = galleryItem.getUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    Glide.with(context).load(imageUrl)
                            .into(holder.mImageField);
                } else {
                    Glide.with(context).load(galleryItem.getImagePhotoUri())
                            .into(holder.mImageField);
                }
            } else {
                Glide.with(context).load(galleryItem.getImagePhotoUri())
                        .into(holder.mImageField);
            }
        } else if (object instanceof Bitmap) {
            Bitmap bitmap = ((Bitmap)object);
            // Cancels any Glide request still pending on this recycled view; if it completed, it
            // would replace the bitmap set next.
            Glide.with(context).clear(holder.mImageField);
            holder.mImageField.setImageBitmap(bitmap);
        }
        // The position is stored under the view id as the tag key and read back at click time, so
        // the listener gets the position from the latest bind.
        holder.mImageField.setTag(R.id.album_photo_field, position);
        holder.mImageField.setOnClickListener(view -> {
            int pos = (int) view.getTag(R.id.album_photo_field);
            if (listener != null)
                listener.onResult(pos);
        });
        holder.mImageField.setOnLongClickListener(view -> {
            // A long press passes the item itself to the listener only when albumType is "3",
            // ignoring case, and the item is a GalleryItem.
            if(!TextUtils.isEmpty(albumType)&&albumType.equalsIgnoreCase("3"))
            {int pos = (int) view.getTag(R.id.album_photo_field);
                Object obj = items.get(pos);
                if(obj instanceof GalleryItem)
                {
                    if (listener != null)
                        listener.onResult(obj);
                }
            }
            // Returning false leaves the long press unconsumed, so on release the click listener
            // can still fire and report the position as well.
            return false;
        });
    }

    @Override
    public AlbumPhotosAdapter.ViewHolderItem onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.album_photos_list_items, viewGroup, false);
        return new ViewHolderItem(view);
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.album_photo_field)
        ImageView mImageField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
