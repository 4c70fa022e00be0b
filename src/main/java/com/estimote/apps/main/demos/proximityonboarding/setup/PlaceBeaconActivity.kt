/*
 * Shows the step where the user places a just-picked beacon. It reads the setup state from the
 * launching intent, puts the beacon's tag into the description and asks the presenter for the
 * beacon's colour, which comes back through showBeaconColor. Tapping OK logs a tracking event and
 * opens the pick screen again with the longer id and tag lists, the higher count and the same
 * session id. The presenter is attached in onCreate and detached in onDestroy, before the
 * superclass teardown.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.tracker.Tracker
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.estimote.apps.main.utils.UiUtils
import com.estimote.coresdk.cloud.model.Color
import com.squareup.picasso.Picasso
import javax.inject.Inject

class PlaceBeaconActivity: BaseActivity(), PlaceBeaconView {

    /**
     * Filled by the injection call in onCreate, which must run before the presenter is first used.
     */
    @Inject lateinit var presenter: PlaceBeaconPresenter
    lateinit private var navigationToolbar: Toolbar
    lateinit private var toolbarTitleText: TextView
    lateinit private var mainDescription: TextView
    lateinit private var okButton: Button
    lateinit private var beacon: ImageView
    lateinit private var sessionId: String
    /**
     * The beacon picked on the previous screen. It joins the lists only in the extras sent when OK
     * is tapped.
     */
    lateinit var deviceId: String
    lateinit var tag: String
    /**
     * Ids and tags of beacons already set up in this session. Each OK appends one id and one tag
     * together, so the two lists stay in step.
     */
    private var devicesId: ArrayList<String> = ArrayList()
    private var tags: ArrayList<String> = ArrayList()
    /**
     * Count of beacons already set up, as received. It is 0 when the extra is absent.
     */
    private var beaconsNumber: Int = 0
    private lateinit var mixpanelTracker: Tracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_beacon)
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)
        mixpanelTracker = EstimoteApplication.getTracker(applicationContext)
        beaconsNumber = intent.getIntExtra(PickBeaconActivity.SET_UP_BEACONS_NUMBER, 0)
        // The launching intent must carry these lists and strings. Assigning a missing one to
        // these non-null properties throws.
        devicesId = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID)
        tags = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS)
        deviceId = intent.getStringExtra(PickBeaconActivity.SET_UP_BEACON_DEVICE_ID)
        tag = intent.getStringExtra(PickBeaconActivity.SET_UP_BEACON_TAG)
        sessionId = intent.getStringExtra(PickBeaconActivity.SET_UP_SESSION_ID)
        navigationToolbar = findViewById(R.id.navigation_toolbar_place_beacon) as Toolbar
        toolbarTitleText = findViewById(R.id.toolbar_title_text) as TextView
        mainDescription = findViewById(R.id.mainDescriptionTextView) as TextView
        okButton = findViewById(R.id.place_beacon_ok_button) as Button
        beacon = findViewById(R.id.beaconImageView) as ImageView
        // Adds this beacon to copies of the lists passed on, so the next pick screen skips it. The
        // stored lists and count stay as received, so repeated taps send the same extras.
        okButton.setOnClickListener {
            // Records the tag of the beacon just placed before returning to the pick screen.
            val finishEvent = TrackerEvent(MixpanelEvent.BEACON_TAG.eventKey)
            finishEvent.addProperty(MixpanelEvent.FINISH_SBEACON_TAG_PROPERTY_NAME.eventKey, tag)
            mixpanelTracker.track(finishEvent)
            val intent = Intent(this, PickBeaconActivity::class.java)
            putExtras(intent)
            startActivity(intent)
        }
        // Runs after every view is found, because it writes to the toolbar and the description.
        initialize()
        // The presenter answers through its nullable view, so it is attached before the colour
        // lookup that calls back into this activity.
        presenter.onViewCreated(this)
        presenter.showBeaconColor(deviceId)
        EstimoteApplication.getTracker(this).track(TrackerEvent(MixpanelEvent.SHOW_PLACE_BEACON_SCREEN.eventKey))
    }

    private fun putExtras(intent: Intent) {
        // Sends one more than received without changing the field. Receiving 2 always sends 3.
        intent.putExtra(PickBeaconActivity.SET_UP_BEACONS_NUMBER, beaconsNumber + 1)
        intent.putStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID, ArrayList(devicesId + deviceId))
        intent.putStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS, ArrayList(tags + tag))
        intent.putExtra(PickBeaconActivity.SET_UP_SESSION_ID, sessionId)
    }

    override fun onDestroy() {
        // Detaches from the presenter before the superclass teardown.
        presenter.onViewDestroyed()
        super.onDestroy()
    }

    private fun initialize() {
        initializeToolbar()
        initializeStatusBar()
        showTag(tag)
    }

    private fun initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))
        setSupportActionBar(navigationToolbar)
        toolbarTitleText.text = "Beacon"
        // The font is loaded from the app assets, and Typeface throws if the file is missing.
        toolbarTitleText.typeface = Typeface.createFromAsset(this.assets, "fonts/BrandonText-Medium.otf")
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    private fun initializeStatusBar() {
        // On API 21 and up, the window draws the system bar background and drops status bar
        // translucency so the bar's colour applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item is reported as handled. Only the home arrow acts, going back as the Back key
        // would.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return true
    }

    override fun showBeaconColor(color: Color) {
        // Maps the cloud colour to a drawable resource, which Picasso loads into the beacon image
        // asynchronously.
        val beaconColorResource = UiUtils.getProximityDemoBeaconColorResource(color)
        Picasso.with(this)
                .load(beaconColorResource)
                .into(beacon)
    }

    override fun showTag(tagName: String) {
        // The description resource holds a format placeholder that receives the tag name.
        mainDescription.text = String.format(
                getString(R.string.proximity_demo_place_beacon_main_description),
                tagName)
    }

}
