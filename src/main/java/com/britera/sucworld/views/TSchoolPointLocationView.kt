package com.britera.sucworld.views

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.callbacks.LocationListener2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.services.LocationHelper
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.BasePermissionActivity
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class TSchoolPointLocationView : BasePermissionActivity(), OnMapReadyCallback, LoadListener {
    private var map: GoogleMap? = null
    private var schoolCode: String? = null
    private var appConfig: ApiEndpoints? = null
    /**
     * 0.0 serves as "unknown": loadLocation uses the stored point only when both values are
     * non-zero, so a reply with Lat 17.4 and Long 0.0 falls back to the device location.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Never cleared, so after the first tap device fixes no longer redraw the marker for the rest
     * of the activity's life.
     */
    private var pointChosen = false

    override fun onOkClicked() {
        finish()
    }

    /**
     * getMapAsync delivers this later, possibly after fetchLocation's reply, so until then map is
     * null and showMarker's map calls do nothing, while setLocation still stores the point and its
     * address.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        this.map = googleMap
        this.map?.mapType = GoogleMap.MAP_TYPE_NORMAL
        this.map?.setTrafficEnabled(true)
        this.map?.setIndoorEnabled(true)
        this.map?.setBuildingsEnabled(true)
        this.map?.uiSettings?.setZoomControlsEnabled(true)
        // On API 23 and above, when neither location permission is granted, the rest of the map
        // setup is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.support.v4.content.ContextCompat.checkSelfPermission(this@TSchoolPointLocationView, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(this@TSchoolPointLocationView, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        map?.setMyLocationEnabled(true)
        // The tapped point first gets a plain marker, then showMarker clears the map, draws the
        // school icon there and stores the point through setLocation.
        map?.setOnMapClickListener { latLng ->
            pointChosen = true
            map?.clear()
            val newMarker = MarkerOptions()
            newMarker.position(latLng)
            map?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
            val currentLocationMarker = map?.addMarker(newMarker)
            currentLocationMarker?.showInfoWindow()
            showMarker(latLng.latitude, latLng.longitude)
        }
    }

    private fun loadLocation() {
        // Use the stored school location, otherwise ask the location service for the current one
        if (latitude != 0.0 && longitude != 0.0) {
            showMarker(latitude, longitude)
            setLocation(latitude, longitude)
        } else {
            // loadLocation runs after every fetch and every submit, and a new helper with its own
            // listener is created on each call that takes this branch.
            val locationHelper = LocationHelper.create(this)
            locationHelper.setLocationListener(object : LocationListener2 {
                // Device fixes pass through showMarker, which calls setLocation, so each fix also
                // becomes the coordinates saveLocation sends until a point is picked on the map.
                override fun onLocationChanged(latitude: Double, longitude: Double) {
                    if (!pointChosen) {
                        showMarker(latitude, longitude)
                    }
                }
            })
            locationHelper.initServices()
        }
    }

    private fun fetchLocation() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonArray = JSONArray()
            val jsonObject = JSONObject()
            var request: JSONObject
            try {
                jsonObject.put("Mode", "GetSchoolLatLong")
                jsonObject.put("SchoolCode", schoolCode)
                jsonArray.put(jsonObject)
                val locationRequest: MutableMap<String, String> = HashMap()
                locationRequest["SchoolLatLong"] = jsonArray.toString()
                // Gives {"SchoolLatLong":[{"Mode":"GetSchoolLatLong","SchoolCode":"S1"}]} for code
                // "S1".
                request = JSONObject(locationRequest.toString())
                requestLocation(request)
            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
            }

        } else {
            // Offline, only a log line is written and loadLocation is not reached, so no marker or
            // address is shown.
            DebugLog.logInfo("Exception", getString(R.string.internet_fail))
        }
    }

    private fun requestLocation(request: JSONObject) {
        val url = appConfig?.schoolLatLongUrl
        DebugLog.logInfo("get school location details url ", url)
        DebugLog.logInfo("get school location details request ", request.toString())
        val networkService = NetworkServiceImpl.Companion.create()
        val service = DelegatingNetworkService(networkService)
        val dialog: Dialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        if (!isFinishing) {
            dialog.show()
        }
        // A JSONObject reply carries SchoolLatLongResult, parsed by
        // CommonUtils.parseStatusResponse. On "success" its value is array text, and the first
        // row's Lat/Long replace the stored coordinates. Errors and String replies are only logged
        // here.
        service.requestPost(this, url, request, { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get school location details Response ", result.toString())
                    val res = CommonUtils.parseStatusResponse(this, result.opt("SchoolLatLongResult") as String)
                    if (res.key == "success") {
                        val message = res.value as String
                        if (!TextUtils.isEmpty(message)) {
                            val array = JSONArray(message)
                            if (array.length() > 0) {
                                val json = array.getJSONObject(0)
                                // optDouble falls back to 0.0 for a missing or non-numeric field,
                                // which keeps the "unknown" meaning.
                                latitude = json.optDouble("Lat", 0.0)
                                longitude = json.optDouble("Long", 0.0)
                            }
                        }
                    }
                } else if (result is String) {
                    DebugLog.logDebug("get school location details Response error", result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get school location details Response Exception", e.message)
            } finally {
                dialog.dismiss()
                // Runs on success, error and exception alike, so a failed fetch still shows either
                // the stored point or the device location.
                loadLocation()
            }
        }
        )

    }

    override fun onResult(result: Any?) {

    }

    private fun initMap() {
        appConfig = ApiEndpoints.getInstance(this)
        ProgressDialogHelper.companion.createLoadingDialog(this)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        findViewById<Button>(ViewIds.updateBtnField).setOnClickListener {
            saveLocation()
        }
        mapFragment.getMapAsync(this)
    }

    private fun showPlayServicesError(message: String) {
        if (!isFinishing) {
            // Passing this as the listener makes the dialog's OK call onOkClicked, which finishes
            // the activity.
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    private fun showUpdatedToast() {
        if (!isFinishing) {
            // As with the Play services error, OK on this dialog also closes the screen through
            // onOkClicked.
            DialogUtils.showOkDialog(this, getString(R.string.school_location_details_updated_successfully), this)
        }
    }

    private fun submitLocation(request: JSONObject) {
        val url = appConfig?.schoolLatLongUrl
        DebugLog.logInfo("submit school location details url ", url)
        DebugLog.logInfo("submit school location details request ", request.toString())
        val networkService = NetworkServiceImpl.Companion.create()
        val service = DelegatingNetworkService(networkService)
        val dialog: Dialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        if (!isFinishing) {
            dialog.show()
        }
        service.requestPost(this, url, request, { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit school location details Response ", result.toString())
                    val res = CommonUtils.parseStatusResponse(this, result.opt("SchoolLatLongResult") as String)
                    if (res.key == "success") {
                        showUpdatedToast()
                    } else {
                        // Any non-success key shows one generic message, not the server's value.
                        showAlert(getString(R.string.no_information_available))
                    }
                } else if (result is String) {
                    DebugLog.logDebug("submit school location details Response error", result)
                    showAlert(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit school location details Response Exception", e.message)
                showAlert(e.message)
            } finally {
                dialog.dismiss()
                // After a submit the coordinates are non-zero unless a sent value was exactly 0.0,
                // so loadLocation redraws the stored point rather than starting device updates.
                loadLocation()
            }
        }
        )
    }

    private fun saveLocation() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonArray = JSONArray()
            val jsonObject = JSONObject()
            var request: JSONObject
            try {
                jsonObject.put("Mode", "SchoolLatLong")
                jsonObject.put("SchoolCode", schoolCode)
                // These are whatever setLocation last stored: a tapped point, a clicked marker,
                // the fetched location or the latest device fix, and 0.0 when none has arrived
                // yet.
                jsonObject.put("Latitude", latitude)
                jsonObject.put("Longitude", longitude)
                jsonObject.put("CreatedBy", schoolCode)
                jsonArray.put(jsonObject)
                val locationRequest: MutableMap<String, String> = HashMap()
                locationRequest["SchoolLatLong"] = jsonArray.toString()
                request = JSONObject(locationRequest.toString())
                submitLocation(request)
            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
            }
        } else {
            DebugLog.logInfo("Exception", getString(R.string.internet_fail))
        }
    }

    private fun showMarker(latitude: Double, longitude: Double) {
        val latLng = LatLng(latitude, longitude)
        map?.clear()
        // Zoom 17 centred on the point, then a plain move to the same point; the camera position
        // built below adds a 45° tilt around the current target.
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f))
        map?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        map?.addMarker(
                MarkerOptions().position(latLng).draggable(true)
                        .icon(BitmapDescriptorFactory.
                                fromBitmap(CommonUtils.loadScaledDrawable(this, "school_logo_icon", 100, 150))))
        map?.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(map?.cameraPosition?.target).zoom(17f).tilt(45f).build()))
        setLocation(latitude, longitude)
        // Installed again on every redraw. Returning true consumes the click, so the map's default
        // info window and camera move do not happen, and only the coordinates and address are
        // updated.
        map?.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                val latLng = marker.position
                if (latLng != null) {
                    setLocation(latLng.latitude, latLng.longitude)
                }
                return true
            }
        })
    }

    private fun setLocation(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
        // Runs for every stored point, including each device fix before a tap, so the address
        // field tracks whatever saveLocation would send.
        val address = CommonUtils.getAddressFromCoordinates(this, latitude, longitude)
        findViewById<TextView>(ViewIds.addressField).text = address
    }

    /**
     * Map setup and the first fetch wait for this callback, so the map is never requested without
     * the location permissions.
     */
    override fun onPermissionsGranted(requestCode: Int) {
        initMap()
        fetchLocation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen stays on while this activity is in the foreground, even while the user waits
        // for fixes or replies.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.tschool_point_location_view)
        DebugLog.logInfo("Activity", "TSchoolPointLocationView")
        val bundle = intent.extras
        if (bundle != null) {
            schoolCode = bundle.getString("UniqueCode")
        }
        if (!AppUtils.checkPlayServices(this)) {
            showPlayServicesError(getString(R.string.please_update_google_play_services))
        } else {
            requestPermissionsIfNeeded(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION), R.string.runtime_permissions_txt, 150)
        }
    }
}
