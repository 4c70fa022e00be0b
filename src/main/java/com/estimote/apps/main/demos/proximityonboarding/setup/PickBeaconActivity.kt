/*
 * Shows how many of up to three beacons are set up and waits for the presenter to report a shaken
 * beacon. The setup state (count, device ids, tags and session id) arrives in intent extras, and
 * putExtras writes it back into each intent this screen starts, so the state travels between
 * activities. onCreate reads the extras and draws one beacon image per set-up device. onResume
 * starts the presenter's search unless all three beacons are done, and onPause and onDestroy
 * notify the presenter. A found beacon vibrates the phone and opens the tagging screen, while
 * continue, skip and back each log a finish event with its own result.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.support.v4.app.DialogFragment
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.ForegroundDemoHelloScreenActivity
import com.estimote.apps.main.dialogs.SkipSettingUpBeaconDialog
import com.estimote.apps.main.tracker.Tracker
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.squareup.picasso.Picasso
import java.util.ArrayList
import javax.inject.Inject

class PickBeaconActivity : BaseActivity(), PickBeaconView, SkipSettingUpBeaconDialog.SkipSettingUpBeaconListener {

    /**
     * Number of beacons already set up, read from SET_UP_BEACONS_NUMBER. A value of 3 means done,
     * and the value also indexes beaconImageViews and the description array.
     */
    var beaconsNumber: Int = 0

    private lateinit var navigationToolbar: Toolbar

    private lateinit var toolbarTitleText: TextView

    /**
     * Filled in onCreate in the order first, second, third, so index i matches devicesId[i].
     */
    private val beaconImageViews = ArrayList<ImageView>()

    /**
     * Replaced by the incoming list when that extra exists and stays empty otherwise. It is passed
     * to findShakingBeacon and forwarded by putExtras.
     */
    private var devicesId = ArrayList<String>()

    private var tags = ArrayList<String>()

    private lateinit var firstBeacon: ImageView

    private lateinit var secondBeacon: ImageView

    private lateinit var thirdBeacon: ImageView

    private lateinit var mainImage: ImageView

    private lateinit var successMainImage: ImageView

    private lateinit var mainDescription: TextView

    private lateinit var continueButton: Button

    private lateinit var mixpanelTracker: Tracker

    /**
     * Taken from the extra when present, otherwise generated once here, then forwarded so later
     * screens share the same id.
     */
    private lateinit var sessionId: String

    /**
     * Set only in showTagBeaconActivity, so reading it before a beacon is found throws.
     */
    lateinit var deviceId: String

    @Inject
    lateinit var presenter: PickBeaconPresenter

    /**
     * Intent extra keys used by this screen and the screens it starts. The key strings differ from
     * the constant names, for example the count key is "counter".
     */
    companion object {
        val SET_UP_BEACONS_NUMBER = "counter"
        val SET_UP_BEACONS_DEVICE_ID = "devicesId"
        val SET_UP_BEACONS_TAGS = "tags"
        val SET_UP_BEACON_DEVICE_ID = "deviceId"
        val SET_UP_BEACON_TAG = "tag"
        val SET_UP_SESSION_ID = "sessionId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_beacon)
        // Injection has to happen before any use of presenter below, including the session id
        // fallback.
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)
        mixpanelTracker = EstimoteApplication.getTracker(applicationContext)
        navigationToolbar = findViewById(R.id.navigation_toolbar) as Toolbar
        toolbarTitleText = findViewById(R.id.toolbar_title) as TextView
        firstBeacon = findViewById(R.id.first_beacon) as ImageView
        secondBeacon = findViewById(R.id.second_beacon) as ImageView
        thirdBeacon = findViewById(R.id.third_beacon) as ImageView
        mainImage = findViewById(R.id.handImageView) as ImageView
        successMainImage = findViewById(R.id.successImageView) as ImageView
        mainDescription = findViewById(R.id.take_beacon_main_description) as TextView
        continueButton = findViewById(R.id.prepare_beacons_continue_button) as Button
        // Forwards the current state to the demo hello screen and logs a finish event with the
        // finish result and the device ids used.
        continueButton.setOnClickListener {
            val intent = Intent(this, ForegroundDemoHelloScreenActivity::class.java)
            putExtras(intent)
            startActivity(intent)
            val trackerEvent = TrackerEvent(MixpanelEvent.FINISH_SHAKE_DETECTION.eventKey)
            trackerEvent.addProperty(MixpanelEvent.FINISH_SHAKE_DETECTION_RESULT_PROPERTY_NAME.eventKey, MixpanelEvent.FINISH_SHAKE_DETECTION_RESULT_FINISH.eventKey)
            trackerEvent.addProperties(MixpanelEvent.BEACONS_USED_FOR_DEMO.eventKey, devicesId)
            mixpanelTracker.track(trackerEvent)
        }
        // A missing extra counts as zero beacons set up.
        beaconsNumber = intent.getIntExtra(SET_UP_BEACONS_NUMBER, 0)
        sessionId = if (intent.hasExtra(SET_UP_SESSION_ID)) {
            intent.getStringExtra(SET_UP_SESSION_ID)
        } else {
            presenter.generateRandomSessionId()
        }
        // Tags are read only when device ids are present, and the two lists are expected to line
        // up index by index.
        if (intent.getStringArrayListExtra(SET_UP_BEACONS_DEVICE_ID) != null) {
            devicesId = intent.getStringArrayListExtra(SET_UP_BEACONS_DEVICE_ID)
            tags = intent.getStringArrayListExtra(SET_UP_BEACONS_TAGS)
        }
        beaconImageViews.add(firstBeacon)
        beaconImageViews.add(secondBeacon)
        beaconImageViews.add(thirdBeacon)
        // Must run after the three image views are added, because initializeViews indexes
        // beaconImageViews.
        initialize(beaconsNumber)
        presenter.onViewCreated(this)
        EstimoteApplication.getTracker(this).track(TrackerEvent(MixpanelEvent.SHOW_SHAKE_DETECTION_SCREEN.eventKey))
    }

    override fun onResume() {
        super.onResume()
        // With three beacons set up there is nothing left to detect, so no search is started.
        if (beaconsNumber != 3) {
            presenter.findShakingBeacon(devicesId)
        }
    }

    override fun onPause() {
        // Stops the presenter before super.onPause, pairing with the search started in onResume.
        presenter.onViewStopped()
        super.onPause()
    }

    override fun onDestroy() {
        presenter.onViewDestroyed()
        super.onDestroy()
    }

    protected fun initialize(counter: Int) {
        initializeToolbar()
        initializeStatusBar()
        initializeViews(counter)
    }

    private fun initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))
        setSupportActionBar(navigationToolbar)
        toolbarTitleText.text = getString(R.string.proximity_demo_pick_beacon_title)
        toolbarTitleText.typeface = Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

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

    private fun initializeViews(counter: Int) {
        // Requires counter to be at most 3 and devicesId to hold at least counter ids. For
        // example, counter 2 colours the first two images from devicesId[0] and devicesId[1].
        for (i in 0..counter - 1) {
            showBeaconColor(beaconImageViews[i], devicesId[i])
        }
        // The description array is indexed by counter, so it needs entries for 0 through 3.
        showChangedDescription(counter)
        // Only at three beacons do the continue button and success image appear, replacing the
        // hand image.
        if (counter == 3) {
            showButton()
            showSuccessImage()
        }
    }

    override fun onBackPressed() {
        customBackPressed()
    }

    /**
     * Shared by the system back key and the toolbar up arrow. It releases the presenter, navigates
     * up to SetupBeaconsActivity, finishes, and logs a cancel result.
     */
    private fun customBackPressed() {
        presenter.onViewDestroyed()
        val upIntent = Intent(this, SetupBeaconsActivity::class.java)
        NavUtils.navigateUpTo(this, upIntent)
        finish()
        val trackerEvent = TrackerEvent(MixpanelEvent.FINISH_SHAKE_DETECTION.eventKey)
        trackerEvent.addProperty(MixpanelEvent.FINISH_SHAKE_DETECTION_RESULT_PROPERTY_NAME.eventKey, MixpanelEvent.FINISH_SHAKE_DETECTION_RESULT_CANCEL.eventKey)
        mixpanelTracker.track(trackerEvent)
    }

    private fun showSuccessImage() {
        successMainImage.visibility = View.VISIBLE
        mainImage.visibility = View.INVISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pick_up_beacon, menu)
        // The skip action is visible only when one or two beacons are set up.
        if (beaconsNumber == 0 || beaconsNumber == 3) {
            val menuItem = menu.findItem(R.id.action_skip)
            menuItem.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                customBackPressed()
            }
            R.id.action_skip -> {
                val dialog = SkipSettingUpBeaconDialog()
                dialog.show(supportFragmentManager, "SkipSettingUpBeaconDialog")
            }
        }
        // Returns true for every item, including ones not matched above.
        return true
    }

    override fun showBeaconColor(beaconImageView: ImageView, deviceId: String?) {
        // The presenter maps the device id to an image source, and Picasso loads it into the given
        // view asynchronously.
        Picasso.with(this).load(presenter.getBeaconColor(deviceId)).into(beaconImageView)
    }

    override fun showChangedDescription(counter: Int) {
        mainDescription.text = resources.getStringArray(R.array.pick_beacon_main_description)[counter]
    }

    override fun showButton() {
        continueButton.visibility = View.VISIBLE
    }

    /**
     * Called when a shaken beacon is found. The new intent carries the shared state plus this
     * single id, and the count is not changed here.
     */
    override fun showTagBeaconActivity(deviceId: String) {
        this.deviceId = deviceId
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(100)
        val intent = Intent(this, TagBeaconActivity::class.java)
        putExtras(intent)
        intent.putExtra(SET_UP_BEACON_DEVICE_ID, deviceId)
        startActivity(intent)
    }

    /**
     * Choosing continue in the dialog leaves this screen as it is.
     */
    override fun onDialogContinueClick(dialogFragment: DialogFragment) {

    }

    /**
     * Stops the presenter's search before moving on to the demo, then logs a skip result with the
     * device ids used.
     */
    override fun onDialogSkipClick(dialogFragment: DialogFragment) {
        presenter.onViewStopped()
        val intent = Intent(this, ForegroundDemoHelloScreenActivity::class.java)
        putExtras(intent)
        startActivity(intent)
        val trackerEvent = TrackerEvent(MixpanelEvent.FINISH_SHAKE_DETECTION.eventKey)
        trackerEvent.addProperty(MixpanelEvent.FINISH_SHAKE_DETECTION_RESULT_PROPERTY_NAME.eventKey, MixpanelEvent.FINISH_SHAKE_DETECTION_RESULT_SKIP.eventKey)
        trackerEvent.addProperties(MixpanelEvent.BEACONS_USED_FOR_DEMO.eventKey, devicesId)
        mixpanelTracker.track(trackerEvent)
    }

    /**
     * Every outgoing intent gets the same four extras, so the next screen can rebuild the setup
     * state from them.
     */
    private fun putExtras(intent: Intent) {
        intent.putExtra(SET_UP_BEACONS_NUMBER, beaconsNumber)
        intent.putStringArrayListExtra(SET_UP_BEACONS_DEVICE_ID, devicesId)
        intent.putStringArrayListExtra(SET_UP_BEACONS_TAGS, tags)
        intent.putExtra(SET_UP_SESSION_ID, sessionId)
    }

}
