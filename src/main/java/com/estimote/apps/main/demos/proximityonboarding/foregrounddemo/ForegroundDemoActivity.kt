/*
 * Runs the foreground step of a proximity demo. It receives the chosen beacons' device IDs, tags
 * and a session ID through the intent, hands them to an injected presenter, and repaints itself
 * through the ForegroundDemoView callbacks. setBeaconBackground handles a single beacon area,
 * setMultipleBeaconsBackground handles overlapping areas, and clearBackground handles no area in
 * range. visitedDevicesIds is shared by those callbacks; its size decides when the success layout
 * and continue button appear. The same three extras are forwarded unchanged to the next screen,
 * whether it is reached by the continue button, the skip dialog or back navigation.
 */
package com.estimote.apps.main.demos.proximityonboarding.foregrounddemo

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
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
import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.cache.DeviceCache
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoHelloScreenActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconActivity
import com.estimote.apps.main.dialogs.SkipForegroundDemoDialog
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.estimote.apps.main.utils.UiUtils
import com.squareup.picasso.Picasso
import javax.inject.Inject

class ForegroundDemoActivity : BaseActivity(), ForegroundDemoView,
    SkipForegroundDemoDialog.SkipForegroundDemoListener {


    /**
     * Injected in onCreate before any presenter call. The view callbacks read beacon colors, tags,
     * visit counts and area drawables from it.
     */
    @Inject
    lateinit var presenter: ForegroundDemoPresenter

    private lateinit var toolbarTitleText: TextView
    private lateinit var navigationToolbar: Toolbar
    private lateinit var mainDescription: TextView

    private lateinit var firstBeacon: ImageView
    private lateinit var secondBeacon: ImageView
    private lateinit var thirdBeacon: ImageView
    private lateinit var beaconsContainer: ConstraintLayout
    private lateinit var container: ConstraintLayout
    private lateinit var mainImage: ImageView
    private lateinit var tagNameTextView: TextView
    private lateinit var tagDescription: TextView
    lateinit var deviceId: String
    private var sessionId: String = ""
    private lateinit var secondaryDescription: TextView
    private lateinit var continueButton: Button
    private lateinit var numberOfVisitsTextView: TextView

    private lateinit var deviceCache: DeviceCache

    /**
     * Holds the first, second and third beacon image views in that order, so a slot index equals
     * how many entries visitedDevicesIds held when that beacon was shown.
     */
    private val beaconImageViews = ArrayList<ImageView>()

    /**
     * devicesIds and tags are replaced with the intent's lists in onCreate and passed on as-is by
     * putExtras.
     */
    private var devicesIds = ArrayList<String>()
    /**
     * Grows by one on each setBeaconBackground call that passes its guard and is never cleared.
     * Its size, not the number of distinct IDs, drives every progress threshold below.
     */
    private var visitedDevicesIds = ArrayList<String>()
    private var tags = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_foreground_demo)
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(
            this
        )
        // Keeps the display awake while the demo waits for beacons; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        navigationToolbar = findViewById(R.id.navigation_toolbar);
        toolbarTitleText = findViewById(R.id.toolbar_title);
        firstBeacon = findViewById(R.id.first_beacon)
        secondBeacon = findViewById(R.id.second_beacon)
        thirdBeacon = findViewById(R.id.third_beacon)
        mainImage = findViewById(R.id.imageView)
        mainDescription = findViewById(R.id.mainDescription)
        secondaryDescription = findViewById(R.id.secondaryDescription)
        tagNameTextView = findViewById(R.id.tagName)
        beaconsContainer = findViewById(R.id.beaconsContainer)
        container = findViewById(R.id.container)
        numberOfVisitsTextView = findViewById(R.id.numberOfVisits)
        tagDescription = findViewById(R.id.tagsDescription)
        continueButton = findViewById(R.id.prepare_beacons_continue_button)
        // The button only appears once showButton runs. It opens the background demo with the same
        // extras and leaves this activity in place.
        continueButton.setOnClickListener {
            var intent = Intent(this, BackgroundDemoHelloScreenActivity::class.java)
            putExtras(intent)
            startActivity(intent)
        }

        deviceCache = DeviceCache.getCache(this)
        // The other extras are read only when the device-ID list is present. Without it,
        // devicesIds, tags and sessionId stay empty.
        if(intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID) != null) {
            devicesIds = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID)
            tags = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS)
            sessionId = intent.getStringExtra(PickBeaconActivity.SET_UP_SESSION_ID)

        }
        EstimoteAppLogger.i("Foreground demo: number of set devices: " + devicesIds.size)
        // This order decides which slot each newly found beacon fills.
        beaconImageViews.add(firstBeacon)
        beaconImageViews.add(secondBeacon)
        beaconImageViews.add(thirdBeacon)

        // The toolbar is set up first. The presenter then gets the view, then the device and tag
        // lists, and only then the identifiers to start with.
        initialize()
        presenter.onViewCreated(this)
        presenter.setDeviceIdTagHashMap(devicesIds, tags)
        // Each identifier is the session ID followed by a tag; for example, session s1 and tag
        // desk give s1desk.
        presenter.onViewStarted(tags.map { sessionId + it })

        // The shown-screen event carries the list of device IDs used for the demo.
        val trackerEvent = TrackerEvent(MixpanelEvent.SHOW_FOREGROUND_SCREEN.eventKey)
        trackerEvent.addProperties(MixpanelEvent.BEACONS_USED_FOR_DEMO.eventKey, devicesIds)
        EstimoteApplication.getTracker(this).track(trackerEvent)
    }

    override fun onDestroy() {
        presenter.onViewStopped()
        presenter.onViewDestroyed()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }

    /**
     * Paints the toolbar, status bar and main image in this beacon's color and shows its tag and
     * visit count. With three set devices A, B and C, first sightings of A, B and C fill slots 0,
     * 1 and 2, and the call for C switches to the next-step text. The list then holds 3, so a
     * fourth call, even one for A again, passes the guard with count 3 and shows the success
     * layout. A repeat before that point only repaints colors and labels.
     */
    override fun setBeaconBackground(deviceId: String) {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, presenter.getBeaconColor(deviceId)))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, presenter.getBeaconColor(deviceId))
        }
        mainImage.setBackgroundColor(ContextCompat.getColor(this, presenter.getBeaconColor(deviceId)))
        mainImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.proximity_demo_beacon_range))
        tagNameTextView.visibility = View.VISIBLE
        numberOfVisitsTextView.visibility = View.VISIBLE
        tagNameTextView.text = presenter.getTag(deviceId)
        numberOfVisitsTextView.text = presenter.getNumberOfVisits(deviceId)
        mainDescription.text = getString(R.string.proximity_demo_move_closer_move_description)
        beaconsContainer.visibility = View.VISIBLE
        secondaryDescription.visibility = View.GONE
        container.setBackgroundColor(Color.TRANSPARENT)
        // A repeated ID is counted again once the list is at least as long as devicesIds, and that
        // is what lets the success branch run.
        if (!visitedDevicesIds.contains(deviceId) || visitedDevicesIds.size >= devicesIds.size) {
            initializeBeaconViews(visitedDevicesIds.size, deviceId)
            visitedDevicesIds.add(deviceId)
        }
    }

    /**
     * Resets the neutral colors and the move-closer prompt, then restores the success layout only
     * when more than three detections are recorded. After the success call the count is 4, so
     * losing range does not undo the success screen.
     */
    override fun clearBackground() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this,
            R.color.action_bar))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this,
                R.color.action_bar_dark)
        }
        mainImage.setBackgroundColor(ContextCompat.getColor(this,
            R.color.demo_image_background))
        mainImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.proximity_demo_move_closer))
        tagNameTextView.visibility = View.INVISIBLE
        numberOfVisitsTextView.visibility = View.INVISIBLE
        mainDescription.text = getString(R.string.proximity_demo_move_closer_main_description)
        beaconsContainer.visibility = View.VISIBLE
        secondaryDescription.visibility = View.GONE
        container.setBackgroundColor(Color.TRANSPARENT)
        initializeClearBackgroundSuccessScreem(visitedDevicesIds.size)
    }

    /**
     * Switches to the overlapping-areas layout: the beacon row is hidden and the secondary text is
     * shown. The success check here uses three or more recorded detections.
     */
    override fun setMultipleBeaconsBackground(devicesIds: List<String>) {
        mainImage.setBackgroundColor(ContextCompat.getColor(this,
            R.color.demo_image_background))
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this,
            R.color.action_bar))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this,
                R.color.action_bar_dark)
        }
        mainDescription.text = String.format(
            getString(R.string.proximity_demo_move_closer_multiple_areas_main_description),
            devicesIds.size
        )
        // Only exactly two or three IDs change the image and the tag text. For other sizes, both
        // keep what they showed before while the rest of the layout still changes.
        if (devicesIds.size == 2) {
            mainImage.setImageDrawable(ContextCompat.getDrawable(this, presenter.getTwoAreasBackgroundDrawable(devicesIds[0], devicesIds[1])))
            tagDescription.text = String.format(
                getString(R.string.proximity_demo_move_closer_multiple_areas_two_tags_description),
                presenter.getTag(devicesIds[0]),
                presenter.getTag(devicesIds[1])
            )
        } else if (devicesIds.size == 3) {
            mainImage.setImageDrawable(ContextCompat.getDrawable(this,
                presenter.getThreeAreasBackgroundDrawable(devicesIds[0], devicesIds[1], devicesIds[2])))
            tagDescription.text = String.format(
                getString(R.string.proximity_demo_move_closer_multiple_areas_three_tags_description),
                presenter.getTag(devicesIds[0]),
                presenter.getTag(devicesIds[1]),
                presenter.getTag(devicesIds[2])
            )
        }
        secondaryDescription.text = getString(R.string.proximity_demo_move_closer_multiple_areas_secondary_description)
        beaconsContainer.visibility = View.GONE
        secondaryDescription.visibility = View.VISIBLE
        tagNameTextView.visibility = View.INVISIBLE
        numberOfVisitsTextView.visibility = View.INVISIBLE
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.demo_image_background))
        initializeMultipleAreasSuccessDescriptions(visitedDevicesIds.size)
    }

    /**
     * Only logs the message; the screen is left as it was.
     */
    override fun onEstimoteMonitoringError(message: String?) {
        EstimoteAppLogger.i(getString(R.string.proximity_demo_move_closer_error_description) + message)
    }

    /**
     * numberOfFoundBeacons is the count before the current device is added. Counts past the third
     * slot paint no image. A count of 2 shows the next-step text. A count of 3 or more shows the
     * button, hides the beacon row and the tag description, and sends a success tracking event on
     * every such call.
     */
    fun initializeBeaconViews(numberOfFoundBeacons: Int, deviceId: String) {
        if (numberOfFoundBeacons < beaconImageViews.size) {
            showBeaconColor(beaconImageViews[numberOfFoundBeacons], deviceId)
        }
        if (numberOfFoundBeacons == 2) {
            mainDescription.text = getString(R.string.proximity_demo_move_closer_main_description_next_step)
        } else if (numberOfFoundBeacons >= 3) {
            showButton()
            mainDescription.text = getString(R.string.proximity_demo_move_closer_success_main_description)
            beaconsContainer.visibility = View.GONE
            secondaryDescription.visibility = View.VISIBLE
            secondaryDescription.text = getString(R.string.proximity_demo_move_closer_secondary_description)
            val tagsDescription = findViewById<TextView>(R.id.tagsDescription)
            tagsDescription.visibility = View.GONE
            EstimoteApplication.getTracker(this).track(
                TrackerEvent(
                    MixpanelEvent.SHOW_FOREGROUND_SUCCESS_SCREEN.eventKey
                )
            )
        }
    }

    /**
     * Requires more than three detections, unlike the other two success helpers, and leaves the
     * tag description's visibility untouched.
     */
    fun initializeClearBackgroundSuccessScreem(numberOfFoundBeacons: Int) {
        if (numberOfFoundBeacons > 3) {
            showButton()
            mainDescription.text = getString(R.string.proximity_demo_move_closer_success_main_description)
            beaconsContainer.visibility = View.GONE
            secondaryDescription.visibility = View.VISIBLE
            secondaryDescription.text = getString(R.string.proximity_demo_move_closer_secondary_description)
            container.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Uses the same success layout as initializeBeaconViews but keeps the tag description visible,
     * so the multi-area tag text stays on screen. It sends no tracking event.
     */
    fun initializeMultipleAreasSuccessDescriptions(numberOfFoundBeacons: Int) {
        if (numberOfFoundBeacons >= 3) {
            showButton()
            mainDescription.text = getString(R.string.proximity_demo_move_closer_success_main_description)
            beaconsContainer.visibility = View.GONE
            secondaryDescription.visibility = View.VISIBLE
            secondaryDescription.text = getString(R.string.proximity_demo_move_closer_secondary_description)
            val tagsDescription = findViewById<TextView>(R.id.tagsDescription)
            tagsDescription.visibility = View.VISIBLE
            container.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    protected fun initialize() {
        initializeToolbar()
        initializeStatusBar()
    }

    /**
     * The action bar's own title is turned off, so only the custom TextView with the asset font
     * shows the title. Zero elevation removes the toolbar shadow on Lollipop and later.
     */
    private fun initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this,
            R.color.action_bar))
        setSupportActionBar(navigationToolbar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationToolbar.elevation = 0f
        }
        toolbarTitleText.text = getString(R.string.proximity_demo_move_closer_title)
        toolbarTitleText.typeface = Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    /**
     * Drawing the system bar background without the translucent flag is what lets the
     * window.statusBarColor writes in the other methods take effect.
     */
    private fun initializeStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Back follows the same path as the toolbar home button.
     */
    override fun onBackPressed() {
        customBackPressed()
    }

    /**
     * Stops the presenter first, then navigates up to the foreground hello screen with the current
     * extras and finishes this activity; onDestroy then runs the presenter's stop and destroy
     * calls.
     */
    private fun customBackPressed() {
        presenter.onViewStopped()
        val intent = Intent(this, ForegroundDemoHelloScreenActivity::class.java)
        putExtras(intent)
        NavUtils.navigateUpTo(this, intent)
        finish()
    }

    /**
     * Writes the three setup extras under the same keys onCreate reads, so the next screen sees
     * the same beacons, tags and session.
     */
    private fun putExtras(intent: Intent) {
        intent.putStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID, devicesIds)
        intent.putStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS, tags)
        intent.putExtra(PickBeaconActivity.SET_UP_SESSION_ID, sessionId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pick_up_beacon, menu)
        return true
    }

    /**
     * Every item reports itself consumed, whether it is handled here or not.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.action_skip -> {
                val skipForegroundDemoDialog = SkipForegroundDemoDialog()
                skipForegroundDemoDialog.show(supportFragmentManager, "SkipForegroundDemoDialog")
                return true
            }
            android.R.id.home -> {
                customBackPressed()
                return true
            }
        }
        return true
    }

    /**
     * The color comes from the device cache, not the presenter. It is mapped to a drawable
     * resource and loaded into the view by Picasso.
     */
    override fun showBeaconColor(beaconImageView: ImageView, deviceId: String?) {
        Picasso.with(this).load(UiUtils.getBeaconColorResource(deviceCache.getDeviceColor(deviceId))).into(beaconImageView)
    }

    override fun showButton() {
        continueButton.visibility = View.VISIBLE
    }

    /**
     * Stops the presenter and opens the background demo without finishing this activity, unlike
     * the back path.
     */
    override fun onDialogSkipClick(dialogFragment: DialogFragment) {
        presenter.onViewStopped()
        var intent = Intent(this, BackgroundDemoHelloScreenActivity::class.java)
        putExtras(intent)
        startActivity(intent)
    }

    /**
     * Choosing to continue in the skip dialog leaves the demo running unchanged.
     */
    override fun onDialogContinueClick(dialogFragment: DialogFragment) {}

}
