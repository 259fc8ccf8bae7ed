/*
 * Lists documents and videos passed in by the launching screen and opens each tapped entry in a
 * PDF viewer or a video player. onCreate binds the views and setupRecycler prepares the layout and
 * tap handling around an empty list. The intent's DocumentsList then replaces that list, and
 * bindAdapter shows it or an empty-list dialog. A tap looks up the item by position and sends
 * VideoLesson entries to openItem, which picks the viewer by how the URL ends.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FranchiseDocumentsOrVideosListView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    @BindView(R.id.custom_recycler_view) RecyclerView mRecyclerView;
    /**
     * Starts empty in setupRecycler and is replaced by the intent's list in onCreate; the tap
     * listener reads this field when a click happens, so it sees the replacement.
     */
    private List<Object> items;

    private void openItem(VideoLesson lesson) {
      String videoOrDocumentUrl;
      // A null lesson or an empty URL does nothing and shows no message.
      if (lesson != null) {
        String documentUrl = lesson.getVideoUrl();
        if (!TextUtils.isEmpty(documentUrl)) {

          videoOrDocumentUrl = lesson.getVideoUrl();
          if (!TextUtils.isEmpty(videoOrDocumentUrl)) {

            // endsWith is case-sensitive: "a.pdf" opens the document viewer, while "a.PDF" or any
            // other ending goes to the video player.
            boolean isDocument = documentUrl.endsWith(".pdf");
            if (isDocument) {
              openDocument(videoOrDocumentUrl);
            } else {
              openVideo(videoOrDocumentUrl);
            }

          } else {
            showToast(getString(R.string.no_information_available));
          }
        }
      }
    }

    private void openDocument(String videoOrDocumentUrl) {
      Intent intent = new Intent(this, SaDemoDocumentsDetailsView.class);
      intent.putExtra("SelectedDocumentURL", videoOrDocumentUrl);
      startActivity(intent);
    }

    private void openVideo(String videoOrDocumentUrl) {
      Intent intent = new Intent(this, DemoVideoSelectedVideoPlayingView.class);
      intent.putExtra("SelectedVideoCode", videoOrDocumentUrl);
      startActivity(intent);
    }

    private void setupRecycler() {
        items = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Not a fixed size, since the number of rows comes from the intent and can differ from one
        // launch to the next.
        mRecyclerView.setHasFixedSize(false);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView,
            new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Entries that are not a VideoLesson ignore taps.
                    Object object = items.get(position);
                    if (object instanceof VideoLesson) {
                        VideoLesson lesson = (VideoLesson) object;
                        openItem(lesson);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    // do nothing
                }
            }));
    }

    private void bindAdapter() {

        // An empty list shows an OK dialog, and its button closes the screen.
        if (!items.isEmpty()) {
          CustomRecyclerAdapter recyclerAdapter = new CustomRecyclerAdapter(this, items);
          recyclerAdapter.enableHighlight();
          mRecyclerView.setAdapter(recyclerAdapter);
        } else {
          showAlert(getString(R.string.no_information_available));
        }
    }

    private void showAlert(String message) {
        if (! isFinishing()) DialogUtils.showOkDialog(this, message, this);
    }

    private void showToast(String message) {
        // Shows a plain alert that, unlike showAlert, leaves the screen open.
        if (! isFinishing()) DialogUtils.showAlert(this, message);
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object arg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        DebugLog.logInfo("Activity", "FranchiseDocumentsOrVideosListView");
        ButterKnife.bind(this);

        setupRecycler();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
          // The serialized list replaces the empty one from setupRecycler; without extras the
          // empty list stays, and bindAdapter shows the no-information dialog.
          items = (List<Object>) bundle.getSerializable("DocumentsList");
        }

        bindAdapter();
    }
}
