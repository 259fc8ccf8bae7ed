/*
 * A driver's trip screen: it shows the bus on a map, streams its location and speed to a bound
 * upload service, and handles pass scans and an emergency alert. onCreate reads the vehicle
 * number, starting coordinates and speed limit from the launching intent, then starts and binds
 * SendUniqueCodeService and loads the map. Pressing start registers a local broadcast receiver and
 * starts LocationUpdatesService. Each location broadcast updates the shared trackingRecord, the
 * cached point list and the marker, then checks the speed limit and uploads the record. Scan
 * buttons run a ZXing scanner loop, and each scanned code is uploaded together with the trip
 * record. scanState carries the status code written into records, and trackingMode carries the
 * trip status.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.GeoLocation;
import com.britera.sucworld.models.BusLocation;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.LocationUpdatesService;
import com.britera.sucworld.services.SendUniqueCodeService;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class BdStudentTrackView extends BasePermissionActivity implements View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener, LoadListener {

    /**
     * Set only while bound; every upload call in this class checks it for null first.
     */
    private SendUniqueCodeService uniqueCodeService;
    private GoogleMap map;
    private LatLng currentLatLng;

    /**
     * One record mutated in place by initMap, toggleTracking and the location receiver; every
     * upload sends this same object.
     */
    private BusLocation trackingRecord;
    /**
     * initMap and the scan-start button insert trackingRecord at index 0.
     */
    private List<BusLocation> trackingRecords;
    /**
     * True between a start press and a stop press; it blocks back navigation and decides whether
     * onDestroy stops LocationUpdatesService.
     */
    private boolean tracking = false;
    /**
     * androidIdKey holds the literal set in initViews and goes into setImei; sessionCode is the
     * creation date formatted by CommonUtils and is every record's DateTime.
     */
    private String androidIdKey, sessionCode, vehicleNumber;
    private Button startStopButton;
    private Button startScanButton;
    private Button stopScanButton;
    private Intent serviceIntent;
    /**
     * Status code copied into records as text, going by the inline comments: 5 trip start, 1
     * tracking after start, 2 scan start, 3 scan stop, 4 trip stop.
     */
    private int scanState = 5;
    /**
     * The receiver moves lastLatLng into previousLatLng before storing the new fix, so the pair
     * spans consecutive fixes for the distance; drawing falls back to previousLatLng while
     * lastLatLng is null.
     */
    private LatLng previousLatLng = null;
    private LatLng lastLatLng = null;
    /**
     * Every received fix is appended here, and the whole list is saved to ObjectCache under one
     * key so onNewIntent can restore the last position.
     */
    private List<GeoLocation> trackedPoints;
    private ApiEndpoints serverConfig;
    /**
     * Start at 0.0 and are overwritten by intent extras and later by each broadcast; scans and the
     * emergency alert read them as the latest known position.
     */
    private Double latitude = 0.0, longitude = 0.0;
    /**
     * -1 until a button press; start/stop sets 1, scan start 0 and scan stop 2. Only
     * toggleTracking copies it into the record as trip status.
     */
    private int trackingMode = -1;
    private Ringtone alarmRingtone;
    /**
     * Both start at activity creation; each fix shifts current into previous so their difference
     * is the time since the last broadcast.
     */
    private Calendar currentTime, previousTime;
    private float speed;
    /**
     * Read from the intent; it stays 0 when the extra or the whole bundle is missing.
     */
    private int speedLimit;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The cast means binding works only with the service's LocalBinder, in the same
            // process.
            BdStudentTrackView.this.uniqueCodeService = ((SendUniqueCodeService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            uniqueCodeService = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.bd_student_track_view);
        DebugLog.logInfo("Activity", "BdStudentTrackView");
        trackedPoints = new ArrayList<>();
        // The dialog's OK leads to onOkClicked, which finishes. The return skips intent reading,
        // map loading and service binding, so serviceIntent stays null.
        if (!AppUtils.checkPlayServices(this)) {
            DialogUtils.showOkDialog(this, getString(R.string.please_update_google_play_services), this);
            return;
        }

        // The starting coordinates seed currentLatLng, previousLatLng and the first tracked point.
        // Saving overwrites the cache with this one-point list.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            vehicleNumber = b.getString("VehicleNumber");
            latitude = b.getDouble("Latitude");
            longitude = b.getDouble("Longitude");
            speedLimit = b.getInt("DriverSpeedLimit");
            currentLatLng = new LatLng(latitude, longitude);
            //add current lat lng to tracking list
            trackedPoints.add(new GeoLocation(latitude, longitude));
            previousLatLng = currentLatLng;
            ObjectCache.saveObject("cache_tracked_latitude_and_longitude_list", BdStudentTrackView.this,
                    trackedPoints, 1);
        }
        // onRequestPermissionsResult here starts location updates only for request code 1, so
        // answering this request (code 150) does not start tracking.
        requestPermissionsIfNeeded(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, R.string.runtime_permissions_txt, 150);

        // Must run before getMapAsync, since onMapReady calls initMap, which uses trackingRecord
        // and trackingRecords created here.
        initViews();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null)
            mapFragment.getMapAsync(this);
        // bind to the service to send the data
        serviceIntent = new Intent(this, SendUniqueCodeService.class);
        // Starting keeps the service alive apart from the binding, and binding gives
        // uploadTrackingData access; onDestroy undoes both.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Ongoing and not auto-cancelled under id 199; tapping it opens this activity. Only
     * cancelTrackingNotification or onDestroy's cancelAll removes it.
     */
    private void showTrackingNotification() {

        Intent notificationIntent = new Intent(this, BdStudentTrackView.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Resources res = this.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        String title = res.getString(R.string.app_name);
        builder.setTicker(title);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("Trip OnGoing");
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        Notification n = builder.build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(199, n);
    }

    /**
     * Uses id 1, so repeated over-limit fixes replace one notification rather than stacking;
     * cancelSpeedNotification clears that id.
     */
    public void showSpeedNotification(String msg) {
        Intent notificationIntent = new Intent(this, BdStudentTrackView.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Resources res = this.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        String title = res.getString(R.string.app_name);
        builder.setTicker(title);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(msg);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification n = builder.build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, n);
    }


    private void cancelSpeedNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
    }

    private void cancelTrackingNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(199);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears both the trip and the speed notifications.
        nMgr.cancelAll();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        // Only a running trip has this screen's location updates to stop; otherwise the service
        // may be the home screen's own tracking.
        if (tracking)
            stopService(new Intent(this, LocationUpdatesService.class));
        // serviceIntent is null only after the early return in onCreate, when nothing was started
        // or bound.
        if (serviceIntent != null) {
            stopService(serviceIntent);
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the list saved under the same key as onCreate and the receiver. The last entry
        // is the most recent point stored.
        trackedPoints = (List<GeoLocation>) ObjectCache.
                loadObject("cache_tracked_latitude_and_longitude_list", BdStudentTrackView.this);
        // A missing or empty cache leaves the map unchanged.
        if (trackedPoints == null || trackedPoints.isEmpty()) return;
        GeoLocation point = trackedPoints.get(trackedPoints.size() - 1);
        currentLatLng = new LatLng(point.getLatitude(), point.getLongitude());
        // Setting lastLatLng too makes drawCurrentMarker centre the camera on the restored point.
        lastLatLng = currentLatLng;
        drawCurrentMarker();
    }

    private void initViews() {
        startStopButton = (Button) findViewById(R.id.start_stop_location_btn_view);
        startScanButton = (Button) findViewById(R.id.start_scanning_btn_view);
        stopScanButton = (Button) findViewById(R.id.stop_scanning_btn_view);
        startStopButton.setOnClickListener(this);
        startScanButton.setOnClickListener(this);
        stopScanButton.setOnClickListener(this);
        trackingRecords = new ArrayList<>(2);
        trackingRecord = new BusLocation();
        androidIdKey = "android_id";
        // Fixed for the life of this activity, so a trip that passes midnight keeps the start date
        // in every record.
        sessionCode = CommonUtils.formatDateMdyDash(Calendar.getInstance());
        // set current time while creating the activity
        currentTime = Calendar.getInstance();
        previousTime = Calendar.getInstance();
        findViewById(R.id.emergency_layout_view).setOnClickListener(this);
        serverConfig = ApiEndpoints.getInstance(this);
    }

    private void startBarcodeScanner() {
        // The result comes back through onActivityResult, where IntentIntegrator parses it.
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setCameraId(0);
        scanIntegrator.setBeepEnabled(true);
        scanIntegrator.initiateScan();
    }

    /**
     * Applies map settings and, when location permission is held, writes the starting coordinates
     * into trackingRecord. It moves the camera to zoom 9 and then 15, so the view ends at 15.
     */
    private void initMap() {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        // Before API 23, permissions are granted at install, so that branch skips the check. If
        // neither permission is held here, the record gets no coordinates until the first
        // broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
                currentLatLng = new LatLng(latitude, longitude);
                map.clear();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 9));
                trackingRecord.setLatitude(latitude + "");
                trackingRecord.setLongitude(longitude + "");
                trackingRecords.add(0, trackingRecord);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 15);
                map.moveCamera(cameraUpdate);
            }
        } else {
            map.setMyLocationEnabled(true);
            currentLatLng = new LatLng(latitude, longitude);
            map.clear();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 9));
            trackingRecord.setLatitude(latitude + "");
            trackingRecord.setLongitude(longitude + "");
            trackingRecords.add(0, trackingRecord);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 15);
            map.moveCamera(cameraUpdate);
        }
    }

    private void toggleTracking() {
        // These constant fields are rewritten on every press; trip status comes from trackingMode,
        // which onClick sets to 1 just before.
        trackingRecord.setId("");//unique code
        trackingRecord.setDateTime(sessionCode);
        trackingRecord.setImei(androidIdKey);
        trackingRecord.setRemarks("");
        trackingRecord.setRouteName("");
        trackingRecord.setVehicleNo("");
        trackingRecord.setBusNumber(vehicleNumber);
        trackingRecord.setDriverName("");
        trackingRecord.setTripStatus(trackingMode);
        if (!tracking) {
            tracking = true;
            startStopButton.setText(getString(R.string.stop));
            AppUtils.enableView(startScanButton);
            // Starts location updates at once when a location permission is held; otherwise it
            // asks, and the service starts only on a grant.
            requestLocationPermissions();
            // Example: on the first start scanState is 5, the record gets "5", and scanState
            // becomes 1. The first fix's upload carries 5, and the receiver then tags later fixes
            // 1. After a stop (4), the next start resets to 5.
            if (scanState != 0)
                scanState = 5;// trip start
            trackingRecord.setStatus(scanState + "");
            if (scanState == 5)
                scanState = 1;
            showTrackingNotification();
        } else {
            // The stop status 4 is uploaded directly, without the network check used by
            // sendTrackingUpdate.
            startStopButton.setText(getString(R.string.start));
            tracking = false;
            AppUtils.disableView(startScanButton);
            AppUtils.disableView(stopScanButton);
            //trip stop
            scanState = 4;
            trackingRecord.setStatus(scanState + "");
            if (uniqueCodeService != null) {
                uniqueCodeService.uploadTrackingData(trackingRecord, null);
            }
            if(alarmRingtone!=null)
                alarmRingtone.stop();
            // drawLastMarker also unregisters the receiver and stops LocationUpdatesService, so no
            // later fix overwrites the stop record.
            drawLastMarker();
            cancelTrackingNotification();
        }
    }

    private void sendTrackingUpdate() {

        // An upload skipped while unbound or offline is not retried here; the next fix sends the
        // record again with new values.
        if (uniqueCodeService != null && NetworkUtils.isNetworkAvailable(BdStudentTrackView.this)) {
            uniqueCodeService.uploadTrackingData(trackingRecord, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_stop_location_btn_view:
                trackingMode = 1;
                toggleTracking();
                break;
            case R.id.start_scanning_btn_view:
                // Scanning replaces the list contents with the shared trip record.
                trackingRecords.clear();
                trackingMode = 0;
                trackingRecords.add(0, trackingRecord);
                // Codes scanned from now on are sent with status 2.
                scanState = 2;//trip scan start
                startScanning();
                break;
            case R.id.stop_scanning_btn_view:
                trackingMode = 2;
                //trip scan stop
                scanState = 3;
                cancelSpeedNotification();
                restartScanner();
                break;
            case R.id.emergency_layout_view:
                sendEmergencyAlert();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that did not come from the scanner; those are passed to super
        // below.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            // Null contents mean the scan was backed out of. The scanner is not rescheduled, so
            // the scan loop ends here.
            if (scanningResult.getContents() == null) {
                Toast toast = Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG);
                toast.show();
            } else {
                // Only the last ten digits of the scanned text, as extracted by CommonUtils,
                // become the record id.
                String uniqueIdStr = CommonUtils.lastTenDigitsAsString(scanningResult.getContents());
                BusLocation scanningRecord = new BusLocation();
                scanningRecord.setDateTime(sessionCode);
                scanningRecord.setImei(androidIdKey);
                scanningRecord.setRemarks("");
                scanningRecord.setRouteName("");
                scanningRecord.setVehicleNo("");
                scanningRecord.setBusNumber(vehicleNumber);
                scanningRecord.setDriverName("");
                scanningRecord.setId(uniqueIdStr);
                // Status is set only for 2 or 3; with any other scanState the scan record keeps
                // BusLocation's default status.
                if (scanState == 2)
                    scanningRecord.setStatus(scanState + "");
                else if (scanState == 3)
                    scanningRecord.setStatus(scanState + "");
                // These are the latest broadcast coordinates, or the starting extras if no fix has
                // arrived yet.
                scanningRecord.setLatitude(latitude + "");
                scanningRecord.setLongitude(longitude + "");
                if (uniqueCodeService != null)
                    uniqueCodeService.uploadTrackingData(trackingRecord, scanningRecord);
                // The scanner reopens two seconds later, which keeps scanning in a loop until a
                // scan is cancelled.
                scheduleScanner();
            }
        } else {
            Toast toast = Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG);
            toast.show();
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void restartScanner() {
        startBarcodeScanner();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Toast.makeText(this, marker.getTitle(), Toast.LENGTH_SHORT).show();
        // Returning false lets the map's default marker handling run as well; drawCurrentMarker
        // installs its own listener in place of any earlier one.
        return false;
    }

    /**
     * Ends live updates first so no fix redraws over the final marker. The address is looked up
     * for currentLatLng, which the receiver keeps equal to lastLatLng.
     */
    private void drawLastMarker() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        stopService(new Intent(this, LocationUpdatesService.class));
        map.clear();

        String address = getAddressFromLocation();
        // If no fix arrived since start, the red marker goes at previousLatLng, the starting point
        // from the intent.
        if (lastLatLng == null)
            lastLatLng = previousLatLng;

        if (lastLatLng != null) {
            MarkerOptions lastMarkerDraw = new MarkerOptions();
            lastMarkerDraw.position(lastLatLng);
            lastMarkerDraw.title(address);
            lastMarkerDraw.draggable(true);
            lastMarkerDraw.icon(BitmapDescriptorFactory.fromBitmap(CommonUtils.loadScaledDrawable(this,
                    "red_vehicle_tracker", 100, 100)));
            map.addMarker(lastMarkerDraw);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lastLatLng, 17);
            map.animateCamera(cameraUpdate);
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(lastLatLng).zoom(17).build()));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map stays null until here; drawCurrentMarker checks for that, so fixes that arrive
        // earlier only update data.
        this.map = googleMap;
        initMap();
    }

    private void drawCurrentMarker() {
        if (map != null) {
            // Clearing first keeps exactly one green marker on the map.
            map.clear();
            if (currentLatLng != null) {
                String address = getAddressFromLocation();
                map.addMarker(new MarkerOptions()
                        .position(currentLatLng).title(address)
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(CommonUtils.loadScaledDrawable(this,
                                "green_vehicle_tracker", 100, 100))));
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 17);
                map.animateCamera(cameraUpdate);
                // The camera is then moved to lastLatLng, which after a broadcast equals
                // currentLatLng; after a restored point it is also equal.
                if (lastLatLng == null)
                    lastLatLng = previousLatLng;

                map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(lastLatLng).zoom(17).build()));
                // Returning true shows the info window, holding the geocoded address, and skips
                // the map's default marker behaviour.
                map.setOnMarkerClickListener(marker -> {
                    marker.showInfoWindow();
                    return true;
                });
            }
        }
    }


    private void showMessage(String item) {
        // Volley callbacks can arrive after finish(), and this check keeps them from opening a
        // dialog on a finishing activity.
        if (!isFinishing()) {
            DialogUtils.
                    showAlert(this, item);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
    }

    /**
     * Passed as the listener of the Play Services dialog in onCreate, so OK closes the screen.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(final Object object) {
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a trip runs; the driver must press stop first.
        if (!tracking) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 comes from requestLocationPermissions, which asks only for fine location, so the
        // first result is that permission.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        }
    }

    private void sendEmergencyAlert() {
        String location;
        // Offline, the alert is only logged and the driver sees nothing.
        if (NetworkUtils.isNetworkAvailable(this)) {
            location = CommonUtils.getAddressFromCoordinates
                    (this, latitude, longitude);
            try {
                JSONArray locationArrayTemp = new JSONArray();
                JSONObject locationObjectTemp = new JSONObject();
                // The request holds one object in an array, stored as a string value under
                // VehicleTrackingSystem. The map's text form is parsed into the JSON body, and any
                // failure there lands in the catch and is only logged.
                locationObjectTemp.put("Mode", 9);
                locationObjectTemp.put("BUSNUMBER", vehicleNumber);
                locationObjectTemp.put("LOCATION", location);
                locationArrayTemp.put(locationObjectTemp);
                Map<String, String> params = new HashMap<>();
                params.put("VehicleTrackingSystem", locationArrayTemp.toString());
                postEmergencyRequest(new JSONObject(params.toString()));
            } catch (Exception e) {
                DebugLog.logDebug("Exception", e.getMessage());
            }
        } else
            DebugLog.logDebug("Exception", getString(R.string.internet_fail));
    }

    /**
     * The result is read from the VehicleTrackingSystemResult string through
     * CommonUtils.parseStatusResponse. Only a key equal to "success", ignoring case, shows the
     * success dialog. Other keys, parse exceptions and network errors all show the failure
     * message.
     */
    private void postEmergencyRequest(JSONObject jsonObject) {
        DebugLog.logInfo("driver emergency URL ", serverConfig.vehicleTrackingUrl);
        DebugLog.logInfo("driver emergency request ", jsonObject.toString());
        JsonObjectRequest intercityApiReq = new JsonObjectRequest(Request.Method.POST,
                serverConfig.vehicleTrackingUrl, jsonObject,
                response -> {
                    DebugLog.logInfo("driver emergency Response ", response.toString());
                    try {
                        String jArray = response.optString("VehicleTrackingSystemResult");
                        if (CommonUtils.parseStatusResponse(this, jArray).getKey().equalsIgnoreCase("success"))
                            showMessage("Emergency SMS Sent Successfully");
                        else {
                            showMessage(getString(R.string.sms_sent_failed));
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("track location Response Exception", "" + e.getMessage());
                        showMessage(getString(R.string.sms_sent_failed));
                    }
                }, error -> {
            DebugLog.logInfo("track location Response Error", "" + ErrorMessages.getErrorMessage(error, this));
            showMessage(getString(R.string.sms_sent_failed));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Sent on the application-wide Volley queue; Volley delivers both callbacks on the main
        // thread.
        SucApplicationController.getInstance().addToRequestQueue(intercityApiReq);
    }

    protected void requestLocationPermissions() {
        // Either permission is enough to start; otherwise only fine location is requested with
        // code 1, and a grant arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        } else {
            ActivityCompat.requestPermissions
                    (this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
        }
    }

    private void startLocationService() {
        // The receiver is registered before the service starts, so the first broadcast has a
        // listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter("com.britera.sucworld.send_location_details_using_broadcast_receiver"));
        Intent intent = new Intent(this, LocationUpdatesService.class);
        // Both interval extras are 10000, and the flag marks this as non-executive tracking.
        intent.putExtra("TIME_INTERVAL", 10000L);
        intent.putExtra("TIME_FASTEST_INTERVAL", 10000L);
        intent.putExtra("isExecutiveTracking", false);
        startService(intent);
    }

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the action check passes for every delivered
            // broadcast.
            if (intent == null)
                return;
            if (Objects.requireNonNull(intent.getAction()).
                    equalsIgnoreCase("com.britera.sucworld.send_location_details_using_broadcast_receiver")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    latitude = bundle.getDouble("Latitude");
                    longitude = bundle.getDouble("Longitude");
                    speed = bundle.getFloat("Speed");
                    trackingRecord.setLatitude(latitude + "");//lat
                    trackingRecord.setLongitude(longitude + "");//lng
                    currentLatLng = new LatLng(latitude, longitude);
                    //add current lat lng to tracking list
                    trackedPoints.add(new GeoLocation(latitude, longitude));
                    //add current time to the queue and find interval
                    if (lastLatLng != null)
                        previousLatLng = lastLatLng;
                    // Example: broadcasts at 12:00:00 and 12:00:10 give an interval of 10000 ms.
                    // The first interval counts from activity creation.
                    previousTime = currentTime;
                    currentTime = Calendar.getInstance();
                    // get the difference in milliseconds
                    long timeInterval = currentTime.getTimeInMillis() - previousTime.getTimeInMillis();
                    trackingRecord.setInterval(timeInterval);
                    lastLatLng = currentLatLng;
                    // The whole list is rewritten on every fix, so the cache grows with the trip.
                    ObjectCache.saveObject("cache_tracked_latitude_and_longitude_list", BdStudentTrackView.this,
                            trackedPoints, 1);
                    drawCurrentMarker();
                    //calculate the distance

                    double distance;
                    if (previousLatLng != null && lastLatLng != null) {
                        distance = AppUtils.calculateDistance(lastLatLng.latitude, lastLatLng.longitude,
                                previousLatLng.latitude, previousLatLng.longitude);
                    } else {
                        distance = 0;
                    }
                    trackingRecord.setDistance(distance);//distance between current and previous location
                    trackingRecord.setSpeed(speed);
                    // The speed check runs before the upload, so the alarm does not depend on
                    // network or binding.
                    checkSpeedLimit();
                    sendTrackingUpdate();
                    // Runs after the upload, which is why the first fix after start goes out with
                    // status 5. While scanning, scanState is 2 or 3, so the record keeps its last
                    // status.
                    if (scanState == 1)//add status to base location
                        trackingRecord.setStatus(scanState + "");
                }
            }
        }
    };

    private void scheduleScanner() {
        // The Handler is created on the main thread and uses its looper; the scanner reopens 2000
        // ms after a scan.
        new Handler().postDelayed(this::startBarcodeScanner, 2000);
    }

    private void startScanning() {
        AppUtils.enableView(stopScanButton);
        startBarcodeScanner();
    }


    /**
     * Multiplies by 3.6, the m/s-to-km/h factor, then compares with the limit; reaching the limit
     * exactly counts. A whole speed of 0 never alarms, but with a limit of 0 any speed of 1 or
     * more does.
     */
    private void checkSpeedLimit() {
        // The float product is truncated to an int, e.g. speed 10.5 gives 37.8, which becomes 37.
        int currentSpeed = (int) (speed * 3.6f);
        if (currentSpeed >= speedLimit && currentSpeed != 0) {
            Uri alert = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.warning);
            String msg = "You have crossed the speed limit";
            showSpeedNotification(msg);
            // Each over-limit fix stops the previous ringtone and plays a new one from the raw
            // warning resource, so only one plays at a time.
            if (alarmRingtone != null)
                alarmRingtone.stop();
            alarmRingtone = RingtoneManager.getRingtone(getApplicationContext(), alert);
            alarmRingtone.play();
        } else {
            // Dropping below the limit stops the alarm and removes the speed notification.
            if (alarmRingtone != null)
                alarmRingtone.stop();
            cancelSpeedNotification();
        }
    }

    /**
     * Geocodes currentLatLng and joins the first result's address line, locality, admin area,
     * country and postal code with ", ". It returns an empty string when offline, when nothing is
     * found or on IOException.
     */
    private String getAddressFromLocation() {
        //check network connection
        if (!NetworkUtils.isNetworkAvailable(this))
            return "";

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String addressString = "";
        try {
            List<Address> addressList = geocoder.getFromLocation(currentLatLng.latitude, currentLatLng.longitude, 1);
            if (addressList == null) return "";
            if (!addressList.isEmpty()) {
                Address address = addressList.get(0);
                StringBuilder sb = new StringBuilder();
                sb.append(address.getAddressLine(0)).append(", ");
                sb.append(address.getLocality()).append(", ");
                sb.append(address.getAdminArea()).append(", ");
                sb.append(address.getCountryName()).append(", ");
                sb.append(address.getPostalCode());
                addressString = sb.toString();
            }
        } catch (IOException ignored) {

        }
        return addressString;
    }
}
