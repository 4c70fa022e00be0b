/*
 * Shows the first screen of the beacon setup flow. It inflates its layout, binds the toolbar,
 * title and OK button, and styles the toolbar and status bar. The OK button opens
 * PickBeaconActivity. The toolbar's home arrow and the system back key both go through
 * customBackPressed, which navigates up to HelloScreenActivity and closes this screen. Views are
 * bound in onCreate before initialize runs, because the toolbar setup reads those lateinit fields.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity

class SetupBeaconsActivity : BaseActivity() {

  private lateinit var navigationToolbar: Toolbar
  private lateinit var toolbarTitleText: TextView
  private lateinit var okButton: Button

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_setup_beacons)

    navigationToolbar = findViewById<View>(R.id.navigation_toolbar) as Toolbar
    toolbarTitleText = findViewById<View>(R.id.toolbar_title) as TextView
    okButton = findViewById<View>(R.id.choose_place_ok_button) as Button

    okButton.setOnClickListener {
      // Each tap starts a new PickBeaconActivity and leaves this screen on the back stack.
      val intent = Intent(this@SetupBeaconsActivity, PickBeaconActivity::class.java)
      this@SetupBeaconsActivity.startActivity(intent)
    }

    initialize()
  }

  protected fun initialize() {
    initializeToolbar()
    initializeStatusBar()
  }

  private fun initializeToolbar() {
    navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))
    // setSupportActionBar runs first so that supportActionBar below refers to this toolbar.
    setSupportActionBar(navigationToolbar)
    toolbarTitleText.text = getString(R.string.setup_beacons_title)
    toolbarTitleText.typeface = Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
    toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
    val actionBar = supportActionBar
    if (actionBar != null) {
      // The built-in title is hidden because the custom TextView shows it; the home button gets
      // the back-arrow drawable and reports android.R.id.home when tapped.
      actionBar.setDisplayShowTitleEnabled(false)
      actionBar.setHomeButtonEnabled(true)
      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.setHomeAsUpIndicator(com.estimote.apps.main.R.drawable.ic_action_navigation_arrow_back)
    }
  }

  private fun initializeStatusBar() {
    // Let the window draw the system bar backgrounds instead of a translucent status bar
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        customBackPressed()
        return true
      }
    }
    // Items other than home also return true, so they count as consumed without any handling here.
    return true
  }

  override fun onBackPressed() {
    customBackPressed()
  }

  fun customBackPressed() {
    val upIntent = Intent(this, HelloScreenActivity::class.java)
    // navigateUpTo starts the way back to HelloScreenActivity, and finish then ends this screen
    // explicitly.
    NavUtils.navigateUpTo(this, upIntent)
    finish()
  }
}
