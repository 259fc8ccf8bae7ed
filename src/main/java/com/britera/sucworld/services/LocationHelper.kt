package com.britera.sucworld.services

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.britera.sucworld.callbacks.LocationListener2
import com.britera.sucworld.utils.DebugLog

/**
 * Instances come only from create(). The settings check starts in the constructor, so
 * initServices() must run before it succeeds. Until then fetchLastLocation does nothing, because
 * locationManager is still null. Fixes come from the platform's location manager.
 */
open class LocationHelper private constructor(private val activity: Activity) : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Provides the entry point to Google Play services.
     */
    private var apiClient: GoogleApiClient? = null

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private var locationRequest: LocationRequest? = null

    private var listener: LocationListener2? = null
    /**
     * These stay 0.0 until a last known location is read. One-shot updates from LocationManager go
     * only to the listener and never change these values.
     */
    var latitude: Double = 0.0
        private set
    var longitude: Double = 0.0
        private set

    private var locationManager: LocationManager? = null

    /**
     * handleActivityResult matches on this code alone, so the activity must not use 199 for any
     * other request.
     */
    val resolutionRequestCode = 199

    /**
     * The settings check runs last; before initServices it finds no location manager and reads
     * nothing.
     */
    init {
        buildGoogleApiClient()
        initLocationRequest()
        checkLocationSettings()
    }

    /**
     * Builds a GoogleApiClient. Uses the `addApi` method to request the
     * LocationServices API.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {
        val builder = GoogleApiClient.Builder(activity)
        builder.addConnectionCallbacks(this)
        builder.addOnConnectionFailedListener(this)
        builder.addApi(LocationServices.API)
        apiClient = builder.build()
    }

    private fun initLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest?.setInterval(10000) //10 seconds
        locationRequest?.setFastestInterval(10000)
        locationRequest?.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
    }

    private fun checkLocationSettings() {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // When settings already satisfy the request, the cached location is read right away.
            fetchLastLocation()
        } else {
            // With location off, the location settings screen opens; check the result in onActivityResult().
            activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), resolutionRequestCode)
        }
    }

    private fun fetchLastLocation() {
        // On API 23 and above, the method returns only when both fine and coarse permissions are
        // missing; either one is enough to continue. When it returns, the listener is never
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val manager = locationManager ?: return
        // The last known fix, from GPS or else the network provider.
        val mLastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (mLastLocation != null) {
            latitude = mLastLocation.latitude
            longitude = mLastLocation.longitude
            listener?.onLocationChanged(latitude, longitude)
        } else {

            // With no cached location, one update is requested from GPS, or from the
            // network provider if GPS is off. With both off nothing is requested. A null
            // Looper delivers the update on the calling thread's looper.
            val isGPSEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetworkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            if (isGPSEnabled) {
                locationManager?.requestSingleUpdate(LocationManager.GPS_PROVIDER, this@LocationHelper, null)
            } else if (isNetworkEnabled) {
                locationManager?.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this@LocationHelper, null)
            }
        }
    }


    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        DebugLog.logInfo("Location Services", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.errorCode)
    }

    override fun onConnected(bundle: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        fetchLastLocation()
    }

    override fun onConnectionSuspended(i: Int) {
        apiClient?.connect()
    }

    /**
     * The value is forwarded as is; latitude and longitude are not updated from it.
     */
    override fun onLocationChanged(location: Location) {
        listener?.onLocationChanged(location.latitude, location.longitude)
    }

    override fun onStatusChanged(provider: String, i: Int, extras: Bundle) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onProviderDisabled(provider: String) {

    }

    /**
     * This creates the location manager that fetchLastLocation depends on, and reads the location
     * at once: the platform's manager needs no connection to wait for.
     */
    fun initServices() {
        locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        fetchLastLocation()
    }


    /**
     * This must be called from the activity's onActivityResult. RESULT_OK, or a location provider
     * being enabled on return, retries the fetch; otherwise no location is read.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == resolutionRequestCode) {
            val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (resultCode == Activity.RESULT_OK || manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                fetchLastLocation()
            }
        }
    }

    /**
     * After apiClient is cleared, every later use of it is a safe call and does nothing.
     */
    fun disconnect() {
        locationManager?.removeUpdates(this@LocationHelper)
        if (apiClient != null && apiClient?.isConnected()!!) {
            apiClient?.disconnect()
            apiClient = null
        }

    }

    fun setLocationListener(listener: LocationListener2?) {
        this.listener = listener
    }

    companion object {
        fun create(pContext: Activity): LocationHelper {
            return LocationHelper(pContext)
        }
    }
}
