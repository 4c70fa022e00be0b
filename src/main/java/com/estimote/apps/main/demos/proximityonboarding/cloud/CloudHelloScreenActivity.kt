/*
 * Drives the step that saves the demo's beacon tags and attachments to the user's cloud account.
 * onCreate reads device ids, tags and a session id from the launching intent and attaches the
 * injected presenter. On the OK tap the screen either starts login or asks the presenter to check
 * ownership of the devices. The presenter answers through the CloudHelloScreenView callbacks: a
 * found owned device leads to saveTags, success opens BuildAppActivity, failure sends the user to
 * LoginAsOwnerActivity and other errors show a toast. The OK button is disabled on tap and enabled
 * again by each callback and by onResume.
 */
package com.estimote.apps.main.demos.proximityonboarding.cloud

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.activities.LoginActivity
import com.estimote.apps.main.activities.MainActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconActivity
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.estimote.coresdk.cloud.internal.ApiUtils
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import javax.inject.Inject

class CloudHelloScreenActivity : BaseActivity(), CloudHelloScreenView {

    private lateinit var navigationToolbar: Toolbar
    private lateinit var toolbarTitleText: TextView
    private lateinit var pageContainer: LinearLayout
    private lateinit var okButton: Button

    /**
     * Filled by the application component's inject call in onCreate. It has to be injected before
     * onViewCreated or any click, or reading this lateinit property throws.
     */
    @Inject
    lateinit var cloudHelloScreenPresenter: CloudHelloScreenPresenter

    /**
     * These request codes tell login results apart in onActivityResult; they only need to differ
     * from each other.
     */
    private val LOGIN_REQUEST = 123
    private val LOGIN_AS_OWNER_REQUEST = 321

    /**
     * Key under which the cloud API's shared preferences keep the auth cookie that saveTags sends.
     */
    private val AUTH_COOKIE_PREF = "auth_cookie"

    /**
     * Empty unless the intent carries the device-id extra. onAttachmentsAndTagsSavingFailed checks
     * it for emptiness before using the first id.
     */
    private var devicesIds: ArrayList<String> = ArrayList()

    private var tags: ArrayList<String> = ArrayList()

