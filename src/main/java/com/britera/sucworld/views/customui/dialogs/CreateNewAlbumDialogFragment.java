/*
 * Shows a small dialog that creates a gallery album or renames an existing one, by POSTing to the
 * GalleryAlbumTopic endpoint. newInstance stores the organization code, the gallery item and a
 * mode. onCreateDialog reads them back, prefills the name when renaming, and wires submit.
 * submitAlbum validates the name and builds the request, and sendAlbumRequest reports the server
 * status. Success leads through the OK dialog to onOkClicked, which passes the listener "update"
 * for a create or the renamed item otherwise.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.GalleryItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateNewAlbumDialogFragment extends DialogFragment implements
        LoadListener {

    @BindView(R.id.album_name_field)
    EditText mAlbumNameField;

    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    private Dialog dialog;
    private LoadListener listener;

    private String organizationCode;

    /**
     * 1 means create. Any other value takes the rename path at submit, and only 2 prefills the
     * field. A missing argument reads as 0.
     */
    private int updateMode;

    private ApiEndpoints config;

    /**
     * The album being renamed. It is required whenever updateMode is not 1, since its id goes into
     * the request and its name is updated on success.
     */
    private GalleryItem selectedGallery;

    private void dismissDialog() {

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public static synchronized CreateNewAlbumDialogFragment newInstance(
            String organizationCode, GalleryItem selectedImage, int updateOrCreate) {

        final CreateNewAlbumDialogFragment dialog = new CreateNewAlbumDialogFragment();
        final Bundle extras = new Bundle();
        extras.putString("OrganizationCode", organizationCode);
        extras.putSerializable("SelectedGallery", selectedImage);
        extras.putInt("UpdateOrCreateAlbum", updateOrCreate);
        dialog.setArguments(extras);
        return dialog;
    }

    private void showSuccessMessage(String message) {

        if (getActivity() != null && !getActivity().isFinishing()) {

            DialogUtils.showOkDialog(getActivity(), message, this);
        }
    }

    private void showErrorMessage(String message) {

        if (getActivity() != null && !getActivity().isFinishing()) {

            DialogUtils.showAlert(getActivity(), message);
        }
    }

    /**
     * An empty trimmed name sets an error on the field and sends nothing.
     */
    private void submitAlbum() {

        AppUtils.hideKeyboard(getActivity(), mSubmitBtnField);

        final String albumName = mAlbumNameField.getText().toString().trim();

        if (TextUtils.isEmpty(albumName)) {

            mAlbumNameField.setError(getString(R.string.album_name_cannot_be_empty));
            return;
        }

        String responseMessage;

        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            try {

                JSONObject jSonRequest = new JSONObject();
                JSONArray jSonRequestArray = new JSONArray();
                Map<String, String> map = new HashMap<>();

                // Mode 1 creates a new album, otherwise the selected album is renamed
                if (updateMode == 1) {

                    // For a create, CLASSID and SCODE are sent as empty strings. A rename instead
                    // sends MODE 4 with the selected album's GAID.
                    jSonRequest.put("MODE", 1);
                    jSonRequest.put("CLASSID", "");
                    jSonRequest.put("SCODE", "");

                } else {

                    jSonRequest.put("MODE", 4);
                    jSonRequest.put("GAID", selectedGallery.getGaId());
                }

                jSonRequest.put("OCODE", organizationCode);
                jSonRequest.put("GAName", albumName);

                jSonRequestArray.put(jSonRequest);

                map.put("Gallery", jSonRequestArray.toString());
                // The map's "{key=value}" text is parsed leniently by JSONObject
                JSONObject js = new JSONObject(map.toString());

                sendAlbumRequest(js);
                return;

            } catch (Exception e) {

                responseMessage = e.getMessage();
            }

        } else {

            responseMessage = getString(R.string.internet_fail);
        }

        // Reached only when there is no network or building the JSON threw.
        showErrorMessage(responseMessage);
    }

    private void sendAlbumRequest(JSONObject jsonObject) {

        AppUtils.showLoadingDialog(getActivity());

        DebugLog.logInfo("create album request url ", config.galleryAlbumTopicUrl);
        DebugLog.logInfo("create album request ", jsonObject.toString());

        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                config.galleryAlbumTopicUrl, jsonObject,
                response -> {

                    AppUtils.dismissLoadingDialog();

                    DebugLog.logInfo("create album response ", response.toString());

                    try {

                        // getString throws when the key is missing, which lands in the catch below
                        // and shows the exception message.
                        final String jSonResponse = response
                                .getString("GalleryAlbumTopicResult");

                        String message;

                        // An empty result shows the generic "try later" text instead of being
                        // parsed.
                        if (!TextUtils.isEmpty(jSonResponse)) {

                            final NamedValue namedValue = CommonUtils.parseStatusResponse(
                                    getActivity(), jSonResponse);
                            final String status = namedValue.getKey();

                            if (status.equalsIgnoreCase("success")) {

                                if (updateMode == 1) {

                                    message = getString(R.string.album_created_successfully);

                                } else {

                                    // The new name is written into selectedGallery, so
                                    // onOkClicked hands the listener the updated item.
                                    selectedGallery.setGaName(mAlbumNameField.getText().toString().trim());
                                    message = getString(R.string.album_updated_successfully);
                                }

                                showSuccessMessage(message);
                                return;
                            }

                            // A non-success status shows the message the parser returned alongside
                            // it.
                            message = (String) namedValue.getValue();

                        } else {

                            message = getString(R.string.please_try_after_some_time);
                        }

                        showErrorMessage(message);

                    } catch (Exception e) {

                        DebugLog.logInfo("create album response exception ", e.getMessage());
                        showErrorMessage(e.getMessage());
                    }
                },
                error -> {

                    AppUtils.dismissLoadingDialog();

                    // If the fragment is no longer attached, no alert is shown, but the loading
                    // dialog is still dismissed first.
                    if (getActivity() == null) {
                        return;
                    }

                    final String message = ErrorMessages.getErrorMessage(error,
                            getActivity());

                    DebugLog.logInfo("create album response error ",
                            message);

                    showErrorMessage(message);
                }) {

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    public void setListener(LoadListener listener) {

        this.listener = listener;
    }

    @Override
    public void onOkClicked() {

        // The dialog closes before the listener runs, so the listener can open other UI without
        // this one on top.
        dismissDialog();

        if (listener != null) {

            // Example: a create gives the listener the string "update", and a rename gives it
            // selectedGallery carrying the new name.
            listener.onResult(updateMode == 1 ? "update" : selectedGallery);
        }
    }

    @Override
    public void onResult(Object object) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        final View v = View.inflate(getActivity(), R.layout.create_new_album_view, null);

        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);

        ButterKnife.bind(this, v);
        DebugLog.logInfo("DialogFragment", "CreateNewAlbumDialogFragment");

        Bundle extras = getArguments();

        if (extras != null) {

            organizationCode = extras.getString("OrganizationCode");
            selectedGallery = (GalleryItem) extras.getSerializable("SelectedGallery");
            updateMode = extras.getInt("UpdateOrCreateAlbum");
        }

        // config must be set here because sendAlbumRequest reads its URL.
        config = ApiEndpoints.getInstance(getActivity());

        if (updateMode == 2) {

            if (selectedGallery.getGaName() != null) {

                mAlbumNameField.setText(selectedGallery.getGaName());
            }
        }

        mSubmitBtnField.setOnClickListener(view -> submitAlbum());

        return dialog;
    }
}
