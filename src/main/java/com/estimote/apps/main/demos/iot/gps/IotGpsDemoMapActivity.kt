/*
 * Shows a live map of a demo session in which the view model reports positions, a countdown and
 * end states as UI events. In onCreate the Activity injects its dependencies and styles the bars,
 * then waits for the map. Once the map is ready it asks for one user location fix, subscribes to
 * the view model's events, and only then starts a ten-minute demo. The single marker in
 * lteBeaconMapMarker is shared by the location callback and the position updates, and the first
 * path segment starts from it. The finish screen's result is handed back to this Activity's
 * caller.
 */
package com.estimote.apps.main.demos.iot.gps

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.View
import android.view.WindowManager

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoMapViewModel.UiEvent
import com.estimote.apps.main.viewmodel.ViewModelFactory
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_iot_gps_demo_map.*

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class IotGpsDemoMapActivity : BaseActivity() {

    companion object {
        /**
         * The demo id is stored under DEMO_ID_KEY, and getDemoId reads it back with the same key.
         */
        fun createIntent(context: Context, demoId: String): Intent {
            val intent = Intent(context, IotGpsDemoMapActivity::class.java)
            intent.putExtra(DEMO_ID_KEY, demoId)
            return intent
        }

        /**
         * A missing extra gives an empty string instead of null, and that value is passed to
         * onDemoStarted.
         */
        fun getDemoId(intent: Intent) = intent.getStringExtra(DEMO_ID_KEY) ?: ""

        private const val DEMO_ID_KEY = "demo_id_key"
    }

    /**
     * This is the only marker on the map. It stays null until the first location fix or position
     * update places it. displayPolyline uses its position as the start of the first segment.
     */
    private var lteBeaconMapMarker: Marker? = null
    /**
     * Kept in a field so that the callback can unregister itself and onDestroy can remove it if no
     * fix ever came.
     */
    private var locationCallback: LocationCallback? = null
    private val fusedLocationClient by lazy { LocationServices.getFusedLocationProviderClient(this) }

    @Inject lateinit var viewModelFactory: ViewModelFactory
    /**
     * Held so that onDestroy can dispose the event subscription.
     */
    var uiEventsDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iot_gps_demo_map)

        // Must run before viewModelFactory is read a few lines below, because that field is
        // lateinit.
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)

        initStatusBar()
        initToolbar()

        val model = ViewModelProviders
            .of(this, viewModelFactory)
            .get(IotGpsDemoMapViewModel::class.java)

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Everything that needs the map runs inside this callback, so the demo does not start
        // until the map is ready.
        mapFragment.getMapAsync { map ->
            getLastKnownUserLocation(map)
            // The subscription is made before onDemoStarted is called below. A stream error is
            // handled the same way as a DemoFailed event.
            uiEventsDisposable = model.uiEvents.subscribe(
                { uiEvent ->
                    EstimoteAppLogger.d("GOT UI EVENT: ${uiEvent::class.java.name}")

                    when (uiEvent) {
                        is UiEvent.PositionUpdate -> {
                            val previousPositionL = uiEvent.previousPositionL
                            val newPosition = uiEvent.newPosition

                            // The polyline is drawn before the marker moves. When
                            // previousPositionL is null, displayPolyline starts from the marker's
                            // current position. Moving the marker first would give a zero-length
                            // first segment from the new point to itself.
                            displayPolyline(previousPositionL, newPosition, map)
                            displayLteBeaconMarker(uiEvent.newPosition, map)

                            map.animateCamera(CameraUpdateFactory.newLatLng(uiEvent.newPosition))
                        }
                        is UiEvent.TimerCountdownUpdate -> displayTimerUpdate(uiEvent.timeLeftInSeconds)
                        is UiEvent.DemoFinished -> finishDemo()
                        is UiEvent.DemoTimedUp -> displayDemoTimedUp(model, map)
                        is UiEvent.DemoFailed -> displayErrorDialog(map)
                    }
                },

                { error ->
                    displayErrorDialog(map)
                }
            )

            // Starts the demo with a ten-minute limit.
            model.onDemoStarted(getDemoId(intent), 10, TimeUnit.MINUTES)
        }

        // This listener is replaced in displayErrorDialog, so after an error the same button opens
        // the finish screen instead.
        iot_gps_demo_progress_finish_button.setOnClickListener {
            model.onDemoStopped()
        }
    }

    override fun onDestroy() {
        // Stops events from reaching the views of a destroyed Activity, and removes any location
        // request that is still pending.
        uiEventsDisposable?.dispose()
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        super.onDestroy()
    }

    /**
     * The method does not check location permission itself, so the caller must already hold it.
     */
    @SuppressLint("MissingPermission")
    internal fun getLastKnownUserLocation(map: GoogleMap) {
        val locationRequest = LocationRequest.create()
        // Asks for updates every 10 s, at most every 5 s, with high accuracy. The callback removes
        // itself after the first non-null fix, so in practice only one fix is used.
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                val lastLocation: Location? = locationResult?.lastLocation
                if (lastLocation != null) {
                    val userLocation = LatLng(lastLocation.latitude, lastLocation.longitude)
                    // The marker is placed and the camera zoomed to level 15 only if no position
                    // update has placed the marker yet. This way a late fix cannot overwrite the
                    // device's position.
                    if (lteBeaconMapMarker == null) {
                        displayLteBeaconMarker(userLocation, map)
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 15F))
                    }
                    // Unregisters after the first usable fix. Results with a null location keep
                    // the request active.
                    fusedLocationClient.removeLocationUpdates(locationCallback)
                }
            }
        }

        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    /***********************************************************
     * Views
     ***********************************************************/

    private fun initToolbar() {
        val toolbar = iot_gps_demo_progress_toolbar as Toolbar
        toolbar.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.iot_demo_blue_background
            )
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A zero elevation removes the toolbar's shadow on API 21 and up.
            toolbar.elevation = 0f
        }

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setHomeButtonEnabled(false)
            it.setDisplayHomeAsUpEnabled(false)
        }

        toolbar_title.text = getString(R.string.iot_demo_title)
        // Loads the typeface from assets each time the toolbar is set up.
        toolbar_title.typeface = Typeface.createFromAsset(getAssets(), "fonts/BrandonText-Medium.otf")
        toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
    }

    /***********************************************************
     * Actions
     ***********************************************************/

    internal fun finishDemo() {
        IotGpsDemoFinishActivity.createIntent(this).let {
            // Request code 1114 is matched in onActivityResult.
            startActivityForResult(it, 1114)
        }
    }

    /***********************************************************
     * Navigation
     ***********************************************************/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 134414 from the finish screen is passed on to the caller. Any returning
        // result, for any request code, closes this Activity. For example, a finish screen
        // returning 134414 leads to setResult(134414) and then finish(). Any other code finishes
        // with the default result.
        if (requestCode == 1114 && resultCode == 134414) {
            setResult(resultCode)
        }
        finish()
    }

    /***********************************************************
     * Helper functions
     ***********************************************************/

    private fun initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The translucent status flag has to be cleared for statusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.iot_demo_blue_background)
        }
    }

    /**
     * Puts the screen in its error state: the timer is hidden, the button says done, and the map
     * turns greyscale. The dialog's only button leads to the finish screen.
     */
    internal fun displayErrorDialog(map: GoogleMap) {
        iot_gps_demo_progress_time_text_view.visibility = View.GONE
        iot_gps_demo_progress_finish_button.text = resources.getString(R.string.iot_demo_finish_button_done)
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_map_style_greyscale))
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.iot_demo_progress_dialog_poor_network_title))
            .setMessage(getString(R.string.iot_demo_progress_dialog_poor_network_message))
            .setPositiveButton(getString(R.string.iot_demo_progress_dialog_poor_network_button_positive)) { dialog, which ->
                finishDemo()
            }
            .create()
            .show()
        // Replaces the listener set in onCreate, so the button no longer calls onDemoStopped.
        iot_gps_demo_progress_finish_button.setOnClickListener {
            finishDemo()
        }
    }

    /**
     * Draws one segment per update. If previousLatLng and the marker are both null, nothing is
     * drawn. Example: the user fix places the marker at A, then the first update brings B with no
     * previous position, so the segment A–B is drawn. A later update with previous B and new C
     * draws B–C.
     */
    internal fun displayPolyline(
        previousLatLng: LatLng?,
        newLatLng: LatLng?,
        map: GoogleMap
    ) {
        // if this is the first time we get position update
        // draw the line between lte beacon marker and the newly received lng
        if (previousLatLng == null && lteBeaconMapMarker != null) {
            val polylineOptions = PolylineOptions()
                .add(lteBeaconMapMarker?.position, newLatLng)
                .startCap(RoundCap())
                .color(ContextCompat.getColor(this, R.color.iot_demo_primary))
            map.addPolyline(polylineOptions)
        } else if (previousLatLng != null) {
            val polylineOptions = PolylineOptions()
                .add(previousLatLng, newLatLng)
                .startCap(RoundCap())
                .color(ContextCompat.getColor(this, R.color.iot_demo_primary))
            map.addPolyline(polylineOptions)
        }
    }

    internal fun displayLteBeaconMarker(newLatLng: LatLng, map: GoogleMap) {
        // The old marker is removed so that only one marker is ever shown.
        lteBeaconMapMarker?.remove()
        lteBeaconMapMarker = map.addMarker(
            MarkerOptions()
                .position(newLatLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_lte_beacon_mint))
        )
    }

    internal fun displayTimerUpdate(timeLeftInSeconds: Long) {
        // For example, 125 s becomes 125000 ms and is shown as "02:05". The mm field wraps every
        // hour, so 3600 s would show "00:00".
        val timeLeftInMillis = TimeUnit.SECONDS.toMillis(timeLeftInSeconds)
        // a duration, not a point in time: format it without the local zone offset
        val timeLeftMinutesSeconds = SimpleDateFormat("mm:ss", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(timeLeftInMillis)

        iot_gps_demo_progress_time_text_view.text = timeLeftMinutesSeconds
    }

    /**
     * The positive button only dismisses the dialog and leaves the greyscale map on screen. The
     * negative button closes the Activity without setting a result. Unlike the error state, the
     * finish button's listener is left unchanged here.
     */
    internal fun displayDemoTimedUp(viewModel: IotGpsDemoMapViewModel, map: GoogleMap) {
        iot_gps_demo_progress_time_text_view.visibility = View.GONE
        iot_gps_demo_progress_finish_button.text = resources.getString(R.string.iot_demo_finish_button_done)
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_map_style_greyscale))
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.iot_demo_progress_dialog_timesup_title))
            .setMessage(getString(R.string.iot_demo_progress_dialog_timesup_message))
            .setPositiveButton(getString(R.string.iot_demo_progress_dialog_timesup_button_positive)) { dialog, which ->
            }
            .setNegativeButton(getString(R.string.iot_demo_progress_dialog_timesup_button_negative)) { dialog, which ->
                finish()
            }
            .create()
            .show()
    }
}
