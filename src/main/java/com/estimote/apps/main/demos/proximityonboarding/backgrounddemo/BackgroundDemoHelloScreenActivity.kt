/*
 * Introduces the background proximity demo: a titled screen whose OK button opens
 * BackgroundDemoActivity, and whose menu skip item opens a dialog that can jump to
 * CloudHelloScreenActivity. Beacon device ids, tags and a session id arrive as intent extras from
 * the beacon setup flow. They are passed unchanged to whichever screen comes next. On creation the
 * injected presenter receives this activity and decides whether to launch the rate-app dialog,
 * whose result returns through onActivityResult to the presenter. Back and Up both return to
 * MainActivity.
 */
package com.estimote.apps.main.demos.proximityonboarding.backgrounddemo

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.activities.MainActivity
import com.estimote.apps.main.demos.proximityonboarding.cloud.CloudHelloScreenActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconActivity
import com.estimote.apps.main.dialogs.RateAppActivity
import com.estimote.apps.main.dialogs.SkipBackgroundDemoDialog
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker

import javax.inject.Inject

class BackgroundDemoHelloScreenActivity : BaseActivity(), BackgroundDemoHelloScreenView, SkipBackgroundDemoDialog.SkipBackgroundDemoListener {

    /**
     * Empty defaults mean a screen opened without setup extras still forwards empty lists and an
     * empty session id.
     */
    private var devicesIds: ArrayList<String> = ArrayList()

    private var tags: ArrayList<String> = ArrayList()

    private var sessionId: String = ""

    @Inject
    lateinit var presenter: BackgroundDemoHelloScreenPresenter

    private lateinit var okButton: Button

    private lateinit var navigationToolbar: Toolbar

    private lateinit var toolbarTitleText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_demo_hello_screen)
        // Must run before the presenter is used below, since the lateinit field is unset until
        // injection.
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)

        navigationToolbar = findViewById(R.id.navigationToolbar) as Toolbar
        toolbarTitleText = findViewById(R.id.toolbar_title_text) as TextView
        okButton = findViewById(R.id.iot_demo_start_ok_button) as Button

        // Only the device id extra is checked; when it is present, tags and session id are read
        // too, otherwise all three keep their defaults.
        if (intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID) != null) {
            devicesIds = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID)
            tags = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS)
            sessionId = intent.getStringExtra(PickBeaconActivity.SET_UP_SESSION_ID)
        }

        okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@BackgroundDemoHelloScreenActivity, BackgroundDemoActivity::class.java)
                putExtras(intent)
                startActivity(intent)
            }
        })

        initialize()
        // Built before the presenter calls but sent last, carrying the device ids the demo was set
        // up with.
        val trackerEvent: TrackerEvent = TrackerEvent(MixpanelEvent.SHOW_BACKGROUND_HELLO_SCREEN.getEventKey())
        trackerEvent.addProperties(MixpanelEvent.BEACONS_USED_FOR_DEMO.getEventKey(), devicesIds)
        // Handed over before showRateAppDialog, which acts only when the presenter has a view.
        presenter.onViewCreated(this)
        presenter.showRateAppDialog()
        EstimoteApplication.getTracker(this).track(trackerEvent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not once, so requirements are rechecked each time the screen
        // returns to the foreground.
        SystemRequirementsChecker.checkWithDefaultDialogs(this)
    }

    private fun initialize() {
        initializeToolbar()
        initializeStatusBar()
    }

    private fun initializeToolbar() {
        navigationToolbar.setBackgroundColor((ContextCompat.getColor(this, R.color.action_bar)))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationToolbar.setElevation(0f)
        }
        setSupportActionBar(navigationToolbar)
        toolbarTitleText.text = getString(R.string.proximity_demo_hello_screen_title)
        // The action bar's own title is hidden below, so this custom TextView is the only visible
        // title.
        toolbarTitleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BrandonText-Medium.otf"))
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        val actionBar: ActionBar? = supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    private fun initializeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = getWindow()
            // Drawing system bar backgrounds lets the window colour the status bar, and clearing
            // translucency keeps content from sitting under it.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Uses PickBeaconActivity's keys so the next screen reads the same extras this one received.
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

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        when (id) {
            R.id.action_skip -> {
                val fragment: SkipBackgroundDemoDialog = SkipBackgroundDemoDialog()
                // This activity implements the dialog's listener, so a skip choice lands in
                // onDialogSkipClick.
                fragment.show(supportFragmentManager, "SkipBackgroundDemoDialog")
                return true
            }

            android.R.id.home -> {
                customBackPressed()
                return true
            }
        }
        return true
    }

    override fun onBackPressed() {
        customBackPressed()
    }

    /**
     * Shared by Back and the toolbar Up arrow; navigateUpTo targets MainActivity and finish then
     * removes this screen.
     */
    fun customBackPressed() {
        val intent: Intent = Intent(this, MainActivity::class.java)
        NavUtils.navigateUpTo(this, intent)
        this.finish()
    }

    override fun onDialogContinueClick(dialogFragment: DialogFragment) {

    }

    override fun onDialogSkipClick(dialogFragment: DialogFragment) {
        // Skipping goes straight to the cloud part of onboarding, still carrying the beacon ids,
        // tags and session id.
        val intent: Intent = Intent(this, CloudHelloScreenActivity::class.java)
        putExtras(intent)
        startActivity(intent)
    }

    override fun showRateAppDialog() {
        // The same request code is matched in onActivityResult to recognise this dialog's result.
        startActivityForResult(RateAppActivity.createIntent(this),
                RateAppActivity.RATE_APP_DIALOG_RESULT_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RateAppActivity.RATE_APP_DIALOG_RESULT_CODE) {
            when (resultCode) {
                // Rate now opens the store and also stops future prompts. Don't remind me only
                // stops prompts. Any other result changes nothing, so the prompt can appear again
                // later.
                RateAppActivity.RESULT_RATE_NOW -> {
                    presenter.openPlayStore(this)
                    presenter.showRateAppDialogNeverAgain()
                }

                RateAppActivity.RESULT_DONT_REMIND_ME -> presenter.showRateAppDialogNeverAgain()
            }
        }
    }


}
