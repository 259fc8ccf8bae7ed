/*
 * Runs a foreground service that first asks the server for a tracking interval, then requests GPS
 * fixes from the platform LocationManager and passes each fix on. Every start command other than
 * the stop action posts the interval request and starts the foreground notification. Whether that
 * request succeeds or fails, initTracking builds the request settings and registers this service
 * as the listener. Each fix in onLocationChanged updates latitude, longitude and speed and is
 * broadcast locally. When the start intent asked for executive tracking, the fix is also posted to
 * the server with the accumulated distance, and a notification is shown. The distance total and
 * the last tracked fix live in the companion object, so they outlast a single service instance
 * within the process.
 */
package com.britera.sucworld.services

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.britera.sucworld.R
import com.britera.sucworld.SucApplicationController
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.utils.ServiceActions
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.views.BdStudentTrackView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.HashMap

class LocationUpdatesService : Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private var serviceUrls: ApiEndpoints? = null
    private var apiClient: GoogleApiClient? = null

    private var locationRequest: LocationRequest? = null
    private var currentLocation: Location? = null
    /**
     * The latest fix values, read by broadcastLocation and submitTrackData. They stay 0.0 and 0f
     * until the first fix arrives.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var speed = 0f
    /**
     * Set from the isExecutiveTracking extra on each start command. When false, fixes go out only
     * as local broadcasts.
     */
    private var executiveTracking: Boolean = false
    /**
     * Loaded once in onCreate from the cached LoginUser and stays null if none is cached.
     * JSONObject.put with a null value removes the key, so the Track payload then carries no
     * EXECUTIVECode.
     */
    private var executiveCode: String? = null
    /**
     * Stays -1 until initTracking sets it to 60000 ms.
     */
    private var interval = -1
    private lateinit var locationCallback: LocationCallback

    private val submitLocationResponseListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            DebugLog.logInfo("submit location Response", response.toString())
        }
    }

    private val submitLocationErrorListener = Response.ErrorListener { error ->
        DebugLog.logInfo("submit location error", "$error")
    }

    private val trackIntervalResponseListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            try {
                DebugLog.logInfo("get time track interval Response ", response.toString())
            } catch (e: Exception) {
                DebugLog.logInfo("get time track interval Response exception ", e.message)
            }
            // Tracking starts once the interval request completes. The response body is only
            // logged, and a failed request starts tracking as well.
            initTracking()
        }
    }

    /**
     * Only logs the error. The error lambda in requestTimeTrackInterval calls it and then starts
     * tracking itself.
     */
    private object TrackIntervalErrorListener : Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError) {
            DebugLog.logInfo("get time track interval error", "$error")
        }
    }


    /**
     * Used only as a started service, so binding is refused by returning null.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }


    /**
     * The executive code and endpoints are read once per instance, so a login cached after
     * creation is not seen until the service is recreated.
     */
    override fun onCreate() {


        super.onCreate()
        DebugLog.logInfo("Service", "LocationUpdatesService")
        val `object` = ObjectCache.loadObject("cache_login_information", this)
        if (`object` != null) {
            if (`object` is LoginUser) {
                val user = `object`

                executiveCode = user.uniqueCode
            }
        }
        serviceUrls = ApiEndpoints.getInstance(this)

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) return
                if (locationResult.locations.isEmpty()) return

                currentLocation = locationResult.locations[0]
                if (currentLocation != null) {
                    latitude = currentLocation!!.latitude
                    longitude = currentLocation!!.longitude
                    speed = currentLocation!!.speed

                    if (executiveTracking) {
                        showNotification()
                        broadcastLocation()
                        submitTrackData()
                        setSharedLocation(currentLocation)
                    } else {
                        broadcastLocation()
                    }
                } else {
                    DebugLog.logDebug("Location Services", getString(R.string.no_location_detected))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        disconnectApiClient()

        // Stop location updates
        // This undoes the request made in startLocationUpdates. Without it the listener keeps
        // firing after the service is gone.
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        stopForeground(true)
        stopSelf()
    }

    /**
     * Called on the looper passed in startLocationUpdates, with minTime taken from locationRequest
     * (60000 ms).
     */
    override fun onLocationChanged(location: Location) {

        currentLocation = location

        if (location != null) {
            latitude = location.latitude
            longitude = location.longitude
            speed = location.speed

            if (executiveTracking) {
                showNotification()
                broadcastLocation()
                submitTrackData()
                // Stored after submitTrackData so that the next fix is measured from this one. For
                // example, fixes 40 m and then 60 m apart add 100 to distanceTravelled.
                lastTrackedLocation = currentLocation
            } else {

                broadcastLocation()
            }

        } else {
            DebugLog.logInfo("Location Services", getString(R.string.no_location_detected))
        }


    }
    /**
     * START_STICKY lets the system recreate the service after it is killed and call this method
     * again with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // With no intent or no extras, executiveTracking keeps its previous value; a missing key
        // reads as false.
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                executiveTracking = extras.getBoolean("isExecutiveTracking")
            }
        }

        val action  =  intent?.action
        // Kotlin's nullable equals matches a null action only against a null stop action, so a
        // restart with a null intent takes the start branch.
        if(action.equals(ServiceActions.instance.stopForegroundAction)){
            stopForeground(true)
            stopSelf()
        }else{
            // Each start repeats the interval request and so sets tracking up again.
            // requestLocationUpdates with the same listener replaces the earlier registration
            // rather than adding a second one.
            sendTimeTrackInterval();
            startForegroundNotification()
        }

        return START_STICKY
    }

    override fun onConnectionSuspended(i: Int) {

        // Asks the client to reconnect; onConnected then registers for updates again.
        apiClient?.connect()
    }

    override fun onConnected(bundle: Bundle?) {
        startLocationUpdates()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        DebugLog.logInfo("Location Services", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.errorCode)
    }

    /**
     * Builds the body from a one-element array holding the current date as formatted by
     * CommonUtils. Any exception is only logged, and then no request is sent, so tracking does not
     * start.
     */
    private fun sendTimeTrackInterval() {
        try {
            val c = Calendar.getInstance()
            val date = CommonUtils.formatDateMdySlash(c)

            val lJsonArray = JSONArray()
            val intervalJson = JSONObject()
            intervalJson.put("DATE", date)

            lJsonArray.put(intervalJson)

            val params = HashMap<String, String>()
            params["Interval"] = lJsonArray.toString()
            // Android's lenient JSONObject parser accepts the "=" that HashMap.toString writes.
            // The body therefore becomes {"Interval":[{"DATE":...}]}, with the array itself as the
            // value, not its text.
            val intervalRequest = JSONObject(params.toString())
            requestTimeTrackInterval(intervalRequest)


        } catch (exception: Exception) {
            DebugLog.logInfo("get time track interval  request exception", exception.message)
        }

    }

    private fun requestTimeTrackInterval(requestData: JSONObject) {

        // serviceUrls is set in onCreate, so the !! holds for any call made after creation.
        val url = serviceUrls!!.getIntervalUrl
        DebugLog.logInfo("get time track interval URL ", url)
        DebugLog.logInfo("get time track interval  request ", requestData.toString())
        // Success and error both lead to initTracking, so tracking starts even when the server
        // cannot be reached.
        val request = object : JsonObjectRequest(Request.Method.POST, url, requestData, trackIntervalResponseListener, Response.ErrorListener { error ->
            TrackIntervalErrorListener.onErrorResponse(error)
            initTracking()
        }) {
            override fun getHeaders(): Map<String, String> {
                return AppUtils.getJsonHeaders()
            }
        }
        SucApplicationController.getInstance().addToRequestQueue(request)

    }

    /**
     * Start location updates
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {

        // Below API 23, permissions are granted at install time and no runtime check is needed.
        // From API 23 on, either the fine or the coarse grant lets the registration go ahead.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this@LocationUpdatesService,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this@LocationUpdatesService,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The platform's GPS provider; fixes arrive in onLocationChanged. locationRequest must
            // already be built; initTracking guarantees this by creating it first.
            (getSystemService(Context.LOCATION_SERVICE) as LocationManager).requestLocationUpdates(LocationManager.GPS_PROVIDER, locationRequest!!.interval, 0f, this, Looper.myLooper())

        }

    }

    /**
     * Only a connected client is disconnected and cleared; a client that is built but not
     * connected stays in apiClient.
     */
    fun disconnectApiClient() {
        if (apiClient != null) {
            if (apiClient!!.isConnected) {
                apiClient!!.disconnect()
                apiClient = null
            }
        }

    }

    /**
     * Posts under id 1, so each fix replaces the previous tracking notification instead of
     * stacking, separate from foreground id 101. Tapping it opens BdStudentTrackView and dismisses
     * it. Below O, NotificationCompat ignores the empty channel id.
     */
    fun showNotification() {



        val intent = Intent(this, BdStudentTrackView::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        val resources = resources
        var channelId = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createTrackingChannel()
        }
        val builder = NotificationCompat.Builder(this, channelId)

        builder.setTicker(resources.getString(R.string.app_name))
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentTitle(resources.getString(R.string.app_name))
        builder.setContentText(resources.getString(R.string.app_name))
        builder.setContentIntent(pendingIntent)
        builder.setAutoCancel(true)
        val notification = builder.build()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(1, notification)

    }

    /**
     * Sends through the app-wide Volley queue. Both listeners only log, so a failed post is not
     * retried and that fix is not sent again.
     */
    private fun submitLocation(requestData: JSONObject) {

        val url = serviceUrls?.executiveTrackingUrl
        DebugLog.logInfo("submit location URL", url)
        DebugLog.logInfo("submit location Request", requestData.toString())
        val request = SubmitLocationRequest(url, requestData, Request.Method.POST, url, requestData,
                submitLocationResponseListener, submitLocationErrorListener)
        SucApplicationController.getInstance().addToRequestQueue(request)

    }

    /**
     * JsonObjectRequest that sends the app's JSON headers from AppUtils.
     */
    class SubmitLocationRequest(url: String?, requestData: JSONObject?, method: Int, endPoint: String?, request: JSONObject?,
                                responseListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener)
        : JsonObjectRequest(method, endPoint, request, responseListener, errorListener) {
        override fun getHeaders(): Map<String, String> {
            return AppUtils.getJsonHeaders()
        }
    }

    private fun submitTrackData() {

        // distanceTo returns metres, so distanceTravelled is a running total in metres held in the
        // companion object. It keeps growing across service restarts in the same process, and
        // nothing in this class resets it. The first tracked fix adds nothing because there is no
        // earlier fix to measure from.
        val currentTrackedLocation =  lastTrackedLocation
        if(currentTrackedLocation!=null && currentLocation!=null) {
            val distance = currentLocation!!.distanceTo(currentTrackedLocation)
            distanceTravelled = distanceTravelled + distance
        }

        val track = JSONObject()
        val lJsonArray = JSONArray()
        val c = Calendar.getInstance()
        val date = CommonUtils.formatDateTimeMdyHms(c)
        try {
            track.put("Date", date)
            track.put("Lat", latitude)
            track.put("Long", longitude)
            track.put("DistanceTravelled", distanceTravelled)
            track.put("EXECUTIVECode", executiveCode)
            lJsonArray.put(track)
            val params = HashMap<String, String>()
            params["Track"] = lJsonArray.toString()
            // The same HashMap.toString parse as in sendTimeTrackInterval gives
            // {"Track":[{"Date":...,"Lat":...,"Long":...,"DistanceTravelled":...,"EXECUTIVECode":...}]}.
            val trackRequest = JSONObject(params.toString())
            submitLocation(trackRequest)
        } catch (exception: Exception) {
            DebugLog.logInfo("submit location Request Exception", exception.message)
        }

    }

    /**
     * LocalBroadcastManager delivers only inside this process, to receivers registered for this
     * action string. Speed is in m/s as reported by Location.
     */
    private fun broadcastLocation() {
        val intent = Intent("com.britera.sucworld.send_location_details_using_broadcast_receiver")
        intent.putExtra("Latitude", latitude)
        intent.putExtra("Longitude", longitude)
        intent.putExtra("Speed", speed)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

    }

    @Synchronized
    private fun buildApiClient() {
        apiClient = GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
    }

    private fun initTracking() {

        // 1 * 60000 = 60000 ms, one minute, used as both the interval and the fastest interval.
        interval = 1 * 60000
        buildApiClient()
        // Must run before the request below, because startLocationUpdates reads locationRequest.
        createLocationRequest()
        startLocationUpdates()
    }

    /**
     * Builds a fresh request on every initTracking call. The platform registration in
     * startLocationUpdates reads only its interval.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest?.interval = interval.toLong()
        locationRequest?.fastestInterval = interval.toLong()
        locationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

    }

    /**
     * Removes the same registration as onDestroy but leaves the service running.
     */
    fun stopLocationUpdates() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
    }

    /**
     * Low-importance channel for the per-fix notification. Creating a channel again with the same
     * id leaves its importance as it was, so calling this on every fix only re-registers it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createTrackingChannel(): String {
        val channelId = "tracking_updates"
        val chan = NotificationChannel(channelId, resources.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)
        return channelId
    }

    /**
     * IMPORTANCE_NONE keeps the ongoing notification out of the shade on O and above while still
     * giving startForeground a notification.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createForegroundChannel(): String {
        val channelId = "my_service"
        val channelName = "My Background Service"
        val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)
        return channelId
    }

    /**
     * Promotes the service to foreground under id 101, with minimum priority and the service
     * category.
     */
    private fun startForegroundNotification() {
        var channelId = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId =  createForegroundChannel()
        }

        val notificationBuilder = NotificationCompat.Builder(this, channelId)

        val notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
        startForeground(101, notification)

    }


    /**
     * Process-wide state shared by every instance of the service; it is lost only when the process
     * dies.
     */
    companion object {

        private var distanceTravelled = 0f

        private var lastTrackedLocation: Location?   = null

        /**
         * Sets the point that the next submitTrackData measures its distance from.
         */
        fun setSharedLocation(location: Location?) {
            lastTrackedLocation = location
        }

    }
}
