/*
 * Runs the background step of a proximity demo: it takes the beacon device ids, tags and session
 * id chosen earlier and hands them to the injected presenter. Each time the activity pauses
 * without shouldStopDemo set, it asks the presenter to start monitoring regions built from the
 * tags, and each resume tells it to stop. The presenter calls back through showNotification, which
 * posts a notification, briefly wakes the device and switches the layout to a success state with
 * confetti. Every exit path sets shouldStopDemo first, stops the presenter and forwards the same
 * three extras to the next screen.
 */
package com.estimote.apps.main.demos.proximityonboarding.backgrounddemo

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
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
import android.widget.TextView

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.demos.proximityonboarding.cloud.CloudHelloScreenActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconActivity
import com.estimote.apps.main.dialogs.SkipBackgroundDemoDialog
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.estimote.apps.main.utils.NotificationCreator
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker

import javax.inject.Inject

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * Serves as the presenter's view and as the skip dialog's listener. The presenter only exists
 * after the injection call in onCreate, so nothing may use it before then.
 */
class BackgroundDemoActivity : BaseActivity(), BackgroundDemoView,
        SkipBackgroundDemoDialog.SkipBackgroundDemoListener {

    @Inject
    lateinit var presenter: BackgroundDemoPresenter
    /**
     * Both lists go together to setDeviceIdTagHashMap and are forwarded unchanged by putExtras.
     */
    private var devicesIds = ArrayList<String>()
    private var tags = ArrayList<String>()
    /**
     * Keeps the confetti to at most once per activity instance, even when showSuccessScreen is
     * reached more than once.
     */
    private var wasConfettiShown = false
    lateinit var notificationManager: NotificationManager
    lateinit var beaconAreaNotification: Notification
    /**
     * Prefixes every region key built in onPause.
     */
    private var sessionId: String = ""
    private lateinit var navigationToolbar: Toolbar
    private lateinit var toolbarTitleText: TextView
    private lateinit var mainSuccessDescription: TextView
    private lateinit var secondarySuccessDescription: TextView
    private lateinit var mainDescription: TextView
    private lateinit var finishButton: Button
    private lateinit var container: ConstraintLayout
    /**
     * Each exit path sets this before navigating, so the onPause caused by leaving does not start
     * monitoring again.
     */
    private var shouldStopDemo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_demo)
        // Fills presenter; every later step in onCreate depends on it.
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)
        navigationToolbar = findViewById<View>(R.id.backgroundDemoToolbar) as Toolbar
        toolbarTitleText = findViewById<View>(R.id.demoToolbarTitle) as TextView
        mainSuccessDescription = findViewById<View>(R.id.mainSuccessDescription) as TextView
        secondarySuccessDescription = findViewById<View>(R.id.secondarySuccessDescription) as TextView
        mainDescription = findViewById<View>(R.id.mainDescription) as TextView
        finishButton = findViewById<View>(R.id.backgroundDemoFinishButton) as Button
        container = findViewById<View>(R.id.container) as ConstraintLayout

        // Tags and session id are read only when the device id list is present; otherwise both
        // lists and sessionId stay empty.
        if (intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID) != null) {
            devicesIds = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID)
            tags = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS)
            sessionId = intent.getStringExtra(PickBeaconActivity.SET_UP_SESSION_ID)
        }

        // Order matters: set the flag, start the next screen, then stop the presenter.
        finishButton.setOnClickListener {
            shouldStopDemo = true
            val intent = Intent(this, CloudHelloScreenActivity::class.java)
            putExtras(intent)
            startActivity(intent)
            presenter.onViewStopped()
        }

        // Must be set before the presenter can call showNotification or cancelNotification, which
        // both use it.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        initialize()
        presenter.onViewCreated(this)
        // Comes after onViewCreated, so the presenter already has this view when it receives the
        // ids and tags.
        presenter.setDeviceIdTagHashMap(devicesIds, tags)
        val trackerEvent = TrackerEvent(MixpanelEvent.SHOW_BACKGROUND_SCREEN.eventKey)
        // Records which device ids the demo uses. When the intent had no extras, this list is
        // empty.
        trackerEvent.addProperties(MixpanelEvent.BEACONS_USED_FOR_DEMO.eventKey, devicesIds)
        EstimoteApplication.getTracker(this).track(trackerEvent)
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the foreground undoes the monitoring started by the previous onPause. The
        // requirements check may show its default dialogs first.
        SystemRequirementsChecker.checkWithDefaultDialogs(this)
        presenter.onViewStopped()
    }

    // Monitoring only runs while the activity is in the background
    override fun onPause() {
        if (!shouldStopDemo) {
            // Each region key is the session id joined to a tag, e.g. session "s1" and tag "desk"
            // give "s1desk".
            presenter.onViewStarted(tags.map { sessionId + it })
        }
        super.onPause()
    }

    private fun initialize() {
        initializeToolbar()
        initializeStatusBar()
    }

    // Reached when the user taps the beacon notification
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showSuccessScreen()
    }

    private fun initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))
        // Toolbar elevation is only set from Lollipop on, which is why the version check is there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationToolbar.elevation = 0f
        }
        setSupportActionBar(navigationToolbar)
        toolbarTitleText.text = getString(R.string.proximity_demo_hello_screen_title)
        toolbarTitleText.typeface = Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    /**
     * From Lollipop on, the window draws its own status bar background and drops translucency.
     * Older versions keep the default.
     */
    private fun initializeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Passes the ids, tags and session read in onCreate to the next screen, so it gets the same
     * setup.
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

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow follows the same path as the system back button.
            android.R.id.home -> {
                customBackPressed()
                return true
            }
            R.id.action_skip -> {
                // The dialog reports back through onDialogSkipClick or onDialogContinueClick.
                SkipBackgroundDemoDialog().show(supportFragmentManager, "SkipBackgroundDemoDialog")
                return true
            }
        }
        return true
    }

    override fun onBackPressed() {
        customBackPressed()
    }

    /**
     * Unlike finish and skip, this also finishes the activity after navigating up with the same
     * extras.
     */
    fun customBackPressed() {
        shouldStopDemo = true
        val upIntent = Intent(this, BackgroundDemoHelloScreenActivity::class.java)
        putExtras(upIntent)
        NavUtils.navigateUpTo(this, upIntent)
        finish()
        presenter.onViewStopped()
    }

    /**
     * Continue changes no state, so the next pause starts monitoring again as before.
     */
    override fun onDialogContinueClick(dialogFragment: DialogFragment) {
    }

    override fun onDialogSkipClick(dialogFragment: DialogFragment) {
        shouldStopDemo = true
        val intent = Intent(this, CloudHelloScreenActivity::class.java)
        putExtras(intent)
        startActivity(intent)
        presenter.onViewStopped()
    }

    /**
     * Swaps the intro text for the success texts and shows the finish button. The tracking event
     * fires on every call, but the confetti only on the first.
     */
    override fun showSuccessScreen() {
        mainDescription.visibility = View.GONE
        mainSuccessDescription.visibility = View.VISIBLE
        secondarySuccessDescription.visibility = View.VISIBLE
        finishButton.visibility = View.VISIBLE
        container.setBackgroundColor(Color.TRANSPARENT)
        showConfetti()
        EstimoteApplication.getTracker(this).track(TrackerEvent(MixpanelEvent.SHOW_BACKGROUND_SUCCESS_SCREEN.eventKey))
    }

    override fun onMultipleBeaconsFound(devicesIds: List<String>) {
    }

    override fun showNotification(deviceId: String) {
        // Request code 0 and no flags. Tapping the notification opens this activity class.
        val pendingIntent = PendingIntent.getActivity(this, 0,
                Intent(this, BackgroundDemoActivity::class.java), 0)
        val notificationCreator = NotificationCreator(this)
        // The format string gets the tag and the visit count that the presenter returns for this
        // device id.
        val content = String.format(getString(R.string.proximity_demo_background_demo_notification),
                presenter.getTag(deviceId),
                presenter.getNumberOfVisits(deviceId))
        beaconAreaNotification = notificationCreator.create(content)
        beaconAreaNotification.contentIntent = pendingIntent
        // Because the id is always 100, each new notification replaces the last one.
        // cancelNotification removes it by that same id.
        notificationManager.notify(100, beaconAreaNotification)
        acquirePartialWakeLock()
        showSuccessScreen()
    }

    // Wakes the device for a short time so the notification is noticed
    private fun acquirePartialWakeLock() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // Wake locks are taken only when the screen is off. The first lock adds
        // ACQUIRE_CAUSES_WAKEUP and ON_AFTER_RELEASE, and the second holds the CPU. Each acquire
        // has a 10000 ms timeout, after which the system releases the lock.
        val isScreenOn = powerManager.isScreenOn
        if (!isScreenOn) {
            val screenLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.ON_AFTER_RELEASE, "EstimoteLock")
            screenLock.acquire(10000L)

            val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EstimoteCpuLock")
            wakeLock.acquire(10000L)
        }
    }

    override fun cancelNotification() {
        notificationManager.cancel(100)
    }

    override fun onEstimoteMonitoringError(message: String?) {
        // A null message is appended as the text "null" by string concatenation.
        EstimoteAppLogger.i(getString(R.string.proximity_demo_move_closer_error_description) + message)
    }

    private fun showConfetti() {
        if (!wasConfettiShown) {
            wasConfettiShown = true
            val konfettiView = findViewById<KonfettiView>(R.id.viewConfetti)
            // Particles start along a band from x -50 to 550 at y -50, just above the view's top
            // edge. They move in any direction from 0 to 359 at speed 1 to 5 and fade over 2000
            // ms. The stream emits 300 per second for 2000 ms.
            konfettiView.build()
                    .addColors(Color.parseColor("#CC4494f5"),
                            Color.parseColor("#CCc6d366"),
                            Color.parseColor("#CCe4242d"),
                            Color.parseColor("#CCe8ac2a"))
                    .setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.CIRCLE)
                    .addSizes(Size(9), Size(5), Size(4))
                    .setPosition(-50f, 550f, -50f, -50f)
                    .stream(300, 2000L)
        }
    }
}
