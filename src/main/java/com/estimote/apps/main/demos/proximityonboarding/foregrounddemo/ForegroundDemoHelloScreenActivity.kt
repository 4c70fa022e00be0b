/*
 * Greets the user before the foreground demo, carrying forward the beacon device ids, tags and
 * session id that the setup step put in the launching intent. onCreate copies those extras into
 * fields, logs a tracking event with the device ids, and wires the OK button. Both ways out, OK to
 * ForegroundDemoActivity and Skip (via a confirmation dialog) to
 * BackgroundDemoHelloScreenActivity, call putExtras, so the next screen receives the same three
 * values under the same keys. Each time the screen resumes, the system requirements check runs
 * again with its default dialogs.
 */
package com.estimote.apps.main.demos.proximityonboarding.foregrounddemo

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.activities.MainActivity
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoHelloScreenActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconActivity
import com.estimote.apps.main.dialogs.SkipForegroundDemoDialog
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker

class ForegroundDemoHelloScreenActivity : BaseActivity(), SkipForegroundDemoDialog.SkipForegroundDemoListener {

    private lateinit var navigationToolbar: Toolbar
    private lateinit var toolbarTitleText: TextView
    private lateinit var okButton: Button

    // session-related stuff
    private var devicesId = ArrayList<String>()
    /**
     * Written only in onCreate and read by putExtras and the tracking event; they stay var so the
     * intent's values can replace the empty defaults.
     */
    private var tags = ArrayList<String>()
    private var sessionId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_foreground_demo_hello_screen)

        navigationToolbar = findViewById(R.id.navigation_toolbar)
        toolbarTitleText = findViewById(R.id.toolbar_title)
        okButton = findViewById(R.id.iot_demo_start_ok_button)

        // Tags and session id are read only when the device-id list is present. Otherwise
        // devicesId, tags and sessionId stay empty.
        if(intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID) != null) {
            devicesId = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID)
            tags = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS)
            sessionId = intent.getStringExtra(PickBeaconActivity.SET_UP_SESSION_ID)
        }

        // Inside this lambda `intent` is the new outgoing Intent, shadowing the activity's
        // launching intent.
        okButton.setOnClickListener {
            val intent = Intent(this, ForegroundDemoActivity::class.java)
            putExtras(intent)
            startActivity(intent)
        }

        initialize()

        // The device id list, empty when none were passed, is attached as an event property before
        // tracking.
        val event = TrackerEvent(MixpanelEvent.SHOW_FOREGROUND_HELLO_SCREEN.eventKey)
        event.addProperties(MixpanelEvent.BEACONS_USED_FOR_DEMO.eventKey, devicesId)
        EstimoteApplication.getTracker(this).track(event)
    }

    override fun onResume() {
        super.onResume()
        // Runs in onResume rather than onCreate so the check repeats whenever the user comes back,
        // for example after changing a setting from one of its dialogs.
        SystemRequirementsChecker.checkWithDefaultDialogs(this)
    }

    private fun initialize() {

        initializeToolbar()
        initializeStatusBar()
    }


    private fun initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationToolbar.elevation = 0f
        }

        setSupportActionBar(navigationToolbar)

        toolbarTitleText.text = getString(R.string.proximity_demo_hello_screen_title)

        toolbarTitleText.typeface =
                Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

        val supportActionBar = supportActionBar

        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    private fun initializeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Uses the same keys that onCreate reads, so a chain of these screens keeps passing the values
     * along; with two beacons picked, the same two ids reach the next activity.
     */
    private fun putExtras(intent: Intent) {
        intent.putStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID, devicesId)
        intent.putStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS, tags)
        intent.putExtra(PickBeaconActivity.SET_UP_SESSION_ID, sessionId)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // This menu supplies the action_skip item handled below.
        menuInflater.inflate(R.menu.menu_pick_up_beacon, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_skip -> {
                val dialog = SkipForegroundDemoDialog()
                // Skipping is not immediate; the dialog reports the user's choice back through the
                // two listener methods this activity implements.
                dialog.show(supportFragmentManager, "SkipForegroundDemoDialog")
                return true
            }
            android.R.id.home -> {
                val upIntent = Intent(this, MainActivity::class.java
                )
                NavUtils.navigateUpTo(this, upIntent)
                finish()
            }

        }
        // Unhandled items are also reported as consumed.
        return true
    }

    /**
     * Jumps straight to the background demo's hello screen with the same extras; this activity is
     * not finished, so Back returns here.
     */
    override fun onDialogSkipClick(dialogFragment: DialogFragment) {
        val intent = Intent(this, BackgroundDemoHelloScreenActivity::class.java)
        putExtras(intent)
        startActivity(intent)
    }

    /**
     * Continuing keeps the user on this screen, so there is nothing to do.
     */
    override fun onDialogContinueClick(dialogFragment: DialogFragment) {
        // nothing
    }

}
