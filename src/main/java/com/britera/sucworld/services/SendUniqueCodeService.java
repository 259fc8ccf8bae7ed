/*
 * Bound service that uploads bus location records to the tracking endpoint. A client binds, gets
 * the instance through LocalBinder, then calls uploadTrackingData with a driver record, a student
 * record or both. Each record becomes a flat JSON object, and the objects are wrapped in a one-key
 * LinkITMData object that sendLocation posts through the application's Volley queue. The URL comes
 * from the ApiEndpoints settings loaded in onCreate, so uploads rely on the service having been
 * created. Responses and errors are only logged.
 */
package com.britera.sucworld.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.BusLocation;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SendUniqueCodeService extends Service {
    /**
     * Created once per service instance, so every bind returns the same binder and its getService
     * hands out this service.
     */
    private final SendUniqueCodeService.LocalBinder binder;
    private ApiEndpoints settings;

    public SendUniqueCodeService() {
        this.binder = new SendUniqueCodeService.LocalBinder();
    }

    /**
     * Driver records add Speed, Distance, Intervel and Trip to the fields of a student record;
     * GPSDATA, ANALOGDATA, DIGITALDATA and DRIVERNAME are always sent empty. Any exception is
     * logged and the object built so far is returned, so a failing field leaves every later key
     * out.
     */
    private final JSONObject buildDriverJson(BusLocation location) {
        JSONObject sJsonObject = new JSONObject();

        try {
            sJsonObject.put("CARDID", location.getId());
            sJsonObject.put("IMEI", location.getImei());
            sJsonObject.put("DATETIME", location.getDateTime());
            sJsonObject.put("GPSDATA", "");
            sJsonObject.put("ANALOGDATA", "");
            sJsonObject.put("DIGITALDATA", "");
            sJsonObject.put("LAT", location.getLatitude());
            sJsonObject.put("LONG", location.getLongitude());
            sJsonObject.put("Status", location.getStatus());
            sJsonObject.put("BUSNUMBER", location.getBusNumber());
            sJsonObject.put("DRIVERNAME", "");
            sJsonObject.put("Speed", location.getSpeed());
            sJsonObject.put("Distance", location.getDistance());
            sJsonObject.put("Intervel", location.getInterval());
            // A null trip status throws on intValue, which the catch below turns into an object
            // without the Trip key.
            Integer tripStatus = location.getTripStatus();
            sJsonObject.put("Trip", tripStatus.intValue());
        } catch (Exception e) {
            DebugLog.logInfo("getDriverJsonObject request exception", e.getMessage());
        }

        return sJsonObject;
    }

    /**
     * Same keys as the driver record up to DRIVERNAME, without the movement and trip fields.
     */
    private final JSONObject buildStudentJson(BusLocation location) {
        JSONObject sJsonObject = new JSONObject();

        try {
            sJsonObject.put("CARDID", location.getId());
            sJsonObject.put("IMEI", location.getImei());
            sJsonObject.put("DATETIME", location.getDateTime());
            sJsonObject.put("GPSDATA", "");
            sJsonObject.put("ANALOGDATA", "");
            sJsonObject.put("DIGITALDATA", "");
            sJsonObject.put("LAT", location.getLatitude());
            sJsonObject.put("LONG", location.getLongitude());
            sJsonObject.put("Status", location.getStatus());
            sJsonObject.put("BUSNUMBER", location.getBusNumber());
            sJsonObject.put("DRIVERNAME", "");
        } catch (Exception e) {
            DebugLog.logInfo("getStudentJsonObject request exception", e.getMessage());
        }

        return sJsonObject;
    }

    private final void sendLocation(JSONObject pJsonObject) {
        // settings is only filled in onCreate; before that the URL stays null.
        ApiEndpoints endpoints = this.settings;
        String locationUrl = null;
        if (endpoints != null) {
            locationUrl = endpoints.linkItmUrl;
        }

        DebugLog.logInfo("track location URL ", locationUrl);
        DebugLog.logInfo("track location request ", pJsonObject.toString());
        // The shared TrackLocationResponseListener logs successes; errors are turned into text by
        // ErrorMessages, with this service as context, and logged without any retry.
        JsonObjectRequest locationRequest = new JsonObjectRequest(Request.Method.POST, locationUrl, pJsonObject, TrackLocationResponseListener.INSTANCE, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError pVolleyError) {
                DebugLog.logInfo("track location Response", ErrorMessages.getErrorMessage(pVolleyError, SendUniqueCodeService.this));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        // The request goes on the application-wide Volley queue, so it completes asynchronously
        // after this method returns.
        SucApplicationController.getInstance().addToRequestQueue(locationRequest);
    }

    /**
     * Builds the array as [driver, student], [student] or [driver]. With both records null, the
     * catch in buildDriverJson returns an empty object, so [{}] is still sent.
     */
    public final void uploadTrackingData(BusLocation driverLocation, BusLocation studentLocation) {
        try {
            JSONArray lJsonArray = new JSONArray();
            JSONObject lJsonObject;
            // With a student record, the driver record (if any) is sent ahead of it
            if (studentLocation != null) {
                if (driverLocation != null) {
                    lJsonArray.put(this.buildDriverJson(driverLocation));
                }
                lJsonObject = this.buildStudentJson(studentLocation);
            } else {
                lJsonObject = this.buildDriverJson(driverLocation);
            }
            lJsonArray.put(lJsonObject);

            HashMap<String, String> params = new HashMap();
            String trackingData = lJsonArray.toString();
            params.put("LinkITMData", trackingData);
            // Map.toString gives text like {LinkITMData=[{...}]}, which org.json's lenient parser
            // reads back as an object whose LinkITMData value is a nested array rather than a
            // string. A parse failure falls into the catch below, and nothing is sent.
            JSONObject locObject = new JSONObject(params.toString());
            this.sendLocation(locObject);
        } catch (Exception e) {
            DebugLog.logInfo("doServiceStuff request exception", e.getMessage());
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded here because the service can only be used as a Context once onCreate runs.
        this.settings = ApiEndpoints.getInstance(this);
    }

    /**
     * Returned from onBind, so a client in the same process can call uploadTrackingData directly
     * on the service.
     */
    public final class LocalBinder extends Binder {
        public final SendUniqueCodeService getService() {
            return SendUniqueCodeService.this;
        }
    }
}
