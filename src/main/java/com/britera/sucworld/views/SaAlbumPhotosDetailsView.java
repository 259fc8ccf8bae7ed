/*
 * Shows album photos full-size in a swipeable pager, with a row of tappable thumbnails beneath it.
 * onCreate binds the views and reads the start index and the photo list from the intent extras. It
 * fills the pager and the thumbnail strip only when that list has entries. Each thumbnail's tag
 * holds its list index, so tapping a thumbnail moves the pager to the matching page.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.GalleryItem;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.PagerLinearLayout;
import com.britera.sucworld.views.customui.adapters.AlbumPhotosPagerAdapter;

import java.util.ArrayList;

public class SaAlbumPhotosDetailsView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.photo_display_view_pager_field) ViewPager mPhotoDisplayViewPagerField;
    @BindView(R.id.photos_list_layout_field) PagerLinearLayout photoListLayoutField;

    private int selectedPos;
    private ArrayList<Object> photoList;

    private void initServerConfig(){
        ApiEndpoints.getInstance(this);
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object model) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_album_photos_details_view);
        DebugLog.logInfo("Activity", "SaAlbumPhotosDetailsView");
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // Without extras, selectedPos stays 0 and photoList stays null, so the screen shows no
        // pager content and no thumbnails.
        if(extras != null) {
            selectedPos = extras.getInt("SelectedPos");
            // Entries that are not GalleryItem, including nulls, get no thumbnail in the loop
            // below but still count as pager positions.
            photoList = (ArrayList<Object>) extras.getSerializable("AlbumPhotosList");
        }

        initServerConfig();

        if(photoList != null && !photoList.isEmpty()){
            AlbumPhotosPagerAdapter pagerAdapter = new AlbumPhotosPagerAdapter(this,
                    photoList,0);
            mPhotoDisplayViewPagerField.setAdapter(pagerAdapter);
            mPhotoDisplayViewPagerField.setCurrentItem(selectedPos);

            // Thumbnails are square and fill the pager's bottom margin minus the strip's vertical padding
            int marginInPixels = photoListLayoutField.getPaddingTop();
            // With a bottom margin of 120 px and a top padding of 10 px, each thumbnail is 100 x
            // 100 px.
            int addCartButtonHeightWidth = ((RelativeLayout.LayoutParams)mPhotoDisplayViewPagerField
                    .getLayoutParams()).bottomMargin - (marginInPixels * 2);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(addCartButtonHeightWidth,
                    addCartButtonHeightWidth);
            // One params object is shared by every thumbnail. Its margins are 5 px on three sides,
            // with the strip's top padding on the right.
            params.setMargins(5,5,marginInPixels,5);

            for (int i = 0; i < photoList.size(); i++){
                Object obj = photoList.get(i);
                if(obj instanceof GalleryItem){
                    GalleryItem item = (GalleryItem)obj;
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(params);
                    // The tag is the list index i, not a count of thumbnails, so skipped entries
                    // do not shift later taps onto the wrong page.
                    imageView.setTag(i);
                    imageView.setOnClickListener(v -> {
                        int position = (int)v.getTag();
                        mPhotoDisplayViewPagerField.setCurrentItem(position);
                    });
                    // Picasso shows the launcher icon until the image at the item's URL has
                    // loaded.
                    RequestCreator requestCreator = Picasso.get().load(item.getUrl());
                    requestCreator.placeholder(R.mipmap.ic_launcher);
                    requestCreator.into(imageView);

                    photoListLayoutField.addView(imageView);
                }
            }
        }
    }
}
