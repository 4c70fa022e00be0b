/*
 * Builds the main menu screen: five tappable menu items placed over a Voronoi diagram, each
 * leading to a demo list, the SDK screen, the proximity demo, the device scanner or a web page.
 * onCreate inflates the layout, warns on pre-Lollipop devices and waits for the diagram's first
 * layout before calling computeDiagram, because only then is its measured size known.
 * computeDiagram collects each item's point and color into one map for the diagram, while
 * addMenuItem adds a MenuItem view to mainView at the same coordinates. The create* methods build
 * the click listeners, and the scanner listener goes through checkPermissions before starting
 * anything.
 */
package com.estimote.apps.main.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.Toast

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.MenuItem
import com.estimote.apps.main.R
import com.estimote.apps.main.SdkActivity
import com.estimote.apps.main.demos.common.domain.DemoContainer
import com.estimote.apps.main.demos.common.presentation.DemoListActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.HelloScreenActivity
import com.estimote.apps.main.dialogs.NoSupportForAndroidBelowLollipopDialog
import com.estimote.apps.main.scanner.view.activity.ScannerActivity
import com.estimote.apps.main.tracker.TrackerEvent
import com.estimote.apps.main.tracker.event.MixpanelEvent
import com.estimote.apps.main.voronoi.Point
import com.estimote.apps.main.voronoi.VoronoiView
import com.estimote.coresdk.common.requirements.SystemRequirementsHelper
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory

import java.util.HashMap

class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate and dereferenced with !! in addMenuItem, so menu items can only be
     * added after onCreate has set it.
     */
    private var mainView: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_view)

        val diagram = findViewById<View>(R.id.diagram) as VoronoiView
        mainView = findViewById<View>(R.id.main) as FrameLayout
        if (isAndroidBelowLollipop()) {
            showNoSupportForAndroid4Dialog()
        }
        // Before the first layout the measured width and height are 0, so computing the diagram
        // right away would put every point at 0,0.
        diagram.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Global layout fires many times; removing the listener first means the
                        // diagram and its menu views are built only once.
                        diagram.viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                        computeDiagram(diagram)
                    }
                })
        EstimoteAppLogger.d("Model:" + Build.MODEL)
    }

    override fun onResume() {
        super.onResume()

        // Without Bluetooth LE only a long toast is shown; the menu itself still works.
        if (!SystemRequirementsHelper.isBluetoothLeAvailable(this)) {
            Toast.makeText(this, getString(R.string.error_no_bluetooth_le), Toast.LENGTH_LONG).show()
            return
        }
    }

    // Places the menu items on a 23 x 26 grid scaled to the measured diagram size
    private fun computeDiagram(diagram: VoronoiView) {
        // For example, a diagram measuring 1150 px wide and 1300 px tall gives widthRatio 50 and
        // heightRatio 50, so the mirror item lands at (300, 250).
        val heightRatio = diagram.measuredHeight / 26.0
        val widthRatio = diagram.measuredWidth / 23.0
        val pointsToColor = HashMap<Point, Int>()
        addMenuItem(pointsToColor, (widthRatio * 6).toDouble(), (heightRatio * 5).toDouble(), Color.rgb(49, 40, 108), R.drawable.icon_mirror, R.string.main_mirror_demos, createDemoListener(DemoContainer.MIRROR))
        addMenuItem(pointsToColor, (widthRatio * 5).toDouble(), (heightRatio * 15).toDouble(), Color.rgb(99, 0, 74), R.drawable.icon_sdk, R.string.main_sdk, createListener(SdkActivity::class.java))
        addMenuItem(pointsToColor, (widthRatio * 18).toDouble(), (heightRatio * 7).toDouble(), Color.rgb(121, 187, 221), R.drawable.icon_beacon_demos, R.string.main_proximity_demo, createProximityDemoListener(HelloScreenActivity::class.java))
        addMenuItem(pointsToColor, (widthRatio * 9).toDouble(), (heightRatio * 23).toDouble(), Color.rgb(221, 120, 166), R.drawable.icon_buy, R.string.main_buy, createBuyMoreBeaconsListener())
        addMenuItem(pointsToColor, (widthRatio * 18).toDouble(), (heightRatio * 17).toDouble(), Color.rgb(193, 187, 63), R.drawable.icon_devices, R.string.main_configuration, createRadarListener(DeviceDetailsActivity::class.java))
        diagram.setPoints(pointsToColor)
    }

    private fun createListener(activityClass: Class<*>): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@MainActivity, activityClass))
            }
        }
    }

    /**
     * Below Lollipop the tap shows the unsupported-version dialog instead of opening the activity.
     */
    private fun createProximityDemoListener(activityClass: Class<*>): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isAndroidBelowLollipop()) {
                    showNoSupportForAndroid4Dialog()
                } else {
                    startActivity(Intent(this@MainActivity, activityClass))
                }
            }
        }
    }

    private fun createBuyMoreBeaconsListener(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                // The buy-beacons event is tracked before the link is opened, so it is recorded on
                // every tap.
                EstimoteApplication.getTracker(this@MainActivity)
                        .track(TrackerEvent(MixpanelEvent.BUY_BEACONS.eventKey))
                // The address comes from a string resource and opens in whatever app handles
                // ACTION_VIEW for it.
                val intent = Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.buy_beacons_link)))
                startActivity(intent)
            }
        }
    }

    /**
     * Only the class name is passed to ScannerActivity.createIntent, not the class itself.
     */
    private fun createRadarListener(activityClass: Class<out Activity>): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isAndroidBelowLollipop()) {
                    showNoSupportForAndroid4Dialog()
                } else {
                    // The scanner starts only from the onRequirementsFulfilled callback, so a
                    // denied requirement leaves the tap with no visible effect.
                    checkPermissions {
                        startActivity(ScannerActivity.createIntent(this@MainActivity, activityClass.name))
                    }
                }
            }
        }
    }

    private fun createDemoListener(demoContainer: DemoContainer): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(DemoListActivity.createIntent(this@MainActivity, demoContainer))
            }
        }
    }

    /**
     * width and height are pixel coordinates rather than sizes; the same pair is the diagram point
     * and the MenuItem center, which keeps each icon on its cell.
     */
    private fun addMenuItem(pointsToColor: MutableMap<Point, Int>, width: Double, height: Double, menuItemColor: Int, icon: Int, title: Int, listener: View.OnClickListener) {
        pointsToColor[Point(width, height)] = menuItemColor
        val item = MenuItem(this)
        item.setIconAndTitle(icon, title)
        item.setCenter(width, height)
        item.setOnClickListener(listener)
        // Throws a NullPointerException if this runs before onCreate has assigned mainView.
        mainView!!.addView(item)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun showNoSupportForAndroid4Dialog() {
        val dialog = NoSupportForAndroidBelowLollipopDialog()
        dialog.show(this.supportFragmentManager, "NoSupportForAndroidBelowLollipopDialog")
    }

    private fun isAndroidBelowLollipop(): Boolean {
        // LOLLIPOP is API level 21, so any device on API 20 or below counts as unsupported.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
    }

    fun checkPermissions(
            onPermissionsGranted: () -> Unit) {
        // onRequirementsMissing and onError are empty, so a missing requirement or an error is
        // dropped silently and onPermissionsGranted is never called.
        RequirementsWizardFactory.createEstimoteRequirementsWizard().fulfillRequirements(this,
                onRequirementsFulfilled = { onPermissionsGranted() },
                onRequirementsMissing = {},
                onError = { _ -> })
    }

}
