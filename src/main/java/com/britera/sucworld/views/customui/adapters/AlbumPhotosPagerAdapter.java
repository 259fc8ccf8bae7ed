/*
 * Supplies the pages of a ViewPager that shows album photos. Each page is inflated from one of two
 * layouts, chosen by the layout mode, and Picasso loads a GalleryItem's URL into the page's image.
 * instantiateItem returns the inflated view itself as the page key, isViewFromObject matches pages
 * by identity, and destroyItem removes that same view from the container.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.britera.sucworld.R;
import com.britera.sucworld.models.GalleryItem;

import java.util.ArrayList;

public class AlbumPhotosPagerAdapter extends PagerAdapter
{
    private LayoutInflater inflater;
    /**
     * Mode 0 selects the display layout. Any other value selects the list layout, including the -1
     * default, which the constructor always overwrites.
     */
    private int layoutMode = -1;

    private ArrayList<Object> photos;

    public AlbumPhotosPagerAdapter(Context context, ArrayList<Object> photos, int layoutMode)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.photos = photos;
        this.layoutMode = layoutMode;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The object is the view that instantiateItem returned, so this cast requires the root of
        // both item layouts to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount()
    {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = layoutMode == 0 ?
                inflater.inflate(R.layout.album_photos_details_display_items, container, false)
                    : inflater.inflate(R.layout.album_photos_details_list_items, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);

        Object object = photos.get(position);

        // Only GalleryItem entries start an image request and are attached to the container. Other
        // entries return the inflated view without adding it.
        if(object instanceof GalleryItem)
        {
            GalleryItem galleryItem = (GalleryItem) object;
            RequestCreator cre = Picasso.get().load(galleryItem.getUrl());

            // The launcher icon shows while the image loads and stays in place if the load fails.
            cre.placeholder(R.mipmap.ic_launcher);
            cre.error(R.mipmap.ic_launcher);
            cre.into(imageView);

            container.addView(view);
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Identity comparison works because instantiateItem uses the page view itself as its key.
        return view == object;
    }
}
