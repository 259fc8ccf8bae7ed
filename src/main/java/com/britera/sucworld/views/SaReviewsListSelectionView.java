/*
 * Lists the remarks posted for one student and lets a long press delete one. onCreate reads the
 * student code and sets up the views and the shared loading dialog. fetchReviews then requests the
 * list once, and populateList either attaches a ReviewsAdapter or shows the empty-state text. A
 * long press goes through confirmDelete, deleteReview and showDeletedDialog, and the review leaves
 * reviewsList only after the success dialog is acknowledged. String results sent to onResult, as
 * from the adapter that has this activity as its callback, open an image preview.
 */
package com.britera.sucworld.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Notice2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ReviewsAdapter;
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class SaReviewsListSelectionView extends AppCompatActivity implements LoadListener {

    private TextView noReviewsView;
    private ListView studentsListView;
    private String studentUniqueCode;
    private ApiEndpoints appConfig;
    private ReviewsAdapter reviewsAdapter;
    /**
     * The same list object is handed to ReviewsAdapter, and long-press positions index straight
     * into it. Removing from it and then calling notifyDataSetChanged is what updates the screen.
     */
    private List<Notice2> reviewsList;
    /**
     * Created in initViews and reused for both the fetch and the delete request, so initViews must
     * run before either one.
     */
    private Dialog progressDialog = null;

    private void confirmDelete(final Notice2 review) {
        if (!isFinishing()) {
            // The yes/no dialog reports through onResult; only the string ok, ignoring case, goes
            // on to delete the review.
            DialogUtils.showYesNoDialog(this, getString(R.string.review_delete_alert), new LoadListener() {
                @Override
                public void onOkClicked() {

                }

                @Override
                public void onResult(Object result) {
                    if (result instanceof String) {
                        if (((String) result).equalsIgnoreCase("ok")) {
                            deleteReview(review);
                        }
                    }
                }
            });
        }
    }

    private void deleteReview(final Notice2 review) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            // Example: a serial number of 25 gives editTopicPostedUrl followed by 25;1801;Student.
            // It is sent as a GET with no body.
            final String deleteReviewsUrl = appConfig.editTopicPostedUrl + review.getSerialNumber() + ";1801;Student";
            DebugLog.logInfo("delete selected review url ", deleteReviewsUrl);
            final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, deleteReviewsUrl, null,
                    response -> {
                        progressDialog.dismiss();
                        try {
                            DebugLog.logInfo("delete selected review response ", response.toString());
                            // optString yields an empty string when the key is missing, so the
                            // response is passed on to parseStatusResponse instead of throwing
                            // here.
                            final String jsonString = response.optString("EditTopicPostedResult");

                            final NamedValue statusValue = CommonUtils.parseStatusResponse(SaReviewsListSelectionView.this, jsonString);
                            final String message = (String) statusValue.getValue();
                            // On success the row stays in the list until the success dialog is
                            // acknowledged. Otherwise the status value is shown as the message.
                            if (statusValue.getKey().equalsIgnoreCase("success")) {
                                showDeletedDialog(review);
                                return;
                            }

                            showMessage(message);
                        } catch (Exception e) {
                            DebugLog.logInfo("delete selected review response exception", e.getMessage());
                            showMessage(e.getMessage());
                        }

                    }, volleyError -> {
                final String errorMsg = ErrorMessages.getErrorMessage(volleyError, SaReviewsListSelectionView.this);
                DebugLog.logInfo("delete selected review response error ", errorMsg);
                progressDialog.dismiss();
                showMessage(errorMsg);
            });

            SucApplicationController.getInstance().addToRequestQueue(request);
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void fetchReviews() {
        progressDialog.show();
        // Example: a student code S100 gives topicPostedUrl followed by S100;1801;Student.
        final String reviewsUrl = appConfig.topicPostedUrl + studentUniqueCode + ";1801;Student";
        DebugLog.logInfo("get reviews list url ", reviewsUrl);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, reviewsUrl, null,
                response -> {
                    progressDialog.dismiss();
                    try {
                        DebugLog.logInfo("get reviews list ", response.toString());
                        // The result is a JSON array carried as a string. It is parsed into a
                        // JSONArray, then handed to Gson as text. An empty string or an empty
                        // array adds nothing, and the empty state follows.
                        final String jsonString = response.getString("GetTopicPostedResult");
                        if (!TextUtils.isEmpty(jsonString)) {
                            final JSONArray jArray = new JSONArray(jsonString);
                            if (jArray.length() > 0) {
                                final Notice2[] reviews = new Gson().fromJson(jArray.toString(),
                                        Notice2[].class);
                                if (reviews != null && reviews.length > 0) {
                                    // Appends without clearing; only this one request, made from
                                    // onCreate, fills the list.
                                    Collections.addAll(reviewsList, reviews);
                                }
                            }
                        }

                        populateList();
                    } catch (Exception e) {
                        // Reached when the result key is missing or the JSON or Gson parse fails;
                        // populateList does not run, so neither the list nor the empty state is
                        // shown.
                        showMessage(e.getMessage());
                    }

                }, volleyError -> {
            final String errorMsg = ErrorMessages.getErrorMessage(volleyError, SaReviewsListSelectionView.this);
            progressDialog.dismiss();
            showMessage(errorMsg);
        });

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initViews() {
        studentsListView = (ListView) findViewById(R.id.students_list_view);
        noReviewsView = (TextView) findViewById(R.id.no_remarks_found_field);
        noReviewsView.setText(getString(R.string.no_reviews_found));
        reviewsList = new ArrayList<>();
        appConfig = ApiEndpoints.getInstance(this);
        // Returning true consumes the long press, so no click event follows it.
        studentsListView.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmDelete(reviewsList.get(position));
            return true;
        });

        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
    }

    private void showEmptyState() {
        noReviewsView.setVisibility(View.VISIBLE);
    }

    private void populateList() {
        // The adapter is created only for a non-empty list. A deletion can start only from a shown
        // row, so reviewsAdapter is always set by the time showDeletedDialog uses it.
        if (!reviewsList.isEmpty()) {
            reviewsAdapter = new ReviewsAdapter(this, reviewsList);
            reviewsAdapter.setCallback(this);
            studentsListView.setAdapter(reviewsAdapter);
        } else {
            showEmptyState();
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    @Override
    public void onOkClicked() {

    }

    private void showImagePreview(String imagePath) {
        DialogFragment f = ImageViewerDialog.FACTORY.newInstance(imagePath);
        if (!SaReviewsListSelectionView.this.isFinishing()) {
            f.show(getSupportFragmentManager(), "Image Preview");
        }
    }

    @Override
    public void onResult(Object result) {
        if (result instanceof String) {
            showImagePreview((String) result);
        }
    }

    private void showDeletedDialog(final Notice2 review) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, getString(R.string.review_deleted_successfully), new LoadListener() {
                @Override
                public void onOkClicked() {
                    // The review was taken from reviewsList by position, so this same object is
                    // found and removed.
                    reviewsList.remove(review);
                    reviewsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResult(Object result) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_students_list_screen_view);
        DebugLog.logInfo("Activity", "SaReviewsListSelectionView");
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            studentUniqueCode = bundle.getString("StudentUniqueCode");
        }

        initViews();
        // Without a network the message is shown and the list stays empty; fetchReviews is called
        // from nowhere else.
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchReviews();
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

}
