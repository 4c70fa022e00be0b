/*
 * Shows the last screen of the demo. It styles the toolbar and status bar, records a screen-view
 * event and logs the signed-in user's e-mail with the application tracker, and wires up two taps.
 * The main button returns to MainActivity and records a finish event. The secondary description
 * opens a web page in whatever app handles the view intent. The toolbar home arrow goes through
 * onOptionsItemSelected to onBackPressed, so it behaves like the system back key.
 */
package com.estimote.apps.main.demos.proximityonboarding.cloud

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.MainActivity
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.User
import kotlinx.android.synthetic.main.activity_build_app.*

class BuildAppActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_build_app)

        // The up intent names MainActivity as the destination. finish() then closes this screen
        // explicitly, and the finish event is tracked only after both navigation steps run.
        buildAppButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Return to [MainActivity]
                val upIntent: Intent = Intent(this@BuildAppActivity, MainActivity::class.java)
                NavUtils.navigateUpTo(this@BuildAppActivity, upIntent)

                finish()

                // Track when user finish demo
                EstimoteApplication.getTracker(this@BuildAppActivity).track(
                        TrackerEvent(MixpanelEvent.FINISH_DEMO.eventKey))
            }

        })

        // An ACTION_VIEW intent throws ActivityNotFoundException when no installed app can open
        // the link. The catch only prints the stack trace, so in that case the tap has no visible
        // effect.
        secondaryDescription.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    val intent: Intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://cloud.vendor.example/"))
                    startActivity(intent)

                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        })

        // Toolbar and status bar setup reads views from the inflated layout, so it has to run
        // after setContentView.
        initialize()

        // Track when user view the screen
        EstimoteApplication.getTracker(this).track(
                TrackerEvent(MixpanelEvent.SHOW_BUILD_APP_SCREEN.eventKey))

        // currentUser is null when nobody is logged in. getCurrentUserId turns that into
        // "Anonymous", so trackEmail always gets a non-null string.
        val currentUser: User? = InternalEstimoteCloud.getInstance().currentlyLoggedInUser()
        EstimoteApplication.getTracker(applicationContext).trackEmail(
                getCurrentUserId(currentUser))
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
        pre_req_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))
        // setSupportActionBar must run before supportActionBar is read below, or that property
        // would still be null and the up arrow would not be set.
        val toolbar: Toolbar = pre_req_toolbar as Toolbar
        setSupportActionBar(toolbar)

        toolbar_title.text = getString(R.string.proximity_demo_build_app_title)
        toolbar_title.typeface = Typeface.createFromAsset(assets,
                "fonts/BrandonText-Medium.otf")
        toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

        val actionBar: ActionBar? = supportActionBar

        // The built-in title is hidden because toolbar_title already shows the screen's title in
        // the custom font. The home button shows the back arrow and is handled in
        // onOptionsItemSelected.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    /**
     * Let the window draw the status bar background and color it
     */
    private fun initializeStatusBar() {
        // statusBarColor exists only from API 21. Below that the status bar keeps the theme's
        // look. The translucent flag is cleared because the window cannot draw a solid status bar
        // color while it is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.action_bar_dark)
        }
    }

    // Returns true for every item, not only home, so any other menu item is reported as consumed
    // without any action.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return true
    }

    /**
     * @return e-mail of the user, or "Anonymous" when nobody is logged in
     */
    private fun getCurrentUserId(user: User?): String {
        if (user != null) {
            return user.email
        }
        return "Anonymous"
    }


}
