/*
 * Runs a voice assistant screen: it loads the school's details, greets the authorised person by
 * speech, then listens in a loop and maps each spoken phrase to a video screen or to a spoken fees
 * or absentee figure. onCreate posts the details request, and its success calls showGreeting. The
 * TextToSpeech init callback then speaks the greeting and schedules resetToIdle, which starts
 * listening. Recognised speech reaches handleVoiceResults through the RecognitionProgressView
 * listener, and every speakText call schedules another resetToIdle 4000 ms later. Errors while
 * loading the details use showErrorDialog, whose OK closes the activity; later errors use
 * showAlert, which leaves it open.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.speechrecognitionview.RecognitionProgressView;
import com.britera.speechrecognitionview.adapters.RecognitionListenerAdapter;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.AbsentClass;
import com.britera.sucworld.models.FeeCollection;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaVoiceAssistantView extends AppCompatActivity implements LoadListener {

    /**
     * Read from the OrganizationCode extra and sent as the school code in all three requests built
     * here; null when the intent has no extras.
     */
    private String organizationCode;
    /**
     * Set from the details response just before showGreeting reads it.
     */
    private String schoolName;

    /**
     * The four annotated views are assigned by ButterKnife.bind in onCreate and must not be used
     * before that call.
     */
    @BindView(R.id.header_field)
    TextView mHeaderField;

    @BindView(R.id.am_listening_english_field)
    TextView mListeningEnglishField;

    @BindView(R.id.logo_image_field)
    ImageView mLogoImageField;

    @BindView(R.id.mic_image_field)
    ImageView mMicImageField;

    private ApiEndpoints appConfig;

    /**
     * Looked up by hand in setupViews rather than bound. It is shown for each listening round and
     * hidden after each result.
     */
    RecognitionProgressView recognitionProgressView;

    /**
     * Created in setupViews and released and nulled in onDestroy. Every listening round reuses
     * this one instance.
     */
    private SpeechRecognizer recognizer;

    /**
     * Created in showGreeting once the school details arrive, and shut down in onDestroy.
     */
    private TextToSpeech textToSpeech;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, because bind looks the views up in the
        // inflated layout.
        setContentView(R.layout.voice_assistant_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaVoiceAssistantView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }

        // setupViews must run before the request, because requestOrganizationDetails reads
        // appConfig and setupViews is what sets it.
        setupViews();

        if (NetworkUtils.isNetworkAvailable(SaVoiceAssistantView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // JSONObject.put with a null value removes the key, so a missing extra sends an
                // empty object inside the array.
                jsonObject.put("SCHOOLCode", organizationCode);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<String, String>();
                params.put("SUCCODESenapathi", jsonArray.toString());
                // HashMap.toString gives text like {SUCCODESenapathi=[{"SCHOOLCode":"X"}]}.
                // org.json's parser accepts an unquoted key and '=' as the separator, so the body
                // becomes {"SUCCODESenapathi":[{"SCHOOLCode":"X"}]}.
                String requestString = params.toString();
                requestOrganizationDetails(new JSONObject(requestString));
            } catch (Exception ex) {
                // Any failure while building the body ends in the dialog whose OK finishes the
                // activity.
                showErrorDialog(ex.getMessage());
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }

    }

    @Override
    protected void onDestroy() {
        if (recognizer != null) {
            // stopListening, cancel and destroy end any session in progress and then release the
            // recognizer.
            recognizer.stopListening();
            recognizer.cancel();
            recognizer.destroy();
        }
        recognizer = null;
        super.onDestroy();

        // textToSpeech is non-null only if the details request reached showGreeting.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }

    private void setupViews() {
        appConfig = ApiEndpoints.getInstance(this);

        // A mic tap starts a new listening round at any time, apart from the 4000 ms reset.
        mMicImageField.setOnClickListener(v -> {
            startVoiceInput();
        });
        int[] mColors = {ContextCompat.getColor(this, R.color.color1), ContextCompat.getColor(this, R.color.color2),
                ContextCompat.getColor(this, R.color.color3), ContextCompat.getColor(this, R.color.color4),
                ContextCompat.getColor(this, R.color.color5)};

        // The same recognizer is handed to the progress view and is the one startRecognition later
        // calls startListening on.
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognitionProgressView = (RecognitionProgressView) findViewById(R.id.recognition_view);
        recognitionProgressView.setSpeechRecognizer(recognizer);
        // Only onResults is overridden, so handleVoiceResults runs only when recognition returns a
        // results bundle.
        recognitionProgressView.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                handleVoiceResults(results);
            }
        });
        recognitionProgressView.setColors(mColors);
        recognitionProgressView.setBarMaxHeightsInDp(new int[]{20, 24, 18, 23, 16});
        recognitionProgressView.setCircleRadiusInDp(2);
        recognitionProgressView.setSpacingInDp(2);
        recognitionProgressView.setIdleStateAmplitudeInDp(2);
        recognitionProgressView.setRotationRadiusInDp(10);
    }

    private void showGreeting() {
        // With an authorised person name of X, the header reads "Hi X. How can i Help You". The
        // header text, not this local string, is what gets spoken later.
        String message = "Hi " + schoolName + ". How can i Help You";
        mHeaderField.setText(message);
        // Construction starts engine initialisation asynchronously, and speech waits for
        // ttsInitListener.onInit.
        textToSpeech = new TextToSpeech(SaVoiceAssistantView.this, ttsInitListener);
    }

    /**
     * QUEUE_FLUSH drops any utterance still queued or playing. Nothing is spoken until
     * showGreeting has created textToSpeech.
     */
    private void speakText(String message) {
        if (textToSpeech != null) {
            textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, null);
        }
        // The reset is scheduled even when nothing is spoken, so every caller returns to listening
        // after 4000 ms.
        scheduleResetToIdle();
    }

    /**
     * Speaks whatever the header holds when initialisation completes, normally the greeting. On
     * any status other than SUCCESS nothing is spoken and no reset is scheduled, so a mic tap is
     * then the only way to start listening.
     */
    private TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                String message = mHeaderField.getText().toString();
                textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, null);
                scheduleResetToIdle();
            }
        }
    };

    private void scheduleResetToIdle() {
        // new Handler() posts to the Looper of the calling thread. Each call posts its own
        // runnable, so two speakText calls close together cause two resets.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetToIdle();
            }
        }, 4000);
    }

    private void showErrorDialog(String message) {
        // Passing this as the LoadListener routes the OK button to onOkClicked, which finishes the
        // activity. The dialog is skipped once the activity is finishing.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(SaVoiceAssistantView.this, message, SaVoiceAssistantView.this);
        }
    }

    /**
     * A call back method from LoadListener.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {

    }

    private void resetToIdle() {
        // Hides the logo and clears the header, then starts a new round; startVoiceInput then
        // replaces the header with the you_may_speak prompt. This is what makes the assistant
        // listen again after each spoken reply.
        mLogoImageField.setVisibility(View.GONE);
        mHeaderField.setText("");
        mListeningEnglishField.setVisibility(View.VISIBLE);
        mMicImageField.setVisibility(View.VISIBLE);
        startVoiceInput();
    }

    private void showAlert(String message) {
        // Unlike showErrorDialog, passes no listener, so dismissing the alert keeps the activity
        // open.
        if (!isFinishing()) {
            DialogUtils.showAlert(SaVoiceAssistantView.this, message);
        }
    }

    private void requestOrganizationDetails(JSONObject jsonObject) {
        DebugLog.logInfo("Get Organization Details request url ", appConfig.schoolDetailsByScode2Url);
        DebugLog.logInfo("Get Organization Details request ", jsonObject.toString());
        AppUtils.showLoadingDialog(SaVoiceAssistantView.this);

        // Volley delivers both callbacks on the main thread, so they update views and dialogs
        // directly.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, appConfig.schoolDetailsByScode2Url, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Organization Details Response ", response.toString());
                        // parseStatusResponse splits the result string into a key and a value.
                        // Only a key equal to success, ignoring case, goes further, and its value
                        // must be a JSON array string.
                        NamedValue namedValue = CommonUtils.parseStatusResponse(SaVoiceAssistantView.this, response.getString(SoapResultNames.schoolDetailsResult));
                        String errorMessage;
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            String orgDetails = (String) namedValue.getValue();
                            JSONArray responseArray = new JSONArray(orgDetails);
                            if (responseArray.length() > 0) {
                                // Only the first element is read, and any further entries in the
                                // array are ignored.
                                JSONObject object = responseArray.getJSONObject(0);
                                SchoolProfile2 schoolProfile = new Gson().fromJson(object.toString(), SchoolProfile2.class);
                                if (schoolProfile != null) {
                                    // schoolName is filled with the profile's authorised person
                                    // name, which the greeting then addresses.
                                    schoolName = schoolProfile.getAuthorisedPersonName();
                                    showGreeting();
                                    // return skips the shared showErrorDialog below. Every other
                                    // branch falls through to it with no_information_available.
                                    return;
                                } else {
                                    errorMessage = getString(R.string.no_information_available);
                                }
                            } else {
                                errorMessage = getString(R.string.no_information_available);
                            }
                        } else {
                            errorMessage = getString(R.string.no_information_available);
                        }
                        showErrorDialog(errorMessage);
                    } catch (Exception e) {
                        DebugLog.logInfo("Get Organization Details Response exception ", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }

                },
                error -> {
                    DebugLog.logInfo("Get Organization Details error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // Network failures show a fixed webservice message rather than the Volley
                    // error text.
                    showErrorDialog(getString(R.string.webservice_error_found));

                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(postRequest);
    }

    private void handleVoiceResults(Bundle results) {
        // RESULTS_RECOGNITION holds the candidate transcriptions, and only the first one is used.
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String text;
        if (texts != null && !texts.isEmpty()) {
            text = texts.get(0).toLowerCase();
            DebugLog.logInfo("voice results", text);
            // Removes every run of characters other than word characters, space, dot and hyphen,
            // so "Open SMS!" becomes "open sms" before matching.
            text = text.replaceAll("[^\\w .-]+", "");
            mHeaderField.setText(text);

            // Substring checks run in this order and the first hit wins. "remarks videos" contains
            // "marks videos", so the marks check excludes it and it opens mode 13. Each keyword
            // maps to a fixed VideoMode number.
            if (text.contains("marks videos") && !text.contains("remarks videos")) {
                // Video branches start VideoPlayingView and schedule no reset, so listening does
                // not restart by itself after them.
                openVideoPlaying(7);
            } else if (text.contains("sms")) {
                openVideoPlaying(3);
            } else if (text.contains("attendance videos")) {
                openVideoPlaying(8);
            } else if (text.contains("homework")) {
                openVideoPlaying(6);
            } else if (text.contains("fees videos")) {
                openVideoPlaying(9);
            } else if (text.contains("analytics")) {
                openVideoPlaying(10);
            } else if (text.contains("announcements")) {
                openVideoPlaying(11);
            } else if (text.contains("reviews")) {
                openVideoPlaying(12);
            } else if (text.contains("remarks")) {
                openVideoPlaying(13);
            } else if (text.contains("achievements")) {
                openVideoPlaying(14);
            } else if (text.contains("documents")) {
                openVideoPlaying(15);
            } else if (text.contains("calendar")) {
                openVideoPlaying(19);
            } else if (text.contains("support tickets")) {
                openVideoPlaying(24);
            } else if (text.contains("tracking")) {
                openVideoPlaying(30);
            } else if (text.contains("timetable")) {
                openVideoPlaying(32);
            } else if (text.contains("gallery")) {
                openVideoPlaying(35);
            } else if (text.contains("password")) {
                openVideoPlaying(38);
            } else if (text.contains("fees collection")) {
                // The total is spoken when the response arrives, and that speakText call also
                // schedules the return to listening.
                requestFeesReport();
                recognitionProgressView.setVisibility(View.GONE);
            } else if (text.contains("attendance reports")) {
                requestAttendanceReport();
                recognitionProgressView.setVisibility(View.GONE);
            } else {
                // The reply is spoken and shown at the same moment. The alert stays open while the
                // reset starts listening again 4000 ms later.
                String message = "Sorry, That may be beyond my intelligence at the moment. I will learn soon.";
                speakText(message);
                showAlert(message);
                recognitionProgressView.setVisibility(View.GONE);
            }
        } else {
            // With no candidates the header shows no_results_found and no reset is scheduled.
            mHeaderField.setText(getString(R.string.no_results_found));
        }
        // Runs on every path, including the no-results case.
        recognitionProgressView.setVisibility(View.GONE);
    }

    private void openVideoPlaying(int videoMode) {
        // The mode number is passed as the VideoMode int extra, and VideoPlayingView reads it.
        Intent intent = new Intent(SaVoiceAssistantView.this, VideoPlayingView.class);
        intent.putExtra("VideoMode", videoMode);
        startActivity(intent);
    }

    private void startRecognition() {
        try {
            // Uses the free-form model with language "en". Results come back to the listener set
            // in setupViews, not as an activity result.
            Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    getPackageName());
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
            recognizer.startListening(recognizerIntent);
        } catch (Exception ex) {
            // A failure to start listening ends in the dialog that finishes the activity.
            showErrorDialog(ex.getMessage());
        }
    }

    private void startVoiceInput() {
        recognitionProgressView.setVisibility(View.VISIBLE);
        recognitionProgressView.play();
        mHeaderField.setText(getString(R.string.you_may_speak));
        // startListening runs 50 ms later from the progress view's message queue, after the
        // animation has started and the prompt is shown.
        recognitionProgressView.postDelayed(this::startRecognition, 50);
    }

    private void requestAttendanceReport() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(SaVoiceAssistantView.this)) {
            Calendar calendar = Calendar.getInstance();

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("OCODE", organizationCode);
                jsonObject.put("CLASSID", "");
                jsonObject.put("AttDay", calendar.get(Calendar.DATE));
                // Calendar.MONTH is zero-based, so adding 1 sends the calendar month: on 5 March
                // AttDay is 5 and AttMonth is 3. No year is sent.
                jsonObject.put("AttMonth", (calendar.get(Calendar.MONTH) + 1));
                jsonObject.put("MODE", 1);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<String, String>();
                params.put("DayAttendence", jsonArray.toString());
                // Uses the same HashMap.toString and lenient JSONObject parse as onCreate, which
                // gives {"DayAttendence":[{...}]}.
                String requestString = params.toString();
                requestAbsentees(new JSONObject(requestString));
                // After queuing, the method returns; only a setup exception or no network reaches
                // the alert.
                return;
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        // Errors go through showAlert, so the screen stays open and listening does not restart.
        showAlert(errorMessage);
    }

    private void requestFeesReport() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(SaVoiceAssistantView.this)) {
            Calendar calendar = Calendar.getInstance();
            String fromDate = CommonUtils.formatDateMdySlash(calendar);
            // fromDate is today and toDate is the next day. Calendar's default leniency rolls DATE
            // past the end of the month, so 31 January gives 1 February.
            calendar.set(Calendar.DATE, (calendar.get(Calendar.DATE) + 1));
            String toDate = CommonUtils.formatDateMdySlash(calendar);

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("Mode", 2);
                jsonObject.put("OCODE", organizationCode);
                jsonObject.put("ToDate", toDate);
                jsonObject.put("FromDate", fromDate);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<String, String>();
                params.put("FEES", jsonArray.toString());
                String requestString = params.toString();
                postFeesRequest(new JSONObject(requestString));
                // return skips the alert; the spoken total then comes from postFeesRequest's
                // response handler.
                return;
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);
    }

    /**
     * Sums getSchoolFeesCollection over all entries as an int. A non-success status or empty
     * payload speaks 0, the same as a day with no collections. On error only an alert appears and
     * nothing is spoken, so listening does not resume.
     */
    private void postFeesRequest(JSONObject jsonObject) {
        DebugLog.logInfo("get fees list url ", appConfig.schoolFeesCollectionUrl);
        DebugLog.logInfo("get fees list request ", jsonObject.toString());
        AppUtils.showLoadingDialog(SaVoiceAssistantView.this);

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, appConfig.schoolFeesCollectionUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get fees list Response ", response.toString());
                        NamedValue namedValue = CommonUtils.parseStatusResponse(SaVoiceAssistantView.this, response.getString("SchoolFeesCollectionResult"));
                        int collectionAmount = 0;
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            String feesDetails = (String) namedValue.getValue();
                            if (!TextUtils.isEmpty(feesDetails)) {
                                FeeCollection[] feeClassArray;
                                feeClassArray = new Gson().fromJson(feesDetails, FeeCollection[].class);
                                if (feeClassArray != null && feeClassArray.length > 0) {
                                    int totalValue = 0;
                                    for (FeeCollection aFeeClassArray : feeClassArray) {
                                        // With two entries of 150 and 250, totalValue ends at 400
                                        // and the sentence speaks 400.
                                        totalValue = (totalValue + aFeeClassArray.getSchoolFeesCollection());
                                    }
                                    collectionAmount = totalValue;
                                }
                            }
                        }
                        speakText("Today Fees Collected Amount is " + collectionAmount + "Rupees");
                    } catch (Exception e) {
                        DebugLog.logInfo("get fees list exception ", "" + e.getMessage());
                        // A parse failure shows its own message as an alert.
                        showAlert(e.getMessage());
                    }
                },
                error -> {
                    // ErrorMessages turns the Volley error into display text, whereas the details
                    // and absentee requests show fixed strings.
                    String errorMessage = ErrorMessages.getErrorMessage(error, SaVoiceAssistantView.this);
                    DebugLog.logInfo("get fees list error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    showAlert(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(postRequest);
    }

    private void requestAbsentees(JSONObject jsonObject) {
        DebugLog.logInfo("Total Students absentees list URL ", appConfig.dayAttendenceUrl);
        DebugLog.logInfo("Total Students absentees list request ", jsonObject.toString());
        AppUtils.showLoadingDialog(SaVoiceAssistantView.this);

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, appConfig.dayAttendenceUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Total Students absentees list Response ", response.toString());
                        // The result string is read directly, with no status parsing, unlike the
                        // other two responses.
                        String responseArray = response.getString("GetDayAttendenceResult");
                        int totalAbsent = 0;
                        if (!TextUtils.isEmpty(responseArray)) {
                            AbsentClass[] studentClasses;
                            studentClasses = new Gson().fromJson(responseArray, AbsentClass[].class);
                            if (studentClasses != null && studentClasses.length > 0) {
                                // The figure is the number of array entries: three AbsentClass
                                // records speak 3, and an empty string or empty array speaks 0.
                                totalAbsent = studentClasses.length;
                            }
                        }
                        speakText("Today Absent Students are " + totalAbsent);
                    } catch (Exception e) {
                        DebugLog.logInfo("Total Students absentees list exception", "" + e.getMessage());
                        // A parse failure shows a retry message and speaks nothing, so no reset is
                        // scheduled.
                        showAlert(getString(R.string.please_try_after_some_time));
                    }
                },
                error -> {
                    DebugLog.logInfo("Total Students absentees list error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // Network errors show no_information_available rather than the Volley error
                    // text.
                    showAlert(getString(R.string.no_information_available));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(postRequest);
    }
}
