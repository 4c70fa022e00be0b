/*
 * Fills a generic one-button demo screen with the closing content of the IoT GPS demo, restyles
 * its toolbar, and closes with a fixed result code when the button is pressed. The secondary text
 * is parsed from HTML into spans, and its links become tappable through a LinkMovementMethod. The
 * toSpanned extension picks the HTML parser call by API level.
 */
package com.estimote.apps.main.demos.iot.gps

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.estimote.apps.main.R

/**
 * Activity shown at the end of the IoT GPS demo. Clicking the only button on this activity
 * finishes it with the end-of-demo result code.
 */
class IotGpsDemoFinishActivity : DemoWithOneButtonActivity() {
    /**
     * createIntent takes only a context, so the started activity receives no extras.
     */
    companion object {
        /**
         * Returns intent that can be used to start this activity
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, IotGpsDemoFinishActivity::class.java)
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.demo_with_one_button_image_view).setImageResource(R.drawable.web_ide)

        findViewById<TextView>(R.id.demo_with_one_button_primary_text).text = resources.getString(R.string.iot_demo_finish_primary_text)

        // The string resource is parsed as HTML so anchor tags become link spans; without the
        // LinkMovementMethod set below, tapping them would do nothing.
        findViewById<TextView>(R.id.demo_with_one_button_secondary_text).text = resources.getString(R.string.iot_demo_finish_secondary_text).toSpanned()
        findViewById<TextView>(R.id.demo_with_one_button_secondary_text).linksClickable = true
        findViewById<TextView>(R.id.demo_with_one_button_secondary_text).setLinkTextColor(ContextCompat.getColor(this, R.color.iot_demo_primary))
        findViewById<TextView>(R.id.demo_with_one_button_secondary_text).movementMethod = LinkMovementMethod.getInstance()

        findViewById<Button>(R.id.demo_with_one_button_button).text = resources.getString(R.string.iot_demo_finish_button_text)
        // A caller that started this activity with startActivityForResult receives this code in
        // onActivityResult after finish.
        findViewById<Button>(R.id.demo_with_one_button_button).setOnClickListener {
            // Result code signalling the end of the demo
            setResult(134414)
            finish()
        }

    }

    override fun initToolbar() {
        val toolbarElement = findViewById<View>(R.id.demo_with_one_button_toolbar) as Toolbar
        toolbarElement.setBackgroundColor(ContextCompat.getColor(this, R.color.iot_demo_blue_background))
        // View elevation exists only from Lollipop onward, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarElement.elevation = 0f
        }
        setSupportActionBar(toolbarElement)
        // The block runs only when supportActionBar is non-null; it hides the default title and up
        // button so only the custom toolbar_title view shows a title.
        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setHomeButtonEnabled(false)
            setDisplayHomeAsUpEnabled(false)
        }
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.iot_demo_title)
        // The font file is loaded from the app's assets each time initToolbar runs.
        findViewById<TextView>(R.id.toolbar_title).typeface = Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        findViewById<TextView>(R.id.toolbar_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
    }

    /**
     * Convert HTML content in string into Spanned object
     */
    @Suppress("DEPRECATION")
    fun String.toSpanned(): Spanned {
        // From Android N, fromHtml takes a flags argument; FROM_HTML_MODE_LEGACY matches the
        // one-argument form used on older versions, which the deprecation suppression covers.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else Html.fromHtml(this)
    }
}
