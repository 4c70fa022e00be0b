/*
 * Shows the setup-complete screen of the IoT GPS demo using the shared one-button layout from
 * DemoWithOneButtonActivity. The demo id travels in the launching intent. The button passes that
 * id on to IotGpsDemoMapActivity with request code 1113. When that activity returns, this screen
 * closes itself in every case and forwards only result 134414 to its own caller.
 */
package com.estimote.apps.main.demos.iot.gps

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.estimote.apps.main.R

class IotGpsDemoSetupFinishedActivity: DemoWithOneButtonActivity() {


    companion object {

        private const val DEMO_ID_KEY: String = "demo_id_key"

        fun createIntent(context: Context, demoId: String): Intent =
                Intent(context, IotGpsDemoSetupFinishedActivity::class.java)
                        .putExtra(DEMO_ID_KEY, demoId)

        /**
         * If the extra is missing, this returns an empty string instead of null.
         */
        fun getDemoId(intent: Intent): String = intent.getStringExtra(DEMO_ID_KEY) ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.demo_with_one_button_image_view)
                .setImageResource(R.drawable.demo_iot_complete)

        findViewById<TextView>(R.id.demo_with_one_button_primary_text)
                .text = resources.getString(R.string.iot_demo_setup_finished_primary_text)

        // This screen has no secondary text, so it is removed from the layout and takes up no
        // space.
        findViewById<TextView>(R.id.demo_with_one_button_secondary_text)
                .visibility = View.GONE

        findViewById<Button>(R.id.demo_with_one_button_button)
                .text = resources.getString(R.string.iot_demo_setup_finished_button_text)

        findViewById<Button>(R.id.demo_with_one_button_button)
                .setTextColor(ContextCompat.getColor(this, R.color.iot_demo_white_text))

        findViewById<Button>(R.id.demo_with_one_button_button)
                .setBackgroundResource(R.drawable.iot_demo_button_blue)


        // The request code here must match the check in onActivityResult, or the map result is
        // never forwarded.
        findViewById<Button>(R.id.demo_with_one_button_button).setOnClickListener {
            startActivityForResult(
                    IotGpsDemoMapActivity.createIntent(this,
                            IotGpsDemoSetupFinishedActivity.getDemoId(intent)),
                    1113)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pass the map demo's result code on to the caller
        if (requestCode == 1113 && resultCode == 134414) {
            setResult(134414)
        }
        // finish runs for every request and result code, so returning from the map always closes
        // this screen. Any result other than the forwarded one leaves this activity's default
        // result.
        finish()
    }

    /**
     * The parent activity calls this hook to set up the toolbar, and here it uses a blue
     * background with no shadow and a custom title view.
     */
    override fun initToolbar() {
        val toolbar = findViewById<View>(R.id.demo_with_one_button_toolbar) as Toolbar
        with(toolbar) {
            setBackgroundColor(ContextCompat.getColor(this@IotGpsDemoSetupFinishedActivity,
                    R.color.iot_demo_blue_background))

            // The elevation property exists only from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.elevation = 0F
            }
        }
        setSupportActionBar(toolbar)
        // The built-in title is hidden because the custom toolbar_title view shows the title
        // instead.
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.iot_demo_title)
        // The font is read from the app's assets folder each time this runs.
        findViewById<TextView>(R.id.toolbar_title).typeface =
                Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        findViewById<TextView>(R.id.toolbar_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
    }
}
