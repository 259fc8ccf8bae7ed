/*
 * Runs the home screen shown after login. It reads a menu JSON asset off the main thread, picks
 * the menu list for the user's role id and shows it in a three-column grid. Once the menu is
 * loaded, it starts role-specific network calls, location tracking and greeting dialogs. Each
 * tapped tile is routed by its runtime type to a launcher that opens an activity by class name,
 * with identifiers from loginInfo passed as extras. The Volley callbacks, the event-bus observer
 * and the launchers share loginInfo, roleId, greetingMessages, walletTotal and the location
 * fields. Logout posts a log transaction and then clears the cached session whether or not that
 * post succeeds.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.ClassMenuItem;
import com.britera.sucworld.models.MenuEntry;
import com.britera.sucworld.models.MenuCard;
import com.britera.sucworld.models.NoticeDetails;
import com.britera.sucworld.models.MenuTile;
import com.britera.sucworld.models.ScratchCard;
import com.britera.sucworld.models.PrintingMenuItem;
import com.britera.sucworld.models.ScreenPrintingMenuItem;
import com.britera.sucworld.models.AdministrationMenuItem;
import com.britera.sucworld.models.MenuOption;
import com.britera.sucworld.models.ModuleItems;
import com.britera.sucworld.models.MenuItem2;
import com.britera.sucworld.models.MenuEntry2;
import com.britera.sucworld.models.MenuGridItem;
import com.britera.sucworld.models.MenuLink;
import com.britera.sucworld.models.MenuLink2;
import com.britera.sucworld.models.MenuItem3;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.models.MenuEntry3;
import com.britera.sucworld.models.ClassMenuItem2;
import com.britera.sucworld.models.ClassMenuCard;
import com.britera.sucworld.models.MenuItem4;
import com.britera.sucworld.models.MenuEntry4;
import com.britera.sucworld.models.MenuTile3;
import com.britera.sucworld.models.MenuItem5;
import com.britera.sucworld.models.MenuEntry5;
import com.britera.sucworld.models.MenuCard2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.MenuItem6;
import com.britera.sucworld.models.MenuEntry6;
import com.britera.sucworld.models.MenuData;
import com.britera.sucworld.models.MenuCard3;
import com.britera.sucworld.models.MenuTile4;
import com.britera.sucworld.models.ClassMenuItem3;
import com.britera.sucworld.models.HomeMenuItem;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ContentValuesBus;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ServiceActions;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.AutomaticReportsService;
import com.britera.sucworld.services.LocationUpdatesService;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.SpacingItemDecoration;
import com.britera.sucworld.views.customui.adapters.HomeMenuAdapter2;
import com.britera.sucworld.views.customui.dialogs.GreetingMessageDialog;
import com.britera.sucworld.views.customui.dialogs.AdvertisementDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents the home screen of the campus app.
 */

