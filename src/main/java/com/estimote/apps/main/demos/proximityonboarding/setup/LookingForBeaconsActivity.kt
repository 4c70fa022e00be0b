/*
 * Shows the scanning screen that a presenter drives through two stages, a connectivity packet
 * search and then a location packet search. The presenter is injected and attached in onCreate.
 * Scanning starts on each resume, stops on pause, and the presenter is detached on destroy. When a
 * connectivity packet arrives, the view asks the presenter to look for location. Each end state
 * shows a dialog or, on success, opens SetupBeaconsActivity, and each is tracked with a reason.
 * Dialog buttons retry, go back, open the scanner or open a help page.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.activities.DeviceDetailsActivity
import com.estimote.apps.main.dialogs.NoBeaconsFoundDialog
import com.estimote.apps.main.dialogs.NoEstimoteMonitoringFoundDialog
import com.estimote.apps.main.dialogs.NoSupportedBeaconsFoundDialog
import com.estimote.apps.main.scanner.view.activity.ScannerActivity
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent

import javax.inject.Inject

class LookingForBeaconsActivity : BaseActivity(), LookingForBeaconsView, NoBeaconsFoundDialog.NoBeaconsFoundListener,
        NoSupportedBeaconsFoundDialog.NoSupportedBeaconsFoundListener,
        NoEstimoteMonitoringFoundDialog.NoEstimoteMonitoringFoundListener {
    /**
     * This is null until the inject call in onCreate, so no presenter call may come before it.
     */
    @Inject
    lateinit var presenter: LookingForBeaconsPresenter
    private lateinit var navigationToolbar: Toolbar
    private lateinit var toolbarTitleText: TextView
    private lateinit var progressBar : ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_looking_for_beacons)

        // Injection must come before presenter.onViewCreated below, or the lateinit presenter
        // would throw when it is accessed.
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)

        navigationToolbar = findViewById(R.id.toolbar)
        toolbarTitleText = findViewById(R.id.toolbarTitleText)
        progressBar = findViewById(R.id.progressBar)
        initialize()
        // The view is attached only after the toolbar is set up, so any callback the presenter
        // makes reaches a fully built screen.
        presenter.onViewCreated(this)

        val showTrackerEvent = TrackerEvent(MixpanelEvent.SHOW_LOOKING_FOR_BEACONS_SCREEN.getEventKey())
        EstimoteApplication.getTracker(this).track(showTrackerEvent)
    }

    override fun onResume() {
        super.onResume()
        // Scanning restarts from the connectivity stage on every resume and is stopped in onPause
        // before super, so it runs only while the screen is in the foreground.
        presenter.lookForConnectivity()
    }

    override fun onPause() {
        presenter.stopLookingForLocationAndConnectivity()
        super.onPause()
    }

    override fun onDestroy() {
        presenter.onViewDestroyed()
        super.onDestroy()
    }

    private fun initialize() {
        initializeToolbar()
        initializeStatusBar()
    }

    /**
     * Unlike the hello screen, this toolbar uses the plain action bar colour, and
     * initializeStatusBar here sets no status bar colour.
     */
    private fun initializeToolbar() {
        navigationToolbar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))
        setSupportActionBar(navigationToolbar)
        toolbarTitleText!!.text = getString(R.string.proximity_demo_looking_for_beacons_title)
        toolbarTitleText!!.typeface = Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        toolbarTitleText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }

    }

    private fun initializeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Home goes through the same path as the back key. Every other item also returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                customBackPressed()
            }
            else -> return true
        }

        return true
    }

    override fun onBackPressed() {
        customBackPressed()
    }

    /**
     * Both Up and the back key go here, so leaving this screen always returns to
     * HelloScreenActivity through up navigation, and this activity is finished.
     */
    fun customBackPressed() {
        val upIntent = Intent(this, HelloScreenActivity::class.java)
        NavUtils.navigateUpTo(this, upIntent)
        finish()
    }

    /**
     * The location stage failed after a connectivity packet was found. This shows its dialog and
     * records the finish event.
     */
    override fun onNoLocationPacketFound() {
        val noNoEstimoteMonitoringFoundDialog = NoEstimoteMonitoringFoundDialog()
        noNoEstimoteMonitoringFoundDialog.show(supportFragmentManager, "NoEstimoteMonitoringFoundDialog")

        // All four outcomes share one finish event key and differ only in the reason property. For
        // example, this path records the no-monitoring value, and onLocationPacketFound records
        // the beacon-found value.
        val finishEvent = TrackerEvent(MixpanelEvent.FINISH_LOOKING_FOR_BEACONS.getEventKey())
        finishEvent.addProperty(MixpanelEvent.FINISH_LOOKING_FOR_BEACONS_PROPERTY_NAME.getEventKey(),
                MixpanelEvent.FINISH_LOOKING_FOR_BEACONS_NO_ESTIMOTE_MONITORING_FOUND.getEventKey())
        EstimoteApplication.getTracker(this).track(finishEvent)
    }

    /**
     * This is the step between the two stages: finding a connectivity packet starts the location
     * search.
     */
    override fun onConnectivityPacketFound() {
        presenter.lookForLocation()
    }

    /**
     * The first stage found nothing, so the location stage never starts.
     */
    override fun onNoConnectivityPacketFound() {
        val noBeaconsFoundDialog = NoBeaconsFoundDialog()
        noBeaconsFoundDialog.show(supportFragmentManager, "NoBeaconsFoundDialog")

        val finishEvent = TrackerEvent(MixpanelEvent.FINISH_LOOKING_FOR_BEACONS.getEventKey())
        finishEvent.addProperty(MixpanelEvent.FINISH_LOOKING_FOR_BEACONS_PROPERTY_NAME.getEventKey(),
                MixpanelEvent.FINISH_LOOKING_FOR_BEACONS_NO_BEACONS_FOUND.getEventKey())
        EstimoteApplication.getTracker(this).track(finishEvent)
    }

    override fun onNoSupportedBeaconsFound() {
        val noSupportedBeaconsFoundDialog = NoSupportedBeaconsFoundDialog()
        noSupportedBeaconsFoundDialog.show(supportFragmentManager, "NoSupportedBeaconsFoundDialog")

        val finishEvent = TrackerEvent(MixpanelEvent.FINISH_LOOKING_FOR_BEACONS.getEventKey())
        finishEvent.addProperty(MixpanelEvent.FINISH_LOOKING_FOR_BEACONS_PROPERTY_NAME.getEventKey(),
                MixpanelEvent.FINISH_LOOKING_FOR_BEACONS_NO_SUPPORTED_BEACONS_FOUND.getEventKey())
        EstimoteApplication.getTracker(this).track(finishEvent)
    }

    /**
     * Success opens SetupBeaconsActivity without finishing this screen, and then records the
     * beacon-found reason.
     */
    override fun onLocationPacketFound() {
        startSetupActivity()

        val finishEvent = TrackerEvent(MixpanelEvent.FINISH_LOOKING_FOR_BEACONS.getEventKey())
        finishEvent.addProperty(MixpanelEvent.FINISH_LOOKING_FOR_BEACONS_PROPERTY_NAME.getEventKey(),
                MixpanelEvent.FINISH_LOOKING_FOR_BEACONS_BEACON_FOUND.getEventKey())
        EstimoteApplication.getTracker(this).track(finishEvent)
    }

     fun startSetupActivity() {
        val setupBeaconsActivityIntent = Intent(this, SetupBeaconsActivity::class.java)
        startActivity(setupBeaconsActivityIntent)
    }

    /**
     * This opens the scanner, passing DeviceDetailsActivity's class name as its argument.
     */
    override fun onDialogGoToSettingsClick(dialogFragment: DialogFragment) {
        val intent = ScannerActivity.createIntent(this, DeviceDetailsActivity::class.java.name)
        startActivity(intent)
    }

    /**
     * This opens a help page in an external viewer and records that the link was opened.
     */
    override fun onDialogLearnMoreClick(dialogFragment: DialogFragment) {
        val estimoteSupportUrlIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.vendor.example/hc/en-us/articles/" +
                        "beacon-compatibility"))
        startActivity(estimoteSupportUrlIntent)

        val openUrlEvent = TrackerEvent(MixpanelEvent.OPEN_LEARN_MORE_URL.getEventKey())
        EstimoteApplication.getTracker(this).track(openUrlEvent)
    }

    /**
     * A retry always restarts at the connectivity stage, even when the dialog came from the
     * location stage.
     */
    override fun onDialogPositiveClick(dialogFragment: DialogFragment) {
        presenter.lookForConnectivity()
    }

    /**
     * A negative answer follows the same path as the back key, back to HelloScreenActivity.
     */
    override fun onDialogNegativeClick(dialogFragment: DialogFragment) {
        onBackPressed()
    }
}
