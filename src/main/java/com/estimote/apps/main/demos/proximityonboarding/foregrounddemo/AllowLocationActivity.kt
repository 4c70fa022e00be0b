/*
 * Shows a screen whose OK button runs a requirements wizard and, once every requirement is met,
 * opens the beacon search screen. onCreate binds the three lateinit views before the click
 * listener and initialize() touch them, so reordering those steps would throw on first access. If
 * requirements are missing or the wizard fails, nothing happens and the user stays here. The
 * toolbar's up arrow returns to HelloScreenActivity.
 */
package com.estimote.apps.main.demos.proximityonboarding.foregrounddemo

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.HelloScreenActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.LookingForBeaconsActivity
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory

class AllowLocationActivity : BaseActivity() {

    private lateinit var navigationToolbar: Toolbar
    private lateinit var toolbarTitleText: TextView
    private lateinit var okButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_allow_location)

        navigationToolbar = findViewById(R.id.navigation_toolbar)
        toolbarTitleText = findViewById(R.id.toolbar_title)
        okButton = findViewById(R.id.iot_demo_start_ok_button)

        // A new wizard is built on every tap; only the fulfilled callback moves on, so after a
        // refusal the user can simply tap again.
        okButton.setOnClickListener {
            RequirementsWizardFactory
                    .createEstimoteRequirementsWizard()
                    .fulfillRequirements(this,
                            onRequirementsFulfilled = { showLookingForBeaconsActivity() },
                            onRequirementsMissing = {  },
                            onError = { })
        }

        initialize()

    }

    /**
     * Starts the search screen on top of this one without finishing it, so Back returns here.
     */
    internal fun showLookingForBeaconsActivity() {
        startActivity(
                Intent(this, LookingForBeaconsActivity::class.java

                ))
    }

    private fun initialize() {

        initializeToolbar()
        initializeStatusBar()

    }

    private fun initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))

        // Toolbar elevation only exists from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationToolbar.elevation = 0f
        }

        // Must run before supportActionBar is read below, otherwise it is null and the run block
        // is skipped.
        setSupportActionBar(navigationToolbar)

        toolbarTitleText.text = getString(R.string.proximity_demo_hello_screen_title)

        toolbarTitleText.typeface =
                Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

        val supportActionBar = supportActionBar

        supportActionBar?.run {
            // The built-in title is hidden because the custom TextView above shows it instead.
            setDisplayShowTitleEnabled(false)
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    private fun initializeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Together these let the window paint an opaque status bar itself instead of a
            // translucent overlay.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Returns true for every item, handled or not, so no selection falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val upIntent = Intent(this, HelloScreenActivity::class.java
                )
                NavUtils.navigateUpTo(this, upIntent)
                finish()
            }

        }
        return true
    }

}