public class HomeScreenView extends BasePermissionActivity implements LoadListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Hidden until the event bus delivers a "tag_change_history" value. Tapping it hides both this
     * button and selectedYearView again.
     */
    private Button switchYearButton;
    private TextView selectedYearView;
    /**
     * Built only by startLocationTracking, and only for role "29". checkLocationSettings
     * dereferences both this builder and settingsClient, so each check depends on that method
     * having run first.
     */
    private com.google.android.gms.location.LocationSettingsRequest.Builder locationRequestBuilder;
    private com.google.android.gms.location.SettingsClient settingsClient;
    private RecyclerView menuGridView;
    private HomeMenuAdapter2 menuAdapter;
    /**
     * Comes from the launching intent's "LoginInfo" extra or from the "cache_login_information"
     * cache entry. For role "4", postStudentOrganizationRequest fills in the organization code,
     * class id, student name and class name, then writes this object back to the cache.
     */
    private LoginUser loginInfo;
    /**
     * Created empty in setupViews. Both greeting responses append to it, and both dialog methods
     * show element 0 only, so later messages are kept but never displayed here.
     */
    private List<NoticeDetails> greetingMessages;
    private ApiEndpoints apiEndpoints;
    /**
     * roleId starts as "" so the equalsIgnoreCase checks never meet null before onCreate assigns
     * it. organizationName is filled only from the authorised person name in
     * postOrganizationDetailsRequest and is spoken in the welcome message and passed on by
     * openOrgNameScreen.
     */
    private String roleId = "", organizationName;
    /**
     * Copied from loginInfo.getBackEnabled() in onCreate. When false, onBackPressed does nothing,
     * so the back key cannot leave the home screen.
     */
    private boolean exitAllowed = false;
    /**
     * Both coordinates stay 0.0 until locationReceiver gets a broadcast. The vehicle and student
     * detail launchers copy whatever values are current at tap time.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Created by playWelcomeSpeech or onNewIntent. The init callbacks read this field, so it has
     * to hold the new engine by the time the engine reports its status.
     */
    private TextToSpeech textToSpeech;
    /**
     * Captured in the bus observer's onSubscribe so onDestroy can end the subscription. Otherwise
     * the observer would keep a reference to this activity after it is destroyed.
     */
    private io.reactivex.disposables.Disposable busDisposable;
    private TextView walletAmountView, organizationNameView;
    private RelativeLayout walletLayout;
    /**
     * Sum of active scratch-card amounts added by postWalletAmountRequest. A "tag_update_rewards"
     * bus event overwrites it. updateWalletAmount shows the wallet only when this value is
     * positive.
     */
    private int walletTotal = 0;

    /**
     * Speaks the welcome text once the engine reports SUCCESS. Any other status is ignored, so no
     * speech is heard and nothing is retried.
     */
    private TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.isLanguageAvailable(Locale.ENGLISH);
                String welcomeMsg = "Hi %s Welcome to student unique card. I am your personal virtual assistant. I will help you to make your campus into digital campus and also i work 24/7 with out sleep for your" +
                        " campus growth and i will support you to make  better decisions for our campus bright future. Thank you for choosing me. Bye";
                // The single %s is replaced by organizationName, which
                // postOrganizationDetailsRequest sets to the authorised person's name before this
                // listener can run.
                String voiceText = String.format(welcomeMsg, organizationName);
                // QUEUE_FLUSH drops anything already queued on this engine, so the welcome text
                // starts at once.
                textToSpeech.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        }
    };

    /**
     * Defaults to 60. For role "15", fetchRoleData replaces it with the cached Integer from
     * "cache_driver_speed_limit" when that entry exists. openVehicleScreen passes it on as
     * "DriverSpeedLimit".
     */
    private int driverSpeedLimit = 60;

    /**
     * Holds whether logout was called or not.
     */
    private boolean logoutCalled = false;

    /**
     * Like most launchers below, any class name that contains "Logout" as a substring opens the
     * logout confirmation instead of an activity. Otherwise the name is resolved under the app's
     * views package: for package "p" and class name "Foo", the target is "p.views.Foo". A null
     * class name throws NullPointerException at contains, and a name with no matching activity
     * makes startActivity throw ActivityNotFoundException.
     */
    private void openOrganizationScreen(ClassMenuItem2 classMenuItem2) {
        if (classMenuItem2.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + classMenuItem2.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("OrganizationID", loginInfo.getOrganizationCode());
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationCode", loginInfo.getOrganizationCode());
            // Reads the text view rather than a field, so the extra holds whatever name a response
            // has shown so far, or the layout's initial text if none has arrived.
            intent.putExtra("OrganizationName", organizationNameView.getText().toString());
            intent.putExtra("role_id", roleId);
            startActivity(intent);
        }
    }

    /**
     * Launcher for MenuEntry4 tiles. Unlike the other launchers it also passes the stored password
     * as an extra.
     */
    private void openExecutiveScreen(MenuEntry4 menuItem) {
        if (menuItem.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuItem.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationCode", loginInfo.getUniqueCode());
            intent.putExtra("Password", loginInfo.getPassword());
            startActivity(intent);
        }
    }

    /**
     * This method sets the name of the organization.
     *
     * @param organizationName Holds the name of the organization.
     */
    private void setOrganizationName(String organizationName) {
        // organizationNameView is bound in setupViews. Every caller is a network response queued
        // after setupViews has run, so the view is already set when this runs.
        organizationNameView.setText(organizationName);
    }

    /**
     * The wallet is only ever made visible here, never hidden. For example, a total of 0, or a
     * negative total after a rewards event, leaves the layout in whatever visibility it already
     * had.
     */
    private void updateWalletAmount() {
        if (walletTotal > 0) {
            walletLayout.setVisibility(View.VISIBLE);
            walletAmountView.setText(String.valueOf(walletTotal));
        }
    }

    /**
     * Opened by tapping the wallet layout, which setupViews wires up only for roles "4" and "3".
     */
    private void openRewardsScreen() {
        Intent rewardsIntent = new Intent(HomeScreenView.this, SaRewardsView.class);
        rewardsIntent.putExtra("OrganizationCode", loginInfo.getOrganizationCode());
        startActivity(rewardsIntent);
    }

    /**
     * Administration tiles use getUcode for both AdminID and OrganizationID, while ExecutiveID and
     * UniqueCode come from getUniqueCode.
     */
    private void openAdminScreen(AdministrationMenuItem administrationMenuItem) {
        if (administrationMenuItem.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + administrationMenuItem.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationID", loginInfo.getUcode());
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * This method displays the error message.
     *
     * @param message Holds the message to display.
     */
    private void showError(String message) {
        // The dialog is skipped while the activity is finishing, because a dialog cannot attach to
        // a window that is being torn down. This activity is passed in as the LoadListener, and
        // its onOkClicked clears the session and finishes.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(HomeScreenView.this, message, HomeScreenView.this);
        }
    }

    /**
     * Runs only for role "29". It builds a settings request from a default LocationRequest with
     * setAlwaysShow(true), so the system's resolution dialog is offered if the settings fall
     * short, and then checks the device's location settings.
     */
    private void startLocationTracking() {
        if (roleId.equalsIgnoreCase("29"))/*Start location tracking*/ {
            LocationRequest locationRequest = new LocationRequest();
            locationRequestBuilder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
            locationRequestBuilder.addLocationRequest(locationRequest);
            locationRequestBuilder.setAlwaysShow(true);
            settingsClient = com.google.android.gms.location.LocationServices.getSettingsClient(HomeScreenView.this);
            checkLocationSettings();
        }
    }

    /**
     * Vehicle tiles carry the latest coordinates and the driver speed limit. VehicleNumber and
     * OrganizationID both come from getUcode.
     */
    private void openVehicleScreen(MenuGridItem menuGridItem) {
        if (menuGridItem.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuGridItem.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("VehicleNumber", loginInfo.getUcode());
            intent.putExtra("Latitude", latitude);
            intent.putExtra("DriverSpeedLimit", driverSpeedLimit);
            intent.putExtra("Longitude", longitude);
            intent.putExtra("OrganizationID", loginInfo.getUcode());
            startActivity(intent);
        }
    }

    /**
     * Same pattern for ClassMenuCard tiles. AdminID comes from getUcode, and both OrganizationID
     * and ExecutiveID come from getUniqueCode.
     */
    private void openAdminOrgScreen(ClassMenuCard classMenuCard) {
        if (classMenuCard.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + classMenuCard.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * Roles "27", "7", "6" and "9" store TRUE and also cache the user's unique code. Every other
     * role stores FALSE. The flag is written on every call, so a value left from an earlier login
     * of another role is replaced.
     */
    private void cacheLoginFlags() {
        Boolean captureCallLogs = Boolean.FALSE;
        if (roleId.equalsIgnoreCase("27")
                || roleId.equalsIgnoreCase("7")
                || roleId.equalsIgnoreCase("6")
                || roleId.equalsIgnoreCase("9")) {
            captureCallLogs = Boolean.TRUE;
            ObjectCache.saveObject("cache_login_unique_code", HomeScreenView.this,
                    loginInfo.getUniqueCode(), 1);
        }
        ObjectCache.saveObject("cache_capture_call_logs",
                HomeScreenView.this, captureCallLogs, 1);
    }

    /**
     * Runs after the menu is loaded. Role "4" looks up the student's organization. Roles "3" and
     * "14" post an organization details request, whose response then calls startLocationTracking.
     * All other roles call it directly. Roles "3" and "14" check the network first and send
     * nothing when offline.
     */
    private void fetchRoleData() {
        if (roleId.equalsIgnoreCase("4")) {
            /*Fetch organization details for the student code*/
            fetchStudentOrganization();
        } else if (roleId.equalsIgnoreCase("3")
                || roleId.equalsIgnoreCase("14")) {
            if (NetworkUtils.isNetworkAvailable(HomeScreenView.this)) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonObject.put("SCHOOLCode", loginInfo.getOrganizationCode());
                    jsonArray.put(jsonObject);
                    Map<String, String> params = new HashMap<>();
                    params.put("SUCCODESenapathi", jsonArray.toString());
                    // With one entry, the map prints as {SUCCODESenapathi=[{"SCHOOLCode":...}]}.
                    // org.json accepts '=' between a key and its value, so the parsed body holds
                    // the array as a nested JSON value. The same trick builds every request body
                    // in this class.
                    JSONObject jsonRequest = new JSONObject(params.toString());
                    postOrganizationDetailsRequest(jsonRequest);
                } catch (Exception e) {
                    DebugLog.logDebug("getOrganizationDetails exception", e.getMessage());
                }
            }
        } else {
            if (roleId.equalsIgnoreCase("15")) {
                // A cached value that is not an Integer makes the cast below throw
                // ClassCastException. A missing entry keeps the default of 60.
                Object driverLimitObject = ObjectCache.loadObject("cache_driver_speed_limit",
                        HomeScreenView.this);
                if (driverLimitObject != null) {
                    driverSpeedLimit = (Integer) driverLimitObject;
                }
            }
            startLocationTracking();
        }

        // Roles "15", "14" and "4" skip the general greeting request. Role "4" gets its greetings
        // through fetchParentGreetings once its organization lookup succeeds.
        if (!roleId.equalsIgnoreCase("15")
                && !roleId.equalsIgnoreCase("14")
                && !roleId.equalsIgnoreCase("4")) {
            /*Retrieve greeting messages*/
            fetchGreetingMessages();
        }
    }

    /**
     * Plays only when the cache holds an explicit Boolean FALSE and organizationName is not empty.
     * A missing entry and TRUE both stay silent. playWelcomeSpeech writes TRUE, so after one
     * playback this check fails on later visits.
     */
    private void playWelcomeMessageIfNeeded() {
        /*Plays voice assistant one time only*/
        Object objectFromCache = ObjectCache.loadObject("cache_played_welcome_message",
                HomeScreenView.this);
        if (objectFromCache != null && objectFromCache instanceof Boolean) {
            if (!(Boolean) objectFromCache && !TextUtils.isEmpty(organizationName)) {
                playWelcomeSpeech();
            }
        }
    }

    /**
     * The receiver is registered before the service is started so that the first location
     * broadcasts are not missed. onCreate may already have registered the same receiver.
     */
    private void startLocationService() {
        /*Register receiver for fetching location updates*/
        IntentFilter intentFilter = new IntentFilter("com.britera.sucworld.send_location_details_using_broadcast_receiver");
        android.support.v4.content.LocalBroadcastManager.getInstance(HomeScreenView.this).registerReceiver(locationReceiver, intentFilter);

        Intent intent = new Intent(HomeScreenView.this, LocationUpdatesService.class);
        intent.putExtra("isExecutiveTracking", true);
        intent.setAction(ServiceActions.instance.getStartForegroundAction());
        // From Android O onwards, a foreground service has to be started with
        // startForegroundService, and the service must then call startForeground soon after it
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.support.v4.content.ContextCompat.startForegroundService(HomeScreenView.this, intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Safe to call when no engine has been created. stop halts any speech in progress before
     * shutdown releases the engine.
     */
    private void shutdownTextToSpeech() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    /**
     * Copies coordinates from the service's local broadcasts into latitude and longitude. A
     * missing key reads as Bundle's default of 0.0, and an intent with no action makes
     * requireNonNull throw.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.requireNonNull(intent.getAction()).
                    equalsIgnoreCase("com.britera.sucworld.send_location_details_using_broadcast_receiver")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    latitude = bundle.getDouble("Latitude");
                    longitude = bundle.getDouble("Longitude");
                }
            }
        }
    };

    /**
     * stopService stops LocationUpdatesService by component, whatever the action. The stop action
     * is set on the intent, but stopService does not deliver it to the service.
     */
    private void stopLocationService() {
        Intent stopIntent = new Intent(HomeScreenView.this, LocationUpdatesService.class);
        stopIntent.setAction(ServiceActions.instance.getStopForegroundAction());
        stopService(stopIntent);
    }

    /**
     * ClassMenuItem tiles pass the user's unique code under all three extras: ExecutiveID,
     * OrganizationID and UniqueCode.
     */
    private void openClassMenuScreen(ClassMenuItem classMenuItem) {
        if (classMenuItem.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + classMenuItem.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * This method reads home menu json.
     */
    private String readHomeMenuJson() {
        // Any failure, such as a missing asset or a read error, is swallowed and the method
        // returns null. try-with-resources closes the stream on both paths, and the bytes are
        // decoded as UTF-8.
        String result = null;
        AssetManager assetManager = getAssets();
        try (InputStream is = assetManager.open("home_menu_items.json")) {
            StringWriter writer = new StringWriter();
            org.apache.commons.io.IOUtils.copy(is, writer, "UTF-8");
            result = writer.toString();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * This method loads the menu layout.
     */
    private void loadMenuItems() {
        // The asset is read on the io scheduler and handed to the main thread, so parseMenuItems
        // and fetchRoleData touch views safely. If readHomeMenuJson returns null, RxJava 2's
        // fromCallable signals onError instead, and neither onNext nor onComplete runs.
        io.reactivex.Observable.fromCallable(this::readHomeMenuJson).subscribeOn(Schedulers.io()).
                observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                if (disposable.isDisposed()) {
                    disposable.dispose();
                }
            }

            @Override
            public void onNext(String s) {
                // An empty string skips parsing, but onComplete still follows, so fetchRoleData
                // runs even without a menu.
                if (!TextUtils.isEmpty(s)) {
                    parseMenuItems(s);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            // onComplete arrives after onNext on the same main-thread scheduler, so the menu
            // adapter is in place before any role-specific requests start.
            @Override
            public void onComplete() {
                fetchRoleData();
            }
        });
    }

    /**
     * Builds the menu adapter for the current role from the menu json.
     *
     * @param menuJson Holds the menu json.
     */
    private void parseMenuItems(String menuJson) {
        // The whole JSON is mapped onto ModuleItems, and roleId picks one of its lists. For
        // example, role "15" gets getBusDriverItems. Each item's runtime type later decides which
        // launcher dispatchMenuSelection calls. An unmatched role shows no_data_available and
        // returns at the null-adapter check, so it never also shows no_information_available.
        if (!TextUtils.isEmpty(menuJson)) {
            ModuleItems moduleItems = new com.google.gson.Gson().fromJson(menuJson, ModuleItems.class);
            if (moduleItems != null) {
                if (roleId.equalsIgnoreCase("0")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getHumanResourcesItems());
                } else if (roleId.equalsIgnoreCase("1")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getSalesExecutiveItems());
                } else if (roleId.equalsIgnoreCase("3")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getSchoolAdminItems());
                } else if (roleId.equalsIgnoreCase("2")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getSalesManagerItems());
                } else if (roleId.equalsIgnoreCase("10")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getFinancialDeptItems());
                } else if (roleId.equalsIgnoreCase("4")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getParentItems());
                } else if (roleId.equalsIgnoreCase("7")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getCustomerCareItems());
                } else if (roleId.equalsIgnoreCase("6")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getTechnicalSupportItems());
                } else if (roleId.equalsIgnoreCase("14")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getTeacherItems());
                } else if (roleId.equalsIgnoreCase("15")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getBusDriverItems());
                } else if (roleId.equalsIgnoreCase("9")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getAdministrationItems());
                } else if (roleId.equalsIgnoreCase("17")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getDispatchItems());
                } else if (roleId.equalsIgnoreCase("12")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getDeliveryTrackItems());
                } else if (roleId.equalsIgnoreCase("18")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getPhotoCropItems());
                } else if (roleId.equalsIgnoreCase("19")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getReadyToPrintOrderItems());
                } else if (roleId.equalsIgnoreCase("20")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getPrintingOrderItems());
                } else if (roleId.equalsIgnoreCase("21")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getInwardItems());
                } else if (roleId.equalsIgnoreCase("22")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getEmbossingItems());
                } else if (roleId.equalsIgnoreCase("23")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getQualityCheckItems());
                } else if (roleId.equalsIgnoreCase("24")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getLanyardMakingItems());
                } else if (roleId.equalsIgnoreCase("25")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getScreenPrintingItems());
                } else if (roleId.equalsIgnoreCase("26")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getOutwardItems());
                } else if (roleId.equalsIgnoreCase("13")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getMentorItems());
                } else if (roleId.equalsIgnoreCase("102")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getPreFranchiseItems());
                } else if (roleId.equalsIgnoreCase("103")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getSchoolAccountantItems());
                } else if (roleId.equalsIgnoreCase("104")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getPetrolAccountantItems());
                } else if (roleId.equalsIgnoreCase("27")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getDistanceTeamItems());
                } else if (roleId.equalsIgnoreCase("29")) {
                    menuAdapter = new HomeMenuAdapter2(this, moduleItems.getFieldSalesItems());
                } else {
                    showError(getString(R.string.no_data_available));
                }
                // This is reached as null only when no role branch matched, since every matching
                // branch assigns a new adapter.
                if (menuAdapter == null) {
                    return;
                }
                // Taps come back through onResult with the tapped model object. onOkClicked is
                // left empty because the adapter's listener only needs item selection.
                menuAdapter.setInterfaceListener(new LoadListener() {
                    @Override
                    public void onOkClicked() {
                    }

                    @Override
                    public void onResult(Object srcObject) {
                        dispatchMenuSelection(srcObject);
                    }
                });
                menuGridView.setAdapter(menuAdapter);
                return;
            }
        }
        // Reached when the JSON string is empty or Gson yields null for it.
        showError(getString(R.string.no_information_available));
    }

    /**
     * Customer care tiles add a "CustomerCareSelected" flag set to true and the role id from
     * loginInfo, on top of the usual unique-code extras.
     */
    private void openCustomerCareScreen(MenuLink menuItem) {
        if (menuItem.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuItem.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("CustomerCareSelected", true);
            intent.putExtra("RoleID", loginInfo.getRoleId());
            startActivity(intent);
        }
    }

    /**
     * The local roleId shadows the field on purpose: onCreate assigns the field only after this
     * method returns, so at this point the field still holds "". Roles "4" and "3" show the app
     * bar, make the wallet clickable and request the wallet amount.
     */
    private void setupViews() {
        apiEndpoints = ApiEndpoints.getInstance(this);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        String roleId = loginInfo.getRoleId();
        walletLayout = findViewById(R.id.wallet_layout_field);
        if (roleId.equals("4")
                || roleId.equals("3")) {
            appBarLayout.setVisibility(View.VISIBLE);
            walletLayout.setOnClickListener(v -> openRewardsScreen());
            // fetchWalletAmount runs before walletAmountView is bound a few lines below. That
            // works because the Volley response is delivered later on the main thread, after this
            // method has returned.
            fetchWalletAmount();
        }
        walletAmountView = findViewById(R.id.wallet_amount_field);
        organizationNameView = findViewById(R.id.organization_name_field);
        greetingMessages = new ArrayList<>();
        menuGridView = findViewById(R.id.menu_grid_view);
        // Sets the base URL to the value it already reads. The year-switch button runs the same
        // call when it is tapped.
        apiEndpoints.setBaseUrl(apiEndpoints.getBaseUrl());
        // Three columns with a 10-unit gap from SpacingItemDecoration. setHasFixedSize(false) lets
        // the grid resize itself as the adapter's content changes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(HomeScreenView.this, 3);
        menuGridView.addItemDecoration(new SpacingItemDecoration(10));
        menuGridView.setLayoutManager(gridLayoutManager);
        menuGridView.setItemAnimator(new DefaultItemAnimator());
        menuGridView.setHasFixedSize(false);
        switchYearButton = findViewById(R.id.switch_to_current_year_btn_field);
        selectedYearView = findViewById(R.id.selected_year_field);
        ImageView chatBotBtn = findViewById(R.id.chat_bot_btn_field);
        com.bumptech.glide.Glide.with(this).load(R.drawable.chat_bot_icon).into(chatBotBtn);
        // The click handler reads the field this.roleId, which onCreate has set by the time a tap
        // can happen. Role "3" opens SuperAdminChatBotView with the organization code, role "4"
        // opens PsChatBotView, and any other role does nothing.
        chatBotBtn.setOnClickListener(view -> {
            /*Start Chat Screen*/
            Intent intent = null;
            if (this.roleId.equals("3")) {
                intent = new Intent(HomeScreenView.this, SuperAdminChatBotView.class);
                intent.putExtra("OrganizationCode", loginInfo.
                        getOrganizationCode());
            } else if (this.roleId.equals("4")) {
                intent = new Intent(HomeScreenView.this, PsChatBotView.class);
            }
            if (intent != null) {
                startActivity(intent);
            }
        });
        // Results are delivered on the main thread so onNext can update views directly.
        // subscribeOn(io) only affects where the subscription itself is made.
        ContentValuesBus.instance.getSubject().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<NamedValue>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                busDisposable = disposable;
            }

            @Override
            public void onNext(NamedValue namedValue) {
                String key = namedValue.getKey();
                // The label joins the selected string, the colon string and the year with no
                // spaces in between. For example, a value "Y" gives the selected text, then the
                // colon text, then "Y".
                if (key.equals("tag_change_history")) {
                    String selectedYear = (String) namedValue.getValue();
                    switchYearButton.setVisibility(View.VISIBLE);
                    selectedYearView.setVisibility(View.VISIBLE);
                    String selectedTitle = String.format("%s%s%s",
                            getString(R.string.selected),
                            getString(R.string.colon), selectedYear);
                    selectedYearView.setText(selectedTitle);
                } else if (key.equals("tag_update_rewards")) {
                    // The cast expects an Integer value. The total is replaced rather than added
                    // to, and updateWalletAmount then shows it if it is positive.
                    walletTotal = (Integer) namedValue.getValue();
                    updateWalletAmount();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });

        // Restores the base URL and hides both the year label and the button. A new
        // "tag_change_history" event makes them visible again.
        switchYearButton.setOnClickListener(v -> {
            apiEndpoints.setBaseUrl(apiEndpoints.getBaseUrl());
            switchYearButton.setVisibility(View.GONE);
            selectedYearView.setVisibility(View.GONE);
        });
    }

    /**
     * MenuItem2 tiles pass AdminID from getUcode and the unique code as OrganizationID and
     * ExecutiveID.
     */
    private void openAdminReportScreen(MenuItem2 menuItem2) {
        if (menuItem2.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuItem2.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * Choosing Yes runs logoutSelected and then dismisses the dialog. Choosing No only dismisses
     * it. The session is cleared later, from the logout request's callbacks.
     */
    private void confirmLogout() {
        AlertDialog.Builder logoutDialog = new AlertDialog.Builder(HomeScreenView.this);
        logoutDialog.setTitle(getString(R.string.dialog_message));
        logoutDialog.setMessage(getString(R.string.logout_message));
        logoutDialog.setNegativeButton(getString(R.string.no_text), (dialog, which) -> dialog.dismiss());
        logoutDialog.setPositiveButton(getString(R.string.yes_text), (dialog, which) -> {
            logoutSelected();
            dialog.dismiss();
        });
        logoutDialog.show();
    }

    /**
     * This method routes to the selected menu item.
     *
     * @param selectedMenuItem Holds the selected menu item.
     */
    private void dispatchMenuSelection(Object selectedMenuItem) {
        // The flag is set before routing, whatever the tapped type is. The checks run in order and
        // the first instanceof match wins, so if one model type extends another, the order decides
        // which launcher runs. An unmatched type is ignored.
        AppConstants.featureOne = true;
        if (selectedMenuItem instanceof MenuEntry5) {
            openStudentDetailScreen((MenuEntry5) selectedMenuItem);
        } else if (selectedMenuItem instanceof HomeMenuItem) {
            // Speech in progress is stopped before opening a HomeMenuItem screen, so the welcome
            // text does not keep playing over the next activity.
            shutdownTextToSpeech();
            openOrgNameScreen((HomeMenuItem) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuOption) {
            openExecutiveDashboard((MenuOption) selectedMenuItem);
        } else if (selectedMenuItem instanceof ClassMenuItem) {
            ClassMenuItem classMenuItem = (ClassMenuItem) selectedMenuItem;
            openClassMenuScreen(classMenuItem);
        } else if (selectedMenuItem instanceof MenuCard2) {
            openOrgCodeScreen((MenuCard2) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuLink2) {
            openExecutiveDetailScreen((MenuLink2) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuEntry6) {
            openExecutiveListScreen((MenuEntry6) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuCard3) {
            openStudentListScreen((MenuCard3) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuLink) {
            openCustomerCareScreen((MenuLink) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuEntry4) {
            openExecutiveScreen((MenuEntry4) selectedMenuItem);
        } else if (selectedMenuItem instanceof ClassMenuItem2) {
            openOrganizationScreen((ClassMenuItem2) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuGridItem) {
            openVehicleScreen((MenuGridItem) selectedMenuItem);
        } else if (selectedMenuItem instanceof AdministrationMenuItem) {
            openAdminScreen((AdministrationMenuItem) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuItem2) {
            openAdminReportScreen((MenuItem2) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuItem4) {
            openAdminPanel((MenuItem4) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuEntry) {
            openAdminListScreen((MenuEntry) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuEntry3) {
            openAdminSubScreen((MenuEntry3) selectedMenuItem);
        } else if (selectedMenuItem instanceof PrintingMenuItem) {
            openAdminOrgListScreen((PrintingMenuItem) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuItem3) {
            openAdminDetailScreen((MenuItem3) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuData) {
            openAdminDashboard((MenuData) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuEntry2) {
            openAdminCodeScreen((MenuEntry2) selectedMenuItem);
        } else if (selectedMenuItem instanceof ClassMenuCard) {
            openAdminOrgScreen((ClassMenuCard) selectedMenuItem);
        } else if (selectedMenuItem instanceof ScreenPrintingMenuItem) {
            openAdminCodeListScreen((ScreenPrintingMenuItem) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuItem5) {
            openAdminSettings((MenuItem5) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuCard) {
            openAdminOrganizationScreen((MenuCard) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuTile) {
            openUniqueCodeListScreen((MenuTile) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuTile4) {
            openStudentCodeScreen((MenuTile4) selectedMenuItem);
        } else if (selectedMenuItem instanceof ClassMenuItem3) {
            openReportScreen((ClassMenuItem3) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuTile3) {
            openUniqueCodeScreen((MenuTile3) selectedMenuItem);
        } else if (selectedMenuItem instanceof MenuItem6) {
            openStudentScreen((MenuItem6) selectedMenuItem);
        }
    }

    /**
     * Nulls the cached login, class list, call-log flag and unique code, so later launches find no
     * session. It then starts LoginScreenView with CLEAR_TOP and an "EXIT" extra, resets the
     * language to English, stops the location and automatic-report services, refreshes the base
     * URL and cancels every notification from this app.
     */
    private void clearSessionAndExit() {

        ObjectCache.saveObject("cache_login_information",
                HomeScreenView.this, null, 1);

        /*Clear student list when logout is called*/
        ObjectCache.saveObject("cache_student_classes_information", HomeScreenView.this,
                null, 1);

        ObjectCache.saveObject("cache_capture_call_logs",
                HomeScreenView.this, null, 1);
        ObjectCache.saveObject("cache_login_unique_code", HomeScreenView.this, null, 1);

        Intent intent = new Intent(HomeScreenView.this, LoginScreenView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        // The language is reset before startActivity, so the login screen is created with the
        // English setting.
        AppUtils.setLanguage(this, "en");
        startActivity(intent);

        // Stop the location service
        stopLocationService();

        apiEndpoints.refreshBaseUrl();

        /*Clear all notifications*/
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        /*Stop Automatic Reports Service*/
        Intent automaticReportsIntent = new Intent(HomeScreenView.this, AutomaticReportsService.class);
        stopService(automaticReportsIntent);

        // Clear cached voice report data
        ObjectCache.saveObject("cache_organization_fees_voice_reports", HomeScreenView.this, null, 1);
        ObjectCache.saveObject("cache_organization_absent_voice_reports", HomeScreenView.this, null, 1);
        /*Disable auto initialize*/
        com.google.firebase.messaging.FirebaseMessaging.getInstance().setAutoInitEnabled(false);

        // deleteInstanceId is a blocking network call, so it runs on a separate thread. A failure
        // is only logged and does not hold up finish.
        new Thread(() -> {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException ex) {
                DebugLog.logDebug("Deregister fcm", ex.getMessage());
            }
        }).start();

        finish();
    }

    /**
     * ClassMenuItem3 tiles pass only the user's unique code.
     */
    private void openReportScreen(ClassMenuItem3 classMenuItem3) {
        if (classMenuItem3.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + classMenuItem3.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuEntry tiles use the admin extra set: AdminID from getUcode, and OrganizationID and
     * ExecutiveID from getUniqueCode.
     */
    private void openAdminListScreen(MenuEntry menuItem) {
        if (menuItem.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuItem.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * Unlike most launchers here, this one and openStudentScreen skip a null class name silently
     * and treat only the exact name "Logout" as logout. A name such as "LogoutView" is therefore
     * launched as an activity.
     */
    private void openUniqueCodeScreen(MenuTile3 menuTile3) {
        String targetName = menuTile3.getClassName();
        if (targetName != null) {
            if (targetName.equals("Logout")) {
                confirmLogout();
            } else {
                String fullClassPath = getPackageName() + ".views." + menuTile3.getClassName();
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), fullClassPath);
                intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
                startActivity(intent);
            }
        }
    }

    /**
     * Same null and exact-"Logout" handling as openUniqueCodeScreen. It also adds ExecutiveID.
     */
    private void openStudentScreen(MenuItem6 menuItem6) {
        String targetName = menuItem6.getClassName();
        if (targetName != null) {
            if (targetName.equals("Logout")) {
                confirmLogout();
            } else {
                String fullClassPath = getPackageName() + ".views." + menuItem6.getClassName();
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), fullClassPath);
                intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
                intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
                startActivity(intent);
            }
        }
    }

    /**
     * Passes the whole loginInfo object along with the class id, the current coordinates and the
     * field roleId, so the target screen gets the data the student-organization lookup filled in.
     */
    private void openStudentDetailScreen(MenuEntry5 menuEntry5) {
        if (menuEntry5.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuEntry5.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationCode", loginInfo.getOrganizationCode());
            intent.putExtra("StudentUniqueCode", loginInfo.getUniqueCode());
            intent.putExtra("LoginInfo", loginInfo);
            intent.putExtra("SelectedClassDetails", loginInfo.getClassId());
            intent.putExtra("Latitude", latitude);
            intent.putExtra("Longitude", longitude);
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            intent.putExtra("role_id", roleId);
            startActivity(intent);
        }
    }

    /**
     * Here ExecutiveID comes from getUcode, while OrganizationID comes from getUniqueCode.
     */
    private void openExecutiveDetailScreen(MenuLink2 menuLink2) {
        if (menuLink2.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuLink2.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("ExecutiveID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuItem3 tiles use the same admin extra set as openAdminListScreen.
     */
    private void openAdminDetailScreen(MenuItem3 menuItem3) {
        if (menuItem3.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuItem3.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuData tiles use the same admin extra set.
     */
    private void openAdminDashboard(MenuData menuData) {
        if (menuData.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuData.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * Adds OrganizationCode, also taken from getUniqueCode, to the admin extra set.
     */
    private void openAdminOrganizationScreen(MenuCard menuCard) {
        if (menuCard.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuCard.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationCode", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuEntry2 tiles use the admin extra set.
     */
    private void openAdminCodeScreen(MenuEntry2 menuEntry2) {
        if (menuEntry2.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuEntry2.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuItem4 tiles use the admin extra set. ExecutiveID is written twice, and the second put
     * replaces the first with the same value.
     */
    private void openAdminPanel(MenuItem4 menuItem4) {
        if (menuItem4.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuItem4.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuItem5 tiles use the admin extra set.
     */
    private void openAdminSettings(MenuItem5 menuItem5) {
        if (menuItem5.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuItem5.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * Passes the unique code and the organization code. For role "4", the organization code was
     * set by the student organization lookup.
     */
    private void openStudentCodeScreen(MenuTile4 menuTile4) {
        if (menuTile4.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuTile4.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationCode", loginInfo.getOrganizationCode());
            startActivity(intent);
        }
    }

    /**
     * Passes organizationName from the field, which is null unless postOrganizationDetailsRequest
     * has run for a role other than "14".
     */
    private void openOrgNameScreen(HomeMenuItem menuItem) {
        if (menuItem.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuItem.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationCode", loginInfo.getOrganizationCode());
            intent.putExtra("OrganizationName", organizationName);
            intent.putExtra("role_id", roleId);
            startActivity(intent);
        }
    }

    /**
     * MenuOption tiles pass the user's unique code as ExecutiveID and OrganizationID.
     */
    private void openExecutiveDashboard(MenuOption menuOption) {
        if (menuOption.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuOption.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuCard2 tiles pass the unique code under four extra names.
     */
    private void openOrgCodeScreen(MenuCard2 menuCard2) {
        if (menuCard2.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuCard2.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationCode", loginInfo.getUniqueCode());
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuCard3 tiles use the same four extras as openOrgCodeScreen.
     */
    private void openStudentListScreen(MenuCard3 menuCard3) {
        if (menuCard3.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuCard3.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationCode", loginInfo.getUniqueCode());
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuEntry6 tiles pass only ExecutiveID and OrganizationID.
     */
    private void openExecutiveListScreen(MenuEntry6 menuEntry6) {
        if (menuEntry6.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuEntry6.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * PrintingMenuItem tiles use the admin extra set plus OrganizationCode.
     */
    private void openAdminOrgListScreen(PrintingMenuItem printingMenuItem) {
        if (printingMenuItem.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + printingMenuItem.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationCode", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * ScreenPrintingMenuItem tiles use the admin extra set plus OrganizationCode.
     */
    private void openAdminCodeListScreen(ScreenPrintingMenuItem screenPrintingMenuItem) {
        if (screenPrintingMenuItem.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + screenPrintingMenuItem.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            intent.putExtra("OrganizationCode", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuEntry3 tiles use the admin extra set.
     */
    private void openAdminSubScreen(MenuEntry3 menuEntry3) {
        if (menuEntry3.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuEntry3.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("AdminID", loginInfo.getUcode());
            intent.putExtra("OrganizationID", loginInfo.getUniqueCode());
            intent.putExtra("ExecutiveID", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * MenuTile tiles pass only the unique code.
     */
    private void openUniqueCodeListScreen(MenuTile menuTile) {
        if (menuTile.getClassName().contains("Logout")) {
            confirmLogout();
        } else {
            String fullClassPath = getPackageName() + ".views." + menuTile.getClassName();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), fullClassPath);
            intent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            startActivity(intent);
        }
    }

    /**
     * Shows only the first stored message. An empty list shows nothing, which is the case when the
     * response held no notices. The transaction is begun even while finishing, but show is skipped
     * then.
     */
    private void showGreetingDialog() {
        if (!greetingMessages.isEmpty()) {
            DialogFragment greetingFragment = GreetingMessageDialog.newInstance(greetingMessages.get(0));
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (!isFinishing()) {
                greetingFragment.show(ft, "Show Greeting");
            }
        }
    }

    /**
     * Shows the first stored message in the advertisement dialog. For role "4" the general
     * greeting request is skipped, so the list holds only parent greeting results here.
     */
    private void showAddDialog() {
        if (!greetingMessages.isEmpty()) {
            DialogFragment greetingFragment = AdvertisementDialog.newInstance(greetingMessages.get(0));
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (!isFinishing()) {
                greetingFragment.show(ft, "Show Add");
            }
        }
    }

    /**
     * The date range runs from today to tomorrow in CommonUtils' month/day/year slash format. The
     * request object is wrapped in a one-element array under "DOC". Offline, nothing is sent and
     * no dialog appears.
     */
    private void fetchGreetingMessages() {
        if (NetworkUtils.isNetworkAvailable(HomeScreenView.this)) {
            try {
                Calendar calendar = Calendar.getInstance();
                String fromDate = CommonUtils.formatDateMdySlash(calendar);
                // Calendar.add rolls over month and year boundaries, so on the last day of a month
                // the end date is the first day of the next month.
                calendar.add(Calendar.DATE, 1);
                String toDate = CommonUtils.formatDateMdySlash(calendar);
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("SCODE", "");
                jsonObject.put("FROMDATE", fromDate);
                jsonObject.put("TODATE", toDate);
                jsonObject.put("TID", 900);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("DOC", jsonArray.toString());
                JSONObject jsonRequest = new JSONObject(params.toString());
                postGreetingRequest(jsonRequest);
            } catch (Exception e) {
                DebugLog.logInfo("get greeting messages exception ", e.getMessage());
            }
        }
    }

    private void postGreetingRequest(JSONObject jsonObject) {
        // The result field is a JSON string of notices, parsed by Gson into an array. Results are
        // appended to greetingMessages. The dialog method runs even when nothing was added and
        // checks for an empty list itself. A parse exception skips the dialog.
        String url = apiEndpoints.getTopicPosted22Url;
        DebugLog.logInfo("get greeting messages url ", url);
        DebugLog.logInfo("get greeting messages request ", jsonObject.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                response -> {
                    try {
                        DebugLog.logInfo("get greeting messages Response ", response.toString());
                        String resultStr = response.getString("GetTopicPosted22Result");
                        if (!TextUtils.isEmpty(resultStr)) {
                            com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                            NoticeDetails[] noticeDetails = jsonParser.fromJson(resultStr, NoticeDetails[].class);
                            if (noticeDetails != null && noticeDetails.length > 0) {
                                greetingMessages.addAll(Arrays.asList(noticeDetails));
                            }
                        }
                        showGreetingDialog();
                    } catch (Exception e) {
                        DebugLog.logInfo("get greeting messages exception ", e.getMessage());
                    }
                }, error -> DebugLog.logDebug("get greeting messages error", "" + error)) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * This method retrieves the organization details.
     */
    private void postOrganizationDetailsRequest(JSONObject jsonObject) {
        // Sent for roles "3" and "14". parseStatusResponse splits the result into a status key and
        // a JSON value, and only a "success" status with a non-empty array is used. The finally
        // block and the error callback both call startLocationTracking, so it runs whatever the
        // outcome.
        String url = apiEndpoints.getSchoolDetailsUrl2;
        DebugLog.logInfo("Get Organization Details request url ", url);
        DebugLog.logInfo("Get Organization Details request ", jsonObject.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, response -> {
            try {
                DebugLog.logInfo("Get Organization Details Response ", response.toString());
                NamedValue returnMessage = CommonUtils.parseStatusResponse(HomeScreenView.this,
                        response.getString(SoapResultNames.schoolDetailsResult));
                String statusStr = returnMessage.getKey();
                String jsonString = (String) returnMessage.getValue();
                if (statusStr.equalsIgnoreCase("success")) {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    if (jsonArray.length() > 0) {
                        JSONObject parentInfoObject = jsonArray.getJSONObject(0);
                        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                        SchoolProfile2 schoolProfile2 = jsonParser.fromJson(parentInfoObject.toString(),
                                SchoolProfile2.class);
                        if (roleId.equalsIgnoreCase("14")) {
                            // This local shadows the field, so for role "14" the field
                            // organizationName stays unchanged and no welcome speech is played.
                            // Only the header text is updated.
                            String organizationName = schoolProfile2.getOrganizationName();
                            if (!TextUtils.isEmpty(organizationName)) {
                                organizationNameView.setText(organizationName);
                            }
                        } else {
                            // The field gets the authorised person's name for the spoken welcome,
                            // while the header shows the organization name from the same profile.
                            organizationName = schoolProfile2.getAuthorisedPersonName();
                            /*Play welcome message*/
                            playWelcomeMessageIfNeeded();
                            setOrganizationName(schoolProfile2.getOrganizationName());
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("Get Organization Details Response exception ", e.getMessage());
            } finally {
                /*Start location tracking*/
                startLocationTracking();
            }
        }, error -> {
            DebugLog.logInfo("Get Organization Details Response error ",
                    ErrorMessages.getErrorMessage(error, HomeScreenView.this));
            /*Start location tracking*/
            startLocationTracking();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * This method retrieves parent's greetings
     */
    private void fetchParentGreetings() {
        // Same request shape as fetchGreetingMessages, but SCODE carries the user's unique code
        // and TID is 700. It is called only after a successful student organization lookup.
        if (NetworkUtils.isNetworkAvailable(HomeScreenView.this)) {
            try {
                Calendar calendar = Calendar.getInstance();
                String fromDate = CommonUtils.formatDateMdySlash(calendar);
                calendar.add(Calendar.DATE, 1);
                String toDate = CommonUtils.formatDateMdySlash(calendar);
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("SCODE", loginInfo.getUniqueCode());
                jsonObject.put("FROMDATE", fromDate);
                jsonObject.put("TODATE", toDate);
                jsonObject.put("TID", 700);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("DOC", jsonArray.toString());
                JSONObject jsonRequest = new JSONObject(params.toString());
                postParentGreetingRequest(jsonRequest);
            } catch (Exception e) {
                DebugLog.logInfo("get parent greeting messages exception ", e.getMessage());
            }
        }
    }

    /**
     * This method sends a request to get the parent's greeting messages.
     */
    private void postParentGreetingRequest(JSONObject jsonObject) {
        // Parses the parent greeting notices into greetingMessages and then shows the
        // advertisement dialog rather than the greeting dialog.
        String url = apiEndpoints.getTopicPosted13Url;
        DebugLog.logInfo("get parent greeting messages url ", url);
        DebugLog.logInfo("get parent greeting messages request ", jsonObject.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                response -> {
                    try {
                        DebugLog.logInfo("get parent greeting messages Response ", response.toString());
                        String resultStr = response.getString("GetTopicPosted13Result");
                        if (!TextUtils.isEmpty(resultStr)) {
                            com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                            NoticeDetails[] noticeDetails = jsonParser.fromJson(resultStr,
                                    NoticeDetails[].class);
                            if (noticeDetails != null && noticeDetails.length > 0) {
                                greetingMessages.addAll(Arrays.asList(noticeDetails));
                            }
                        }
                        showAddDialog();
                    } catch (Exception e) {
                        DebugLog.logInfo("get parent greeting messages exception ", e.getMessage());
                    }
                }, error -> DebugLog.logDebug("get parent greeting messages error", "" + error)) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * The return after queueing skips the error dialog on success. An exception while building the
     * request shows its message, and no network shows internet_fail. In both cases the dialog's OK
     * leads to onOkClicked, which clears the session.
     */
    private void fetchStudentOrganization() {
        String resultMessage;
        if (NetworkUtils.isNetworkAvailable(HomeScreenView.this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("StudentCode", loginInfo.getUniqueCode());
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("SUCCODESenapathi", jsonArray.toString());
                JSONObject jsonRequest = new JSONObject(params.toString());
                postStudentOrganizationRequest(jsonRequest);
                return;
            } catch (Exception e) {
                resultMessage = e.getMessage();
            }
        } else {
            resultMessage = getString(R.string.internet_fail);
        }
        /*Display error message*/
        showError(resultMessage);
    }

    /**
     * Needs a "success" status and a non-empty array. Any other outcome shows
     * please_try_after_some_time. A missing key in the first object makes getString or getInt
     * throw JSONException, which shows that exception's message instead.
     */
    private void postStudentOrganizationRequest(JSONObject jsonObject) {
        String url = apiEndpoints.getOcodeByStuCodeUrl;
        DebugLog.logInfo("Get Student Organization Details URL ", url);
        DebugLog.logInfo("Get Student Organization Details request ", jsonObject.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject, response -> {
            try {
                String resultMessage;
                DebugLog.logInfo("Get Student Organization Details Response ",
                        response.toString());
                NamedValue returnMessage = CommonUtils.parseStatusResponse(HomeScreenView.this,
                        response.getString("GetOcodeByStuCodeResult"));
                String statusStr = returnMessage.getKey();
                if (statusStr.equalsIgnoreCase("success")) {
                    String jsonString = (String) returnMessage.getValue();
                    if (!TextUtils.isEmpty(jsonString)) {
                        JSONArray jsonArray = new JSONArray(jsonString);
                        if (jsonArray.length() > 0) {

                            JSONObject esEntities = jsonArray.getJSONObject(0);

                            String organizationCode = esEntities.getString("OrganisationCode");
                            // This local shadows the field, so the organization name goes only to
                            // the header and is not used for the welcome speech.
                            String organizationName = esEntities.getString("OrganizationName");
                            int classId = esEntities.getInt("ClassId");
                            String studentName = esEntities.getString("StudentName");
                            String className = esEntities.getString("ClassName");

                            loginInfo.setOrganizationCode(organizationCode);
                            loginInfo.setClassId(classId);
                            loginInfo.setStudentName(studentName);
                            loginInfo.setClassName(className);


                            // The enriched loginInfo is cached, so later launches that read
                            // "cache_login_information" get the organization code and class id
                            // without repeating this lookup.
                            ObjectCache.saveObject("cache_login_information", HomeScreenView.this,
                                    loginInfo, 1);

                            /*Set organization name*/
                            setOrganizationName(organizationName);

                            /*Retrieve parent's greeting messages*/
                            fetchParentGreetings();

                            // Set only after a successful lookup, just after the parent greeting
                            // request is queued.
                            AppConstants.featureTwo = true;

                            return;
                        } else {
                            resultMessage = getString(R.string.please_try_after_some_time);
                        }
                    } else {
                        resultMessage = getString(R.string.please_try_after_some_time);
                    }
                } else {
                    resultMessage = getString(R.string.please_try_after_some_time);
                }
                /*Display error message*/
                showError(resultMessage);
            } catch (Exception e) {
                /*Display error message*/
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Get Student Organization Details error", "" + error);
            showError(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Asks for the scratch cards of the user's unique code with Mode 2. It is called only for
     * roles "4" and "3". Offline, nothing is sent and the wallet stays hidden.
     */
    private void fetchWalletAmount() {
        if (NetworkUtils.isNetworkAvailable(HomeScreenView.this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("OrganisationCode", loginInfo.getUniqueCode());
                jsonObject.put("Mode", 2);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                params.put("ScratchCard", jsonArray.toString());
                JSONObject jsonRequest = new JSONObject(params.toString());
                postWalletAmountRequest(jsonRequest);
            } catch (Exception e) {
                DebugLog.logDebug("Exception", e.getMessage());
            }
        }
    }

    /**
     * Adds up getScratchAmount for cards whose getActive() is 1. For example, cards of 50
     * (active), 20 (inactive) and 30 (active) add 80. The sum is added to the current walletTotal.
     * The finally block refreshes the display even after a parse error, but the error callback
     * does not.
     */
    private void postWalletAmountRequest(JSONObject jsonRequest) {
        String url = apiEndpoints.getScratchCardUrl;
        DebugLog.logInfo("get wallet amount url ", url);
        DebugLog.logInfo("get wallet amount request ", jsonRequest.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonRequest, response -> {
            try {
                DebugLog.logInfo("get wallet amount Response ",
                        response.toString());
                NamedValue returnMessage = CommonUtils.parseStatusResponse(HomeScreenView.this,
                        response.getString("ScratchCardResult"));
                String statusStr = returnMessage.getKey();
                if (statusStr.equalsIgnoreCase("success")) {
                    String jsonString = (String) returnMessage.getValue();
                    com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                    ScratchCard[] scratchCards = jsonParser.fromJson(jsonString, ScratchCard[].class);
                    if (scratchCards != null && scratchCards.length > 0) {
                        for (ScratchCard scratchCard : scratchCards) {
                            /*If the card is active, then count the amount*/
                            if (scratchCard.getActive() == 1) {
                                walletTotal += scratchCard.getScratchAmount();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("get wallet amount exception ", e.getMessage());
            } finally {
                updateWalletAmount();
            }
        }, error -> DebugLog.logDebug("get wallet amount error", "" + error)) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Starts the welcome speech and marks it as played.
     */
    private void playWelcomeSpeech() {
        // The played flag is stored as soon as the engine is created, before it reports its
        // status. A failed initialisation still counts as played, and the welcome is not tried
        // again.
        textToSpeech = new TextToSpeech(HomeScreenView.this, ttsInitListener);
        ObjectCache.saveObject("cache_played_welcome_message",
                HomeScreenView.this, Boolean.TRUE, 1);
    }

    /**
     * Builds a log-transaction body with MID 1, the unique code under UID and UCODE, description
     * "Logout" and duration 0. With no network, nothing is sent and clearSessionAndExit is not
     * reached.
     */
    private void logoutSelected() {
        if (NetworkUtils.isNetworkAvailable(HomeScreenView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                jsonObject.put("MID", 1);
                jsonObject.put("UID", loginInfo.getUniqueCode());
                jsonObject.put("UCODE", loginInfo.getUniqueCode());
                jsonObject.put("Description", "Logout");
                jsonObject.put("Duration", 0);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                params.put("LogTransaction", jsonArray.toString());
                JSONObject jsonRequest = new JSONObject(params.toString());
                postLogout(jsonRequest);
            } catch (Exception e) {
                DebugLog.logDebug("logoutSelected", e.getMessage());
            }
        }
    }

    /**
     * A loading dialog covers the round trip. Both the success and the error callbacks dismiss it
     * and then clear the session, so logout finishes whatever the server replies. The headers are
     * built here with only a JSON content type, rather than through AppUtils.getJsonHeaders.
     */
    private void postLogout(JSONObject jsonRequest) {
        String url = apiEndpoints.logTransactionExternalUrl;
        DebugLog.logInfo("logout url ", url);
        DebugLog.logInfo("logout request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(HomeScreenView.this);
        JsonObjectRequest splashData = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, response -> {
            AppUtils.dismissLoadingDialog();
            DebugLog.logInfo("logout response", "" + response);
            /*Clear session and exit*/
            clearSessionAndExit();
        }, error -> {
            AppUtils.dismissLoadingDialog();
            DebugLog.logDebug("logout error", "" + error);
            /*Clear session and exit*/
            clearSessionAndExit();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(splashData);
    }

    /**
     * The token arrives asynchronously. On failure only the exception message is logged. A
     * non-empty token is registered only when the network is available, together with the device's
     * ANDROID_ID, the unique code and the role id as UserType.
     */
    private void registerFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                DebugLog.logDebug("getInstanceId failed", Objects.requireNonNull
                        (task.getException()).getMessage());
            } else {
                String keyToken = Objects.requireNonNull(task.getResult()).getToken();
                DebugLog.logInfo("FCM Token key", keyToken);
                if (!TextUtils.isEmpty(keyToken)) {
                    if (NetworkUtils.isNetworkAvailable(HomeScreenView.this)) {
                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();

                        try {
                            jsonObject.put("PushNotficRegid", keyToken);
                            jsonObject.put("DEVICEID", android.provider.Settings.Secure.getString(
                                    getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                            jsonObject.put("LoginID", loginInfo.getUniqueCode());
                            jsonObject.put("UCODE", loginInfo.getUniqueCode());
                            jsonObject.put("SCODE", "");
                            jsonObject.put("STATUS", 0);
                            jsonObject.put("ClassId", 0);
                            jsonObject.put("UserType", loginInfo.getRoleId());
                            jsonArray.put(jsonObject);
                            Map<String, String> params = new HashMap<>();
                            params.put("REGID", jsonArray.toString());
                            JSONObject jsonRequest = new JSONObject(params.toString());
                            postFcmRegistration(jsonRequest);
                        } catch (Exception e) {
                            DebugLog.logInfo("fcm registration exception ", e.getMessage());
                        }
                    }
                }
            }
        });
    }


    /**
     * This method sends the push notification registration request.
     *
     * @param jsonRequest Holds the request object.
     */
    private void postFcmRegistration(JSONObject jsonRequest) {
        // The response is only logged, and nothing in this class depends on the registration's
        // outcome.
        String url = apiEndpoints.pushNotificationRegIdUrl;
        DebugLog.logInfo("gcm registration url ", url);
        DebugLog.logInfo("gcm registration request ", jsonRequest.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonRequest, response -> {
            try {
                DebugLog.logInfo("fcm registration Response ",
                        response.toString());
            } catch (Exception e) {
                DebugLog.logInfo("fcm registration exception ", e.getMessage());
            }
        }, error -> DebugLog.logDebug("fcm registration error", "" + error)) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Called when the OK dialog from showError is confirmed. The session is cleared and the
     * activity finishes, so any error reported through showError ends at the login screen.
     */
    @Override
    public void onOkClicked() {
        clearSessionAndExit();
        finishActivity();
    }

    /**
     * This method stops the activity
     */
    private void finishActivity() {
        finish();
    }

    /**
     * Required by the GoogleApiClient callback interfaces. Location settings here go through
     * SettingsClient instead, so these stay empty.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int result) {
    }

    /**
     * Only RESULT_OK is handled, so a refused resolution dialog leaves tracking off. Request code
     * 100 means the location settings were resolved, and the location service is started. Any
     * other request code returning OK checks the settings again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /*Based on Status code make decision*/
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    /*Turned ON location service*/
                    case 100:
                        /*Start Location updates service*/
                        startLocationService();
                        break;

                    default:
                        checkLocationSettings();
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks the location settings and starts the location service when they are satisfied.
     */
    private void checkLocationSettings() {
        // If the settings are already met, the service starts right away. A resolvable failure
        // opens the system dialog with request code 100, and onActivityResult picks up the answer.
        // Other failures are ignored.
        com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationRequestBuilder.build());
        task.addOnSuccessListener(locationSettingsResponse -> {
            /*Start Location updates service*/
            startLocationService();
        });

        task.addOnFailureListener(e -> {
            if (e instanceof com.google.android.gms.common.api.ApiException) {
                /*6: the settings can be changed by the user*/
                if (((com.google.android.gms.common.api.ApiException) e).getStatusCode() == 6) {
                    try {
                        // Ask the user to change the settings; the result arrives in onActivityResult().
                        ((ResolvableApiException) e).startResolutionForResult(HomeScreenView.this, 100);
                    } catch (IntentSender.SendIntentException sendEx) {
                        showError(sendEx.getMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permission request uses code 100, which onRequestPermissionsResult handles by
        // preparing the external directory.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_view);
        DebugLog.logInfo("Activity", "HomeScreenView");
        String[] perms = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE"};

        /*Request permissions*/
        super.requestPermissionsIfNeeded(perms, R.string.runtime_permissions_txt, 100);

        // When the intent has extras, loginInfo comes only from the "LoginInfo" extra and the
        // cache is not consulted. So extras without that key leave loginInfo null and end in the
        // error dialog.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginInfo = (LoginUser) bundle.get("LoginInfo");
            logoutCalled = bundle.getBoolean("LogoutCalled");
        } else {
            loginInfo = loadLoginInfo();
        }
        // Returning here leaves the views unbound and the receiver unregistered. onDestroy still
        // works, because unregistering an unknown receiver does nothing.
        if (loginInfo == null) {
            /*Display error message*/
            showError(getString(R.string.webservice_error_found));
            return;
        }
        if (logoutCalled) {
            /*Update login information*/
            loginInfo = loadLoginInfo();
            apiEndpoints = ApiEndpoints.getInstance(this);
            logoutSelected();
        } else {
            // setupViews has to run first because it binds the views and creates greetingMessages.
            // roleId is assigned after it, and loadMenuItems runs asynchronously, so fetchRoleData
            // sees the final roleId.
            setupViews();
            exitAllowed = loginInfo.getBackEnabled();
            roleId = loginInfo.getRoleId();
            loadMenuItems();
            registerFcmToken();

            /*Register receiver for fetching location updates*/
            IntentFilter intentFilter = new IntentFilter("com.britera.sucworld.send_location_details_using_broadcast_receiver");
            android.support.v4.content.LocalBroadcastManager.getInstance(HomeScreenView.this).registerReceiver(locationReceiver, intentFilter);

            // An empty role id reports missing information. The asynchronous parseMenuItems also
            // reports no_data_available for it.
            if (TextUtils.isEmpty(roleId)) {
                /*Display error message*/
                showError(getString(R.string.no_information_available));
            }

            /*Save the capture call logs flag*/
            cacheLoginFlags();
        }
    }

    /**
     * Speaks the message carried by a new intent.
     *
     * @param intent Holds the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.logInfo("onNewIntent", "Called");

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing "Message" key gives null, which is passed to speak as the text.
            final String message = bundle.getString("Message");
            DebugLog.logInfo("Message", message);
            // Each intent with extras shuts down the previous engine, then creates a new one and
            // replaces the field. shutdownTextToSpeech and onDestroy then reach only the latest engine.
            shutdownTextToSpeech();
            textToSpeech = new TextToSpeech(HomeScreenView.this, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, null);
                }
            });
        }
    }

    /**
     * Sets the field as a side effect. When the cache is empty, the current field is returned,
     * which is null on the first call from onCreate and the extra's value on the logout path.
     */
    private LoginUser loadLoginInfo() {
        Object objectFromCache = ObjectCache.loadObject("cache_login_information", HomeScreenView.this);
        if (objectFromCache != null) {
            loginInfo = (LoginUser) objectFromCache;
        }
        return loginInfo;
    }

    @Override
    public void onResult(Object srcObject) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters the location receiver, stops speech and disposes of the bus subscription, so
        // none of them outlive the activity.
        super.onDestroy();
        /*Unregister receiver*/
        android.support.v4.content.LocalBroadcastManager.getInstance(HomeScreenView.this).unregisterReceiver(locationReceiver);

        // Shutdown text to speech
        shutdownTextToSpeech();
        if (busDisposable != null) {
            busDisposable.dispose();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Called by BasePermissionActivity once the requested permissions are granted, so the
        // app's external directory can be prepared.
        CommonUtils.getAppExternalDir(HomeScreenView.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 20 shows a toast when the first permission is denied or the request was cancelled
        // with empty arrays. Code 100 matches the request made in onCreate. Other codes are
        // ignored.
        switch (requestCode) {
            case 20: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != 0) {
                    Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG).show();
                }
                return;
            }

            case 100:
                CommonUtils.getAppExternalDir(HomeScreenView.this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When back is not allowed, the key press is consumed, so the home screen stays open.
        if (exitAllowed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