    /**
     * Assigned only inside the device-id branch of onCreate, so saveTags can read it only when the
     * launching intent carried that extra.
     */
    private lateinit var sessionId: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cloud_hello_screen)

        val context: Context = this
        (EstimoteApplication.getEstimoteApplicationComponent(context)).inject(this)

        navigationToolbar = findViewById(R.id.pre_req_toolbar) as Toolbar
        toolbarTitleText = findViewById(R.id.toolbar_title) as TextView
        okButton = findViewById(R.id.iot_demo_start_ok_button) as Button
        pageContainer = findViewById(R.id.pagesContainer) as LinearLayout

        if (intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID) != null) {
            val devices: ArrayList<String>
            devices = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID)
            devicesIds = devices

            val tags: ArrayList<String>
            tags = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS)
            this.tags = tags

            sessionId = intent.getStringExtra(PickBeaconActivity.SET_UP_SESSION_ID)
        }

        okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Disabling blocks repeated taps from starting a second login or ownership check
                // while one is pending.
                okButton.isEnabled = false // disable button
                val cloud: InternalEstimoteCloud = InternalEstimoteCloud.getInstance()

                // A logged-out user is sent to login first. A successful LOGIN_REQUEST result then
                // calls checkOwner in onActivityResult.
                if (!cloud.isLoggedIn()) {
                    startLoginActivity()
                } else {
                    checkOwner()
                }
            }
        })

        initialize()
        cloudHelloScreenPresenter.onViewCreated(this)

        // Track when user view the screen
        val trackerEvent1: TrackerEvent = TrackerEvent(
                MixpanelEvent.SHOW_WHATS_NEXT_SCREEN.getEventKey())
        // The screen-view event carries the list of device ids used in the demo as a property.
        trackerEvent1.addProperties(MixpanelEvent.BEACONS_USED_FOR_DEMO.getEventKey(), devicesIds)
        EstimoteApplication.getTracker(context).track(trackerEvent1)

    }

    override fun onResume() {
        super.onResume()

        // Login state may change while LoginActivity is on top. For example, after a successful
        // sign-in, returning here shows the plain save label instead of sign-in-and-save.
        okButton.isEnabled = true

        val instance: InternalEstimoteCloud = InternalEstimoteCloud.getInstance()
        if (instance.isLoggedIn()) {
            okButton.setText(getString(
                    R.string.proximity_demo_cloud_hello_screen_button_save))
        } else {
            okButton.setText(getString(
                    R.string.proximity_demo_cloud_hello_screen_button_sign_in_and_save))
        }
    }

    private fun checkOwner() {
        cloudHelloScreenPresenter.checkOwner(devicesIds)
    }

    private fun saveTags() {
        // When no cookie is stored, "-" is passed to the presenter together with the session id.
        val authCookie: String =
                ApiUtils.getSharedPreferences(this)
                        .getString(AUTH_COOKIE_PREF, "-")
        cloudHelloScreenPresenter.transferAttachmentsToTagsToUserAccount(sessionId, authCookie)
    }

    private fun startBuildAppActivity() {
        startActivity(Intent(this, BuildAppActivity::class.java))
    }

    /**
     * This is part of the view interface, so the presenter can request login as well. The button
     * is enabled again right away because login runs on its own screen.
     */
    override fun startLoginActivity() {
        val context: Context = this

        // Track when user start login
        EstimoteApplication.getTracker(context).track(
                TrackerEvent(MixpanelEvent.SHOW_LOGIN_SCREEN.getEventKey()))

        startActivityForResult(LoginActivity.createIntent(context), LOGIN_REQUEST)
        okButton.isEnabled = true
    }

    /**
     * Initialize toolbar and status bar to give the app one visual identity.
     */
    private fun initialize() {
        initializeToolbar()
        initializeStatusBar()
    }

    /**
     * -Set toolbar title
     * -Set custom font
     * -Hide title of app
     * -Set arrow icon for up navigation
     * -Set the background color of whole toolbar
     */
    private fun initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))
        // Zero elevation removes the toolbar shadow; the elevation property exists only from API
        // 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            navigationToolbar.elevation = 0f
        }
        setSupportActionBar(navigationToolbar)

        toolbarTitleText.text = getString(R.string.proximity_demo_cloud_hello_screen_title)
        toolbarTitleText.typeface = Typeface
                .createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

        val actionBar: ActionBar? = supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    /**
     * Let the window draw the status bar background
     */
    private fun initializeStatusBar() {
        // Unlike BuildAppActivity, no statusBarColor is set here, so the color comes from the
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            customBackPressed()
        }

        return true
    }

    /**
     * The system back key and the toolbar home arrow both go through customBackPressed, so leaving
     * this screen always navigates up to MainActivity instead of plainly popping the previous
     * screen.
     */
    override fun onBackPressed() {
        customBackPressed()
    }

    /**
     * Return to [MainActivity]
     */
    private fun customBackPressed() {
        val upIntent: Intent = Intent(this, MainActivity::class.java)
        NavUtils.navigateUpTo(this, upIntent)
        finish()
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Detaches this view from the presenter, as the counterpart of onViewCreated in onCreate.
        cloudHelloScreenPresenter.onViewDestroyed()
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {

        // A successful login leads to the ownership check, and a cancelled login does nothing
        // since startLoginActivity already enabled the button. A successful owner login opens the
        // regular login again, and its result comes back through the first branch. Any other code
        // or result goes to the superclass.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            this.checkOwner()
        } else if (requestCode == LOGIN_REQUEST && resultCode == RESULT_CANCELED) {
            // login cancelled, nothing to do
        } else if (requestCode == LOGIN_AS_OWNER_REQUEST
                && resultCode == RESULT_OK) {
            startLoginActivity()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Reached after saveTags succeeds. The button is enabled again before moving on, so it works
     * if the user comes back.
     */
    override fun onAttachmentsAndTagsSaved() {
        okButton.isEnabled = true
        startBuildAppActivity()
    }

    /**
     * With at least one device, only the first id is handed over. For example, ids ["a","b"] open
     * LoginAsOwnerActivity for "a". With no devices, the failure is shown as a general error
     * instead.
     */
    override fun onAttachmentsAndTagsSavingFailed() {
        okButton.isEnabled = true
        if (devicesIds.isEmpty()) {
            onError()
            return
        }
        val intent: Intent = Intent(this, LoginAsOwnerActivity::class.java)
        intent.putExtra(LoginAsOwnerActivity.DEVICE_ID, devicesIds[0])
        startActivityForResult(intent, LOGIN_AS_OWNER_REQUEST)
    }

    override fun onOwnedDeviceFound() {
        this.saveTags()
    }

    /**
     * Enables the button again so the user can retry after reading the long toast.
     */
    override fun onError() {
        okButton.isEnabled = true
        Toast.makeText(this, getString(
                R.string.save_tags_and_transfer_attachments_failed), Toast.LENGTH_LONG).show()
    }
}
