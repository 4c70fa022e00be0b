/*
 * Shows the first screen of the proximity demo and decides where the flow goes next. The OK button
 * runs the SDK system requirements check: if it passes, LookingForBeaconsActivity starts; if it
 * fails, AllowLocationActivity starts. The screen's view is tracked once per creation. Each resume
 * checks for an active network and, if there is none, shows a dialog whose settings button opens
 * the system settings screen. Toolbar and status bar share one colour, and Up returns to
 * MainActivity.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.MainActivity
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.AllowLocationActivity
import com.estimote.apps.main.dialogs.NoInternetConnectionDialog
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker

import java.util.EnumSet

class HelloScreenActivity : AppCompatActivity(), NoInternetConnectionDialog.NoInternetConnectionListener {
    private lateinit var navigationToolbar: Toolbar
    private lateinit var toolbarTitleText: TextView
    private lateinit var okButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_hello_screens)

        navigationToolbar = findViewById(R.id.toolbar)
        toolbarTitleText = findViewById(R.id.toolbarTitleText)
        okButton = findViewById(R.id.iot_demo_start_ok_button)
        okButton.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                // The callback is left empty, so the list of missing requirements is ignored and
                // only the returned boolean picks the next screen.
                val systemRequirementsCheckPassed = SystemRequirementsChecker.check(this@HelloScreenActivity, object : SystemRequirementsChecker.Callback{
                    override fun onRequirementsMissing(requirements: EnumSet<SystemRequirementsChecker.Requirement>?) {
                    }
                })
                // For example, a false result sends the user to AllowLocationActivity first, while
                // true goes straight to scanning in LookingForBeaconsActivity.
                if (!systemRequirementsCheckPassed){
                    val intent = Intent(this@HelloScreenActivity, AllowLocationActivity::class.java)
                    startActivity(intent)
                }else{
                    val intent = Intent(this@HelloScreenActivity, LookingForBeaconsActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        // This runs after the findViewById calls because initializeToolbar uses the toolbar and
        // title views.
        initialize()

        val showTrackerEvent = TrackerEvent(MixpanelEvent.SHOW_DEMO_HELLO_SCREEN.getEventKey())
        EstimoteApplication.getTracker(this).track(showTrackerEvent)
    }

    override fun onResume() {
        super.onResume()

        // This check runs on every resume, not only on creation, so returning from the settings
        // screen opened by the dialog checks the network again.
        if (!isInternetEnabled()) {
            onNoInternetConnectionFound()
        }
    }

    private fun initialize() {
        initializeToolbar()
        initializeStatusBar()
    }

    private fun initializeToolbar() {
        // This uses the same colour resource that initializeStatusBar applies to the status bar.
        // Elevation is set only on Lollipop and later, where the property exists.
        navigationToolbar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.tile_demo_beacon))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationToolbar!!.elevation = 0f
        }
        setSupportActionBar(navigationToolbar)
        // The title is drawn by a custom TextView inside the toolbar, which is why the built-in
        // action bar title is turned off below.
        toolbarTitleText!!.text = getString(R.string.proximity_demo_hello_screen_title)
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
            // The status bar colour takes effect only when the window draws system bar backgrounds
            // and the translucent status flag is cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.tile_demo_beacon)
        }
    }

    /**
     * Home navigates up to MainActivity and finishes this screen. Every other item also returns
     * true, so no item is passed on to default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val upIntent = Intent(this, MainActivity::class.java)
                NavUtils.navigateUpTo(this, upIntent)
                finish()
            }
            else -> return true
        }

        return true
    }

    private fun onNoInternetConnectionFound() {
        val noInternetConnectionDialog = NoInternetConnectionDialog()
        noInternetConnectionDialog.show(supportFragmentManager, "NoInternetConnectionDialog")
    }

    /**
     * This returns true whenever ConnectivityManager reports any active network, and false when
     * activeNetworkInfo is null.
     */
    private fun isInternetEnabled(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null
    }

    /**
     * This opens the general system settings screen rather than a specific network page.
     */
    override fun onDialogOpenSettingsClick(dialogFragment: DialogFragment) {
        startActivity(Intent(Settings.ACTION_SETTINGS))
    }
}
