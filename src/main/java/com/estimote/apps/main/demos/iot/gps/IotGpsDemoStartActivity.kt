/*
 * Shows the start screen of the IoT GPS demo by restyling the shared one-button layout with demo
 * colours, texts and a custom toolbar. Tapping the button runs the requirements wizard. Only on
 * its success callback does it open the setup screen for a result under request code 1111. When
 * that screen returns RESULT_DEMO_FINISHED, this screen closes as well. Each resume checks for an
 * active network and, without one, shows a dialog whose settings callback opens the system
 * settings.
 */
package com.estimote.apps.main.demos.iot.gps

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.estimote.apps.main.R
import com.estimote.apps.main.activities.MainActivity
import com.estimote.apps.main.dialogs.NoInternetConnectionDialog
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory

class IotGpsDemoStartActivity : DemoWithOneButtonActivity(), NoInternetConnectionDialog.NoInternetConnectionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.demo_with_one_button_image_view).setImageResource(R.drawable.demo_iot_start_image)
        findViewById<ImageView>(R.id.demo_with_one_button_image_view).setBackgroundColor(ContextCompat.getColor(this, R.color.iot_demo_blue_background))
        findViewById<TextView>(R.id.demo_with_one_button_primary_text).text = resources.getString(R.string.iot_demo_start_primary_text)
        findViewById<TextView>(R.id.demo_with_one_button_primary_text).setTextColor(ContextCompat.getColor(this, R.color.iot_demo_white_text))
        findViewById<TextView>(R.id.demo_with_one_button_secondary_text).text = resources.getString(R.string.iot_demo_start_secondary_text)
        findViewById<TextView>(R.id.demo_with_one_button_secondary_text).setTextColor(ContextCompat.getColor(this, R.color.iot_demo_white_text))
        findViewById<LinearLayout>(R.id.demo_with_one_button_main_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.iot_demo_blue_background))

        findViewById<Button>(R.id.demo_with_one_button_button).text = resources.getString(R.string.iot_demo_start_button_text)
        findViewById<Button>(R.id.demo_with_one_button_button).setTextColor(ContextCompat.getColor(this, R.color.iot_demo_white_text))
        findViewById<Button>(R.id.demo_with_one_button_button).setBackgroundResource(R.drawable.iot_demo_button_dark)
        findViewById<Button>(R.id.demo_with_one_button_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only the first callback starts setup; the other two are empty, so any other
                // outcome of the wizard leaves the user on this screen.
                RequirementsWizardFactory.createEstimoteRequirementsWizard().fulfillRequirements(this@IotGpsDemoStartActivity,
                        {
                            // This request code must match the check in onActivityResult, or the
                            // finished result would be ignored.
                            startActivityForResult(IotGpsDemoSetupActivity.createIntent(this@IotGpsDemoStartActivity),
                                    1111
                            )
                        },
                        { },
                        { })
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back from the settings screen still offline shows the
        // dialog again.
        if (!isInternetEnabled()) {
            onNoInternetConnectionFound()
        }
    }

    override fun initToolbar() {
        val toolbar = findViewById<View>(R.id.demo_with_one_button_toolbar) as Toolbar
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.iot_demo_blue_background))
        // View elevation exists only from Lollipop on; setting it to zero lets the toolbar blend
        // into the blue layout background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            toolbar.elevation = 0f
        }

        setSupportActionBar(toolbar)

        val title: TextView = findViewById(R.id.toolbar_title)
        title.text = getString(R.string.iot_demo_title)
        // The font is read from assets on every call to initToolbar.
        findViewById<TextView>(R.id.toolbar_title).typeface = Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        findViewById<TextView>(R.id.toolbar_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

        val actionbar: ActionBar? = supportActionBar
        if (actionbar != null) {
            // The system title is hidden because the custom toolbar_title view shows the title.
            actionbar.setDisplayShowTitleEnabled(false)
            actionbar.setHomeButtonEnabled(true)
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val upIntent = Intent(this, MainActivity::class.java)
                // Navigates up to MainActivity and then finishes this screen as well.
                NavUtils.navigateUpTo(this, upIntent)
                finish()
                return true
            }
        }
        // Every other item is also reported as handled, although nothing is done for it.
        return true
    }

    private fun onNoInternetConnectionFound() {
        val dialog = NoInternetConnectionDialog()
        dialog.show(supportFragmentManager, "NoInternetConnectionDialog")
    }

    private fun isInternetEnabled(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        // Checks only that an active network exists; its connected state is not examined.
        return ni != null
    }

    override fun onDialogOpenSettingsClick(dialogFragment: DialogFragment) {
        // Opens the general settings screen, not a network-specific one.
        val intent = Intent(Settings.ACTION_SETTINGS)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a finished demo from the setup screen closes this one; a cancel or
        // RESULT_RESTART_DEMO leaves it open so the user can start again.
        if (requestCode == 1111 && resultCode == RESULT_DEMO_FINISHED) {
            finish()
        }
    }

    companion object {

        /**
         * Custom result codes; this class checks only RESULT_DEMO_FINISHED.
         */
        const val RESULT_RESTART_DEMO = 134413
        const val RESULT_DEMO_FINISHED = 134414

        fun createIntent(context: Context): Intent {
            return Intent(context, IotGpsDemoStartActivity::class.java)
        }
    }
}
