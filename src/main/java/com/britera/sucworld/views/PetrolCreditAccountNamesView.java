/*
 * Lists the contact names stored for a petrol credit account and lets the user add one. onCreate
 * binds views, runs setupRecyclerView, reads the UniqueCode extra and calls loadNames. That order
 * matters because loadNames clears names and requestNames reads preferences, and both are created
 * in setupRecyclerView. loadNames posts a Mode 8 request through Volley; the response fills names
 * with ContactInfo items, and showNames hands them to a new adapter. The add-name dialog gets this
 * activity as its LoadListener, and a refresh result reloads the list.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ContactInfo;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter;
import com.britera.sucworld.views.customui.dialogs.PetrolCreditAddNewNamesDialogView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PetrolCreditAccountNamesView extends AppCompatActivity implements LoadListener {

    /**
     * Filled by the ButterKnife.bind call in onCreate, before setupRecyclerView configures it.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Backing list for the adapter, holding ContactInfo items. It is cleared at the start of every
     * load and refilled from the response.
     */
    private List<Object> names;

    /**
     * Supplies petrolBunkUrl for the request. It is set in setupRecyclerView.
     */
    private ApiEndpoints preferences;

    /**
     * Account code from the launching intent's UniqueCode extra. It stays null when the intent has
     * no extras, and it is passed on to the add-name dialog.
     */
    private String uniqueCode;

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof String) {
            String message = (String) result;
            if (!TextUtils.isEmpty(message)) {
                if (message.equalsIgnoreCase("refresh")) {
                    loadNames();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petrol_credit_accounts_names_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "PetrolCreditAccountNamesView");
        setupRecyclerView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uniqueCode = extras.getString("UniqueCode");
        }
        loadNames();
    }

    private void loadNames() {
        // Clearing first makes a reload replace the previous rows instead of appending to them.
        names.clear();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                // Every petrol screen posts to the same petrolBunkUrl, and the Mode value is what
                // tells the requests apart. Here the body becomes
                // {"PetrolBunk":[{"Mode":8}]}.
                object.put("Mode", 8);
                array.put(object);
                Map<String, String> params = new HashMap<>();
                params.put("PetrolBunk", array.toString());
                // The map's toString() form is parsed leniently into the request body
                requestNames(new JSONObject(params.toString()));
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            // Without a connection the OK dialog is used, with this activity passed as its
            // listener.
            showRetryError(getString(R.string.internet_fail));
        }
    }

    private void requestNames(JSONObject req) {
        // Volley delivers this on the main thread. The loading dialog is dismissed before anything
        // else so it goes away on every path, including exceptions.
        Response.Listener<JSONObject> res = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get names Response ", response.toString());
                    // getString throws when PetrolBunkResult is missing, which lands in the catch
                    // below and shows the exception message.
                    String result = response.getString("PetrolBunkResult");
                    if (!TextUtils.isEmpty(result)) {
                        NamedValue resp = CommonUtils.parseStatusResponse(PetrolCreditAccountNamesView.this, result);
                        // Only a success key adds rows. Any other status skips straight to
                        // showNames, which then reports no information because names was cleared.
                        if (resp.getKey().equalsIgnoreCase("success")) {
                            String jsonValue = (String) resp.getValue();
                            if (!TextUtils.isEmpty(jsonValue)) {
                                Gson parser = new Gson();
                                // The status value is itself a JSON array string of ContactInfo
                                // objects decoded with Gson; an empty array adds nothing.
                                ContactInfo[] temp = parser.fromJson(jsonValue, ContactInfo[].class);
                                if (temp != null && temp.length > 0) {
                                    for (ContactInfo item : temp) {
                                        names.add(item);
                                    }
                                }
                            }
                        }
                    }
                    showNames();
                } catch (Exception e) {
                    DebugLog.logInfo("get names Response exception", e.getMessage());
                    showError(e.getMessage());
                }
            }
        };

        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ErrorMessages turns the Volley failure into user text, shown as a plain alert
                // that leaves the screen open.
                String errorMessage = ErrorMessages.getErrorMessage(error, PetrolCreditAccountNamesView.this);
                DebugLog.logInfo("get names Response error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        };

        // The loading dialog is shown before the request is queued and is dismissed in both
        // listeners.
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get names url ", preferences.petrolBunkUrl);
        DebugLog.logInfo("get names request ", req.toString());
        // POST with the JSON body; getHeaders is overridden to send a JSON Content-Type with
        // UTF-8.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, preferences.petrolBunkUrl, req, res, err) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The request runs on the app-wide queue held by SucApplicationController.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void setupRecyclerView() {
        // preferences and names are created here, so onCreate must call this before loadNames.
        preferences = ApiEndpoints.getInstance(this);
        names = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void showNames() {
        // An empty list, whether from an empty array or a non-success status, shows a
        // no-information alert instead of an adapter.
        if (!names.isEmpty()) {
            // A fresh adapter is built on each load rather than notifying the previous one.
            CustomRecyclerAdapter adapter = new CustomRecyclerAdapter(this, names);
            mRecyclerView.setAdapter(adapter);
        } else {
            showError(getString(R.string.no_information_available));
        }
    }

    private void showRetryError(String message) {
        // isFinishing keeps a dialog from being shown on an activity that is already closing.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    @OnClick(R.id.add_name_btn_field)
    public void addNewNameSelected() {
        // The dialog receives the account code and this activity as its callback; onResult reloads
        // on a refresh result.
        PetrolCreditAddNewNamesDialogView dialogView = PetrolCreditAddNewNamesDialogView.newInstance(uniqueCode);
        dialogView.setCallback(this);
        // The dialog object is created even while finishing, but it is only shown otherwise.
        if (!isFinishing()) {
            dialogView.show(getFragmentManager(), "Show Dialog");
        }
    }
}
