/*
 * Shows the log-in-as-owner screen with a styled toolbar. On creation it injects and attaches its
 * presenter. If the intent carries a device id string, it asks the presenter for that device's
 * owner, and the answer comes back through showDeviceOwner, which rewrites the secondary
 * description. Confirming returns RESULT_OK to the caller, while the back key and the home button
 * navigate up to CloudHelloScreenActivity.
 */
package com.estimote.apps.main.demos.proximityonboarding.cloud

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
import android.widget.TextView
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.coresdk.recognition.utils.DeviceId
import kotlinx.android.synthetic.main.activity_login_as_owner.*
import javax.inject.Inject

class LoginAsOwnerActivity : BaseActivity(), LoginAsOwnerView {

    companion object {
        /**
         * This is the intent extra key for the device id string; if the extra is absent, no owner
         * lookup runs.
         */
        val DEVICE_ID = "deviceId"
    }

    @Inject
    lateinit var loginAsOwnerPresenter: LoginAsOwnerPresenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_as_owner)
        // Injection must come before onViewCreated and getDeviceOwner below, because the lateinit
        // presenter is unset until then.
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)
        initialize()

        // Confirming sets RESULT_OK; the back path finishes without setting a result, so the
        // caller gets the default cancelled result.
        loginAsOwnerButton.setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }

        // This placeholder shows a generic owner word until showDeviceOwner replaces it with the
        // owner that was looked up.
        loginAsOwnerSecondaryDescriptionTextView.text = String.format(getString(R.string.proximity_demo_login_as_owner_screen_secondary_description),
                getString(R.string.proximity_demo_login_as_owner_screen_secondary_description_owner))

        loginAsOwnerPresenter.onViewCreated(this)

        val deviceId = intent.getStringExtra(DEVICE_ID)
        if (deviceId != null) {
            val id = DeviceId.fromString(deviceId)
            loginAsOwnerPresenter.getDeviceOwner(id)
        }
    }

    private fun initialize() {
        initializeToolbar()
        initializeStatusBar()
    }

    private fun initializeToolbar() {
        pre_req_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation is only available from Lollipop on, hence the version check.
            pre_req_toolbar.elevation = 0F
        }
        setSupportActionBar(pre_req_toolbar as Toolbar)
        pre_req_toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.proximity_demo_cloud_hello_screen_title)
        pre_req_toolbar.findViewById<TextView>(R.id.toolbar_title).typeface = Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        pre_req_toolbar.findViewById<TextView>(R.id.toolbar_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    private fun initializeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This lets the window paint its own status bar background instead of a translucent
            // one.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            customBackPressed()
        }
        // Returns true for every item, not only for home.
        return true
    }

    override fun onBackPressed() {
        customBackPressed()
    }

    /**
     * Both the system back key and the toolbar home button use this; it navigates up to
     * CloudHelloScreenActivity and then finishes this activity.
     */
    fun customBackPressed() {
        val upIntent = Intent(this, CloudHelloScreenActivity::class.java)
        NavUtils.navigateUpTo(this, upIntent)
        finish()
    }

    override fun onDestroy() {
        // Paired with onViewCreated in onCreate.
        loginAsOwnerPresenter.onViewDestroyed()
        super.onDestroy()
    }

    override fun showDeviceOwner(owner: String) {
        loginAsOwnerSecondaryDescriptionTextView.text = String.format(getString(R.string.proximity_demo_login_as_owner_screen_secondary_description),
                owner)
    }
}
