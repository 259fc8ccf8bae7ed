/*
 * Fetches the organisation's scratch cards from scratchCardUrl when the screen is created and
 * totals the amounts of the cards marked active. A tapped card opens ScratchDetailsDialogView,
 * which reports back through onResult. That triggers a second request to the same URL to mark the
 * card scratched. On success the card is flagged locally, the total is recomputed and published on
 * ContentValuesBus. smartCashList is the one list shared by the click handler, the adapter and the
 * totals, so grid positions and list indexes stay in step.
 */
package com.britera.sucworld.views;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ScratchCard;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ContentValuesBus;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.GridSpacingItemDecoration;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.SaRewardsAdapter;
import com.britera.sucworld.views.customui.dialogs.ScratchDetailsDialogView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's scratch cards in a two-column grid, shows the sum of scratched amounts, and
 * lets a card be opened and scratched. Every OK dialog shown here uses this activity as listener,
 * and onOkClicked closes the screen.
 */
public class SaRewardsView extends AppCompatActivity implements LoadListener {

    /**
     * Created once in setupRecycler, and this same instance is handed to the adapter, so changes
     * made by markScratchDone show in the grid after notifyItemChanged.
     */
    private List<ScratchCard> smartCashList;
    private String organizationCode;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.rewards_desc_field)
    TextView mRewardsDescField;
    @BindView(R.id.total_smart_cash_earned_field)
    TextView mTotalSmartCashEarnedField;
    private SaRewardsAdapter rewardsAdapter;
    /**
     * Set by a grid tap or by a ScratchCard passed to onResult; submitScratch and markScratchDone
     * both read it.
     */
    private ScratchCard selectedScratch;
    /**
     * Recomputed from zero by updateTotals and published by notifyRewardsUpdated.
     */
    private int smartCashTotal = 0;
    private ApiEndpoints apiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_rewards_view);
        // Fills the three @BindView fields through SaRewardsView$$ViewBinder, so it must follow
        // setContentView and come before setupRecycler.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity","SaRewardsView");
        // Must come before the fetch, because it creates apiConfig and smartCashList, which
        // fetchScratches and its response handler use.
        setupRecycler();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            organizationCode = bundle.getString("OrganizationCode");
        }
        String error;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject params = new JSONObject();
                params.put("OrganisationCode", organizationCode);
                // Mode 2 is the listing request, keyed by organisation code. Mode 3 in
                // submitScratch marks a single card instead.
                params.put("Mode",2);
                jsonArray.put(params);
                Map<String, String> parameters = new HashMap<>();
                parameters.put("ScratchCard",jsonArray.toString());
                // The map's text form is parsed back into a JSONObject with the single key
                // ScratchCard. A parse failure is caught and shown as an OK dialog.
                JSONObject jsonObject = new JSONObject(parameters.toString());
                fetchScratches(jsonObject);
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        showMessage(error);

    }

    private void fetchScratches(JSONObject jsonObject) {
        DebugLog.logInfo("get scratches list URL ",apiConfig.scratchCardUrl);
        DebugLog.logInfo("get scratches list request ",jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.scratchCardUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get scratches list Response ",response.toString());
                        // The status helper returns a pair: the key is the status word and the
                        // value is the card list as a JSON string, which Gson then reads as an
                        // array.
                        NamedValue pair = CommonUtils.parseStatusResponse(this, response.getString("ScratchCardResult"));
                        String status = pair.getKey();
                        if (status.equalsIgnoreCase("success")) {
                            String response1 = (String) pair.getValue();
                            Gson gson = new Gson();
                            ScratchCard[] list =  gson.fromJson(response1 , ScratchCard[].class);
                            if(list != null && list.length > 0){
                                for (ScratchCard sc : list) {
                                    // Every fetched card starts with ignoreFlag(false);
                                    // markScratchDone later sets it to true for the card just
                                    // scratched.
                                    sc.ignoreFlag(false);
                                    smartCashList.add(sc);
                                }
                            }
                        }
                        // Runs whether or not the status was success. A failed status leaves the
                        // list empty, so the user sees the no-rewards message, and its OK closes
                        // the screen.
                        showRewards();
                    } catch (Exception e) {
                        DebugLog.logInfo("get scratches list response Exception",""+e.getMessage());
                        showMessage(e.getMessage());
                    }

                }, throwable -> {
            String errorMessage = ErrorMessages.getErrorMessage(throwable, this);
            DebugLog.logInfo("get scratches list response error",errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void setupRecycler() {
        apiConfig = ApiEndpoints.getInstance(this);
        smartCashList = new ArrayList<>();
        // Two columns with 10dp spacing; the same column count is passed to the spacing decoration
        // so the gaps line up.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, AppUtils.dpToPx
                (this, 10), true));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The tapped position indexes smartCashList directly, because the adapter shows
                // that same list in the same order.
                selectedScratch = smartCashList.get(pos);
                showScratchDetails();
            }

            @Override
            public void onItemLongClick(View view, int pos) {
            }
        }));
    }

    private void showScratchDetails() {
        ScratchDetailsDialogView newFragment = ScratchDetailsDialogView.newInstance(selectedScratch);
        newFragment.setListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        newFragment.show(ft, "Show Scratch Details");
    }

    private void showRewards() {
        // An empty list shows a message instead of an adapter, so the totals and the grid are only
        // set up when there is at least one card.
        if(smartCashList.isEmpty()){
            showMessage(getString(R.string.no_rewards_found));
            return;
        }
        updateTotals();
        rewardsAdapter = new SaRewardsAdapter(this,smartCashList);
        mRecyclerView.setAdapter(rewardsAdapter);
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this,message,this);
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {
        if(object == null){
            return;
        }
        if(object instanceof ScratchCard){
            selectedScratch = (ScratchCard)object;
        }
        else if (object instanceof String){
            String action = (String) object ;
            if(TextUtils.isEmpty(action)){
                return;
            }
            if(!action.equalsIgnoreCase("scratched")){
                return;
            }
        }
        else {
            return;
        }
        submitScratch();
    }

    /**
     * Without a network connection this returns silently, with no message. Only a failure while
     * building the request is shown.
     */
    private void submitScratch() {
        String error;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject params = new JSONObject();
                // SNO carries the selected card's id; the server is sent only the id and the mode.
                params.put("SNO",selectedScratch.getId());
                params.put("Mode",3);
                jsonArray.put(params);
                Map<String, String> parameters = new HashMap<>();
                parameters.put("ScratchCard",jsonArray.toString());
                JSONObject jsonObject = new JSONObject(parameters.toString());
                sendScratchRequest(jsonObject);
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            return;
        }
        showMessage(error);
    }

    private void sendScratchRequest(final JSONObject jsonObject) {
        DebugLog.logInfo("submit scratches URL ",apiConfig.scratchCardUrl);
        DebugLog.logInfo("submit scratches request ",jsonObject.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.scratchCardUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("submit scratches Response ",response.toString());
                        // The status may come as a STATUS array or as a lower-case status object,
                        // as the same operation answers SucSmartCashView.
                        String result = response.getString("ScratchCardResult");
                        if (!CommonUtils.parseStatusResponse(this, result).getKey().equalsIgnoreCase("success")
                                && !CommonUtils.parseStatusResponseObject(this, result).getKey().equalsIgnoreCase("success")) {
                            // A non-success status leaves the card and the total unchanged, with
                            // no message to the user.
                            return;
                        }
                        // The order matters: the card is flagged active first, so updateTotals
                        // counts its amount, and only then is the new total published.
                        markScratchDone();
                        updateTotals();
                        notifyRewardsUpdated();
                    } catch (Exception e) {
                        DebugLog.logInfo("submit scratches response Exception",""+e.getMessage());
                    }

                }, throwable -> {
            // Errors are only logged here; the screen shows nothing.
            String errorMessage = ErrorMessages.getErrorMessage(throwable, SaRewardsView.this);
            DebugLog.logInfo("submit scratches response error",errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Publishes the current total under the key "tag_update_rewards" to any subscriber of the
     * shared bus subject.
     */
    private void notifyRewardsUpdated() {
        NamedValue namedValue = new NamedValue();
        namedValue.setKey("tag_update_rewards");
        namedValue.setValue(smartCashTotal);
        ContentValuesBus.instance.getSubject().onNext(namedValue);
    }

    private void markScratchDone() {
        for (int i = 0; i < smartCashList.size(); i++) {
            ScratchCard sc = smartCashList.get(i);
            // Cards are matched by id with equals, and only the first match is changed. Setting
            // active to 1 is what makes updateTotals include its amount.
            if (sc.getId().equals(selectedScratch.getId())) {
                sc.ignoreFlag(true);
                sc.setActive(1);
                smartCashList.set(i, sc);
                rewardsAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Also refreshes the description text, in which fromHtml renders the leading asterisk as a
     * superscript.
     */
    private void updateTotals() {
        String whatYouCanDoText = "<sup>*</sup>" + getString(R.string.you_can_use_smart_cash_to_buy_smart_attendance);
        mRewardsDescField.setText(CommonUtils.fromHtml(whatYouCanDoText));
        // Resetting to zero before summing means repeated calls do not add up. For example, active
        // cards worth 5 and 10 plus an inactive card worth 20 always give 15.
        smartCashTotal = 0;
        for (ScratchCard sc : smartCashList) {
            if (sc.getActive() == 1) {
                smartCashTotal += sc.getScratchAmount();
            }
        }
        mTotalSmartCashEarnedField.setText(String.valueOf(smartCashTotal));
    }
}
