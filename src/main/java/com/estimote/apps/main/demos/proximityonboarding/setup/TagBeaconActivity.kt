/*
 * Lets the user attach a text tag to one beacon during setup and then moves on to placing it.
 * onCreate reads the setup state (beacon count, device ID list, tags, current device ID and
 * session ID) from the starting intent and injects the presenter. It then fills a flexbox with
 * clickable TagViews built from the beacon_tags string array. Typing in the edit field or tapping
 * a tag sets isTagSelected and invalidates the menu, so Save shows only when there is a tag to
 * send. Save hands the text to the presenter, which calls back onAttachmentCreated to forward the
 * setup state to PlaceBeaconActivity, or onCreateAttachmentFailed to show a toast.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.customviews.TagView
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.estimote.apps.main.utils.UiUtils
import com.estimote.coresdk.cloud.model.Color
import com.google.android.flexbox.FlexboxLayout
import com.squareup.picasso.Picasso

import javax.inject.Inject

class TagBeaconActivity : BaseActivity(), TagBeaconView {

    private lateinit var navigationToolbar: Toolbar
    private lateinit var toolbarTitleText: TextView
    private lateinit var mainDescription: TextView
    private lateinit var beacon: ImageView
    private lateinit var tagEditText: EditText
    private lateinit var tagContainer: FlexboxLayout
    /**
     * True when the tag field holds text; onPrepareOptionsMenu reads it to decide whether Save is
     * visible.
     */
    private var isTagSelected: Boolean = false
    /**
     * Device ID of the beacon being tagged; it is passed to the presenter for the colour and for
     * the attachment, then forwarded unchanged to the next screen.
     */
    lateinit var deviceId: String
    private lateinit var sessionId: String
    private var beaconsNumber: Int = 0
    /**
     * tags and devicesId are not changed here; putExtras carries them from the incoming intent on
     * to PlaceBeaconActivity.
     */
    private var tags: ArrayList<String> = ArrayList()
    private var devicesId: ArrayList<String> = ArrayList()
    private lateinit var defaultTags: Array<String>

    private lateinit var tagViews: ArrayList<TagView>
    @Inject lateinit var presenter: TagBeaconPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_beacon)

        // Injection must happen before presenter is used below; the lateinit presenter is unset
        // until then.
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)

        navigationToolbar = findViewById(R.id.navigation_toolbar)
        toolbarTitleText = findViewById(R.id.toolbar_title)
        mainDescription = findViewById(R.id.tag_beacon_main_description)
        beacon = findViewById(R.id.tag_beacon_beacon_image)
        tagEditText = findViewById(R.id.tag_beacon_secondary_desc)
        tagContainer = findViewById(R.id.tag_container)

        // beaconsNumber falls back to 0 when the extra is absent.
        beaconsNumber = intent.getIntExtra(PickBeaconActivity.SET_UP_BEACONS_NUMBER, 0)
        devicesId = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID)
        tags = intent.getStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS)
        deviceId = intent.getStringExtra(PickBeaconActivity.SET_UP_BEACON_DEVICE_ID)
        sessionId = intent.getStringExtra(PickBeaconActivity.SET_UP_SESSION_ID)


        tagEditText.addTextChangedListener (object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Any non-empty text, even spaces only, counts as selected; clearing the field
                // hides Save again once the menu is prepared anew.
                isTagSelected = !TextUtils.isEmpty(editable)
                invalidateOptionsMenu()
            }
        })

        defaultTags = resources.getStringArray(R.array.beacon_tags)
        // tagViews must exist before showTags runs, since addTag appends to it.
        tagViews = ArrayList()

        initialize()

        // The presenter is given this view before showBeaconColor is requested; onDestroy later
        // pairs this with onViewDestroyed.
        presenter.onViewCreated(this)

        presenter.showBeaconColor(deviceId)

        showTags()

        EstimoteApplication.getTracker(this).track(TrackerEvent(MixpanelEvent.SHOW_BEACON_TAG_SCREEN.eventKey))
    }

    override fun onDestroy() {
        // The presenter is detached before the activity itself is torn down.
        presenter.onViewDestroyed()
        super.onDestroy()
    }

    private fun initialize() {
        initializeToolbar()
        initializeStatusBar()
    }

    private fun initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar))
        setSupportActionBar(navigationToolbar)
        toolbarTitleText.text = getString(R.string.proximity_demo_tag_beacon_title)
        toolbarTitleText.typeface = Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    /**
     * Inflates the menu holding action_save; onPrepareOptionsMenu sets its visibility each time
     * the menu is invalidated.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tag_beacon, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.action_save)
        // Save visibility follows isTagSelected only. (Invalidating the menu here again made every
        // prepare ask for another, so the screen never settled.)
        item.isVisible = isTagSelected
        return super.onPrepareOptionsMenu(menu)
    }

    private fun initializeStatusBar() {
        // Let the window draw the system bar backgrounds instead of a translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == android.R.id.home -> {
                onBackPressed()
                true
            }
            item.itemId == R.id.action_save -> {
                // The tag is read from the edit field at tap time, so a typed value and a tapped
                // default tag are handled the same way.
                val tag = tagEditText.text.toString()
                presenter.createAttachment(deviceId, tag, sessionId)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showBeaconColor(color: Color) {
        // UiUtils maps the cloud Color to a drawable resource, and Picasso loads it into the
        // beacon image.
        val resource = UiUtils.getBeaconColorResource(color)
        Picasso
                .with(this)
                .load(resource)
                .into(beacon)
    }

    /**
     * Adds one TagView per entry of beacon_tags; calling it again would append a second set, since
     * neither the container nor tagViews is cleared here.
     */
    override fun showTags() {
        for (tag in defaultTags) {
            addTag(tag)
        }
    }

    /**
     * Creates a TagView, keeps it in tagViews and adds it to the flexbox at wrap-content size;
     * tapping it copies its name into the edit field and shows Save.
     */
    private fun addTag(name: String) {
        val tagBeaconView = TagView(this)
        tagViews.add(tagBeaconView)
        tagBeaconView.setName(name)
        tagBeaconView.view.isClickable = true
        tagBeaconView.view.setOnClickListener {
            // setText also fires the TextWatcher above, so the flag and the menu refresh are
            // applied twice with the same result.
            tagEditText.setText(tagBeaconView.getName())
            isTagSelected = true
            invalidateOptionsMenu()
        }
        tagContainer.addView(tagBeaconView.view,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * The next screen starts without finishing this one, so pressing back returns here.
     */
    override fun onAttachmentCreated() {
        val intent = Intent(this, PlaceBeaconActivity::class.java)
        putExtras(intent)
        startActivity(intent)
    }

    private fun putExtras(intent: Intent) {
        intent.putExtra(PickBeaconActivity.SET_UP_BEACONS_NUMBER, beaconsNumber)
        intent.putStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_DEVICE_ID, devicesId)
        intent.putStringArrayListExtra(PickBeaconActivity.SET_UP_BEACONS_TAGS, tags)
        intent.putExtra(PickBeaconActivity.SET_UP_BEACON_DEVICE_ID, deviceId)
        // Sends the current field text, which is the value passed to createAttachment unless the
        // field was edited after Save.
        intent.putExtra(PickBeaconActivity.SET_UP_BEACON_TAG, tagEditText.text.toString())
        intent.putExtra(PickBeaconActivity.SET_UP_SESSION_ID, sessionId)
    }

    override fun onCreateAttachmentFailed() {
        Toast.makeText(this, getString(R.string.create_attachment_failed), Toast.LENGTH_LONG).show()
    }
}
