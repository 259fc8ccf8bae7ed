/*
 * Shows the distinct pdfType values of user-manual lessons fetched from the server, then opens
 * what the user picks. onCreate reads the DemoType extra and builds a request whose FileType
 * depends on it, and requestDocumentsList posts that request. The response fills documents, and
 * populateAdapter turns it into a sorted list of unique pdfType strings. A tap filters documents
 * by that string in openDocumentsForName: in document mode (0) the matches go to
 * SaDemoDocumentsNamesView, otherwise one match plays directly and several open a selection dialog
 * whose choice returns through onResult. Error dialogs use this activity as listener, so their OK
 * closes it via onOkClicked.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.CustomTextAdapter;
import com.britera.sucworld.views.customui.dialogs.LanguageSelectionDialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaDemoDocumentsView extends Activity implements LoadListener {

    private ListView listView;
    /**
     * Holds the VideoLesson objects appended from the response. populateAdapter derives the
     * visible pdfType list from it, and openDocumentsForName searches it again on each tap.
     */
    private ArrayList<Object> documents;
    private CustomTextAdapter adapter;
    /**
     * 0 selects documents mode; any other value, including the 1 sent for videos, selects video
     * mode. It stays 0 when the intent carries no extras.
     */
    private int demoType;
    private ApiEndpoints appSettings;

    private void openDocumentsForName(String pdfType) {
        ArrayList<Object> list = new ArrayList<>();
        Collection filteredList;
        // Both branches filter documents through AppUtils with pdfType and 0: API N and up uses a
        // Guava filtered view, older versions use filterByString. The matches are copied into
        // list, so later changes to documents do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filteredList = Collections2.filter(documents, AppUtils.createStringFilter(pdfType, 0));
            if (!filteredList.isEmpty()) {
                list.addAll(filteredList);
            }
        } else {
            filteredList = AppUtils.filterByString(documents, pdfType, 0);
            if (!filteredList.isEmpty()) {
                list.addAll(filteredList);
            }
        }

        // No match leaves the screen as it is, with no message.
        if (!list.isEmpty()) {
            // Document mode hands every match to the names screen, even a single one. The list
            // travels as a Serializable extra.
            if (demoType == 0) {
                Intent intent = new Intent(this, SaDemoDocumentsNamesView.class);
                intent.putExtra("DocumentNamesList", list);
                startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                return;
            }

            // Video mode plays a single match at once. A tap on a pdfType shared by three lessons
            // opens the dialog with all three instead.
            if (list.size() == 1) {
                openVideoLesson((VideoLesson) list.get(0));
                return;
            }

            showSelectionDialog(list);
        }
    }

    /**
     * Shows the loading dialog and queues a POST of requestObject to videoUrl. Both callbacks
     * dismiss the dialog before anything else.
     */
    private void requestDocumentsList(JSONObject requestObject) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get documents list request : ", requestObject.toString());
        DebugLog.logInfo("get documents list request url: ", appSettings.videoUrl);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                appSettings.videoUrl,
                requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get documents list response", response.toString());
                            // CommonUtils.parseStatusResponse splits the result string into a key
                            // and a value. When the key is Success, the value is cast to String
                            // and parsed as a VideoLesson array.
                            String serverResponse = response.getString("VideoURLResult");
                            NamedValue parsedValue = CommonUtils.parseStatusResponse(SaDemoDocumentsView.this,
                                    serverResponse);
                            if (parsedValue.getKey().equalsIgnoreCase("Success")) {
                                String parsableJson = (String) parsedValue.getValue();
                                Gson parser = new Gson();
                                VideoLesson[] videoLessons = parser.fromJson(parsableJson, VideoLesson[].class);
                                if (videoLessons != null && videoLessons.length > 0) {
                                    // Lessons are appended, not replaced. documents starts empty
                                    // in initViews and is fetched once, from onCreate.
                                    Collections.addAll(documents, videoLessons);
                                }
                            }
                            // Runs for a non-success status too. documents then stays empty, and
                            // populateAdapter shows the no-information dialog, whose OK closes the
                            // screen.
                            populateAdapter();
                        } catch (Exception e) {
                            DebugLog.logInfo("get documents list response exception ", e.getMessage());
                            showError(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("get documents list response error", error.getMessage());
                        AppUtils.dismissLoadingDialog();
                        showError(getString(R.string.please_try_after_some_time));
                    }
                }) {
            // Adds a JSON Content-Type header to the request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showSelectionDialog(ArrayList<Object> list) {
        LanguageSelectionDialogFragment dialog = LanguageSelectionDialogFragment.newInstance(list);
        dialog.setListener(this);
        dialog.show(getFragmentManager().beginTransaction(), "Show Dialog");
    }

    private void openVideoLesson(VideoLesson videoLesson) {
        if (!TextUtils.isEmpty(videoLesson.getVideoUrl())) {
            Intent intent = new Intent(this, DemoVideoSelectedVideoPlayingView.class);
            intent.putExtra("SelectedVideoCode", videoLesson.getVideoUrl());
            startActivity(intent);
        } else {
            DialogUtils.showAlert(this, "No Video Found");
        }
    }

    private void initViews() {
        appSettings = ApiEndpoints.getInstance(this);
        listView = (ListView) findViewById(R.id.custom_list_view);
        documents = new ArrayList<>();

        // The tapped row's item is one of the pdfType strings that populateAdapter put into the
        // adapter.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String pdfType = (String) adapter.getItem(position);
            openDocumentsForName(pdfType);
        });
    }

    private void populateAdapter() {
        if (!documents.isEmpty()) {
            List items = new ArrayList<>();
            for (Object obj : documents) {
                if (obj instanceof VideoLesson) {
                    VideoLesson videoLesson = (VideoLesson) obj;
                    items.add(videoLesson.getPdfType());
                }
            }

            // Collapses repeated pdfType values, and entries that are not VideoLesson are skipped.
            // Lessons typed A, B, A give two rows, ordered by MultiTypeComparator because a
            // HashSet keeps no order.
            HashSet uniqueItems = new HashSet<>(items);
            items.clear();
            items.addAll(uniqueItems);
            Collections.sort(items, new MultiTypeComparator());

            // A new adapter is built each time, and the click listener reads this field, so it
            // always uses the latest one.
            adapter = new CustomTextAdapter(this, items);
            listView.setAdapter(adapter);
        } else {
            showError(getString(R.string.no_information_available));
        }
    }

    private void showError(final String errorMessage) {
        // Skips the dialog once the activity is finishing.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, SaDemoDocumentsView.this);
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object resultObject) {
        // Called with the choice from the selection dialog. Only a VideoLesson opens a video; null
        // and other types are ignored.
        if (resultObject == null) return;

        if (resultObject instanceof VideoLesson) {
            VideoLesson videoLesson = (VideoLesson) resultObject;
            openVideoLesson(videoLesson);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);

        DebugLog.logInfo("Activity", "SaDemoDocumentsView");

        // Without extras demoType keeps its default 0, so the screen requests documents.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            demoType = bundle.getInt("DemoType");
        }

        // initViews must run before the request, because the response handler writes into
        // documents and sets the adapter on listView.
        initViews();
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestObject = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // The body becomes VideoURL holding a one-element array with Mode 3 and the
                // FileType chosen by demoType.
                requestObject.put("Mode", 3);
                requestObject.put("FileType", demoType == 0 ? "User Manual Document" : "User Manual Videos");
                array.put(requestObject);

                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("VideoURL", array.toString());

                // The map's "{key=value}" text is parsed leniently into the request body
                String requestString = requestMap.toString();
                JSONObject jsonObject = new JSONObject(requestString);
                requestDocumentsList(jsonObject);
                // Returning skips the error dialog. Only a JSON exception or a missing connection
                // reaches showError below.
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showError(errorMessage);
    }
}
