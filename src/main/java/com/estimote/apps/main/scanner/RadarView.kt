/*
 * Draws a rotating radar image and places one clickable marker for each scanned device on it. Each
 * marker sits at a fixed angle and at a radius set by the device's proximity band. updateBeacons
 * runs the whole pipeline on every scan. It drops markers for devices that are gone, keeps or
 * hands out angles through RadarAnglesManager, and sorts devices into IMMEDIATE, NEAR or FAR maps.
 * It then computes screen positions and rebuilds the marker views on the UI thread. Layout must
 * happen before positions mean anything, since the centre, the radii and the marker size all come
 * from measured views.
 */
package com.estimote.apps.main.scanner

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import com.estimote.apps.main.R
import com.estimote.apps.main.cache.DeviceCache
import com.estimote.apps.main.scanner.model.ScannerDeviceModel
import com.estimote.apps.main.scanner.view.activity.ScannerActivity
import com.estimote.apps.main.utils.UiUtils
import com.estimote.apps.main.voronoi.Point
import com.estimote.coresdk.observation.region.RegionUtils
import com.estimote.coresdk.observation.utils.Proximity
import com.estimote.coresdk.recognition.packets.DeviceType
import com.squareup.picasso.Picasso

import java.util.LinkedList

import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

class RadarView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    companion object {
        /**
         * Radii in the radar artwork's own units, where RADAR_RADIUS is its full half-size;
         * calculateRegionsRadius scales them to pixels.
         */
        private val IMMEDIATE_RADIUS = 60.0
        private val NEAR_RADIUS = 120.0
        private val NEAR_NEARABLE_RADIUS = 110.0
        private val FAR_NEARABLE_RADIUS = 165.0
        private val FAR_RADIUS = 175.0
        private val RADAR_RADIUS = 190.0
    }

    /**
     * Keyed first by band, then by device identifier. Insertion order sets the order in which
     * views are added, so later markers draw on top.
     */
    private val beaconsMap = HashMap<Proximity, LinkedHashMap<String, BeaconMarker>>()

    private var realImmediateRadius: Double = 0.toDouble()
    private var realNearRadius: Double = 0.toDouble()
    private var realNearNearableRadius: Double = 0.toDouble()
    private var realFarRadius: Double = 0.toDouble()
    private var realFarNearableRadius: Double = 0.toDouble()
    private lateinit var radarAnglesManager: RadarAnglesManager

    private var centerX = 0.0
    private var centerY = 0.0

    /**
     * Half of the beacon_contour drawable's intrinsic size, filled in calculateLayout and used for
     * centring, padding and marker size; zero before the first layout.
     */
    private var halfBeaconWidth = 0
    private var halfBeaconHeight = 0

    private var deviceClickedListener: OnDeviceClickedListener? = null

    private val clickListener: View.OnClickListener
    private val radarImage: ImageView
    private val markersContainer: FrameLayout
    private val rotateAnimation: RotateAnimation

    init {
        LayoutInflater.from(context).inflate(R.layout.radar_view, this, true)

        clickListener = createBeaconClickListener()
        radarImage = findViewById<View>(R.id.radar_image) as ImageView
        markersContainer = findViewById<View>(R.id.markers_container) as FrameLayout
        // Spins the radar image about its own centre, one full turn every 3 seconds with no
        // easing, repeating until cleared.
        rotateAnimation = RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f)
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = 3000L
        rotateAnimation.repeatCount = Animation.INFINITE

        initRegionsAndBeaconsMap()
    }

    /**
     * Order matters here. Stale markers free their angles before new devices claim one, and
     * positions must be set before updateRadar reads them. The clear is posted to the UI thread
     * ahead of the re-add, so new views are never wiped.
     */
    fun updateBeacons(scannerDeviceModelList: List<ScannerDeviceModel>, deviceCache: DeviceCache) {
        removeOutOfRangeBeacons(scannerDeviceModelList)
        for (scannerDeviceModel in scannerDeviceModelList) {
            assignBeaconToAngle(scannerDeviceModel)
            assignBeaconToRegion(scannerDeviceModel)
        }
        calculateBeaconMarkersPositions()
        removeAllBeaconMarkers()
        updateRadar(deviceCache)
    }

    /**
     * Resets all markers and bands and builds a fresh angle manager, so every device gets a new
     * angle on the next update.
     */
    fun initRegionsAndBeaconsMap() {
        removeAllBeaconMarkers()
        calculateRegionsRadius()
        beaconsMap.clear()
        beaconsMap[Proximity.IMMEDIATE] = LinkedHashMap()
        beaconsMap[Proximity.NEAR] = LinkedHashMap()
        // Only these three bands get maps, so later lookups for them never return null.
        beaconsMap[Proximity.FAR] = LinkedHashMap()
        // as soon as we know real radius for each region we can populate map with right defaults and create angles manager
        radarAnglesManager = RadarAnglesManager(createPossibleAnglesList())
    }

    /**
     * Each marker view carries its device model as its tag. A click with no listener set does
     * nothing.
     */
    private fun createBeaconClickListener(): OnClickListener {
        return object : OnClickListener {
            override fun onClick(view: View) {
                if (deviceClickedListener != null) {
                    val scannerDeviceModel = view.tag as ScannerDeviceModel
                    deviceClickedListener!!.onDeviceClicked(scannerDeviceModel)
                }
            }
        }
    }

    fun setOnBeaconClickedListener(deviceClickedListener: OnDeviceClickedListener) {
        this.deviceClickedListener = deviceClickedListener
    }

    /**
     * Angles are in degrees, ordered coarse to fine. Level k adds the midpoints of the previous
     * gaps: k=2 adds 90 and 270, k=3 adds 45, 135, 225 and 315, and k=6 adds 32 angles 11.25°
     * apart starting at 5.625. That makes 64 angles in all.
     */
    private fun createPossibleAnglesList(): List<Double> {
        val angles = object : ArrayList<Double>() {
            init {
                add(0.0)
                add(180.0)
            }
        }

        // each level adds the midpoints between the angles of the previous level
        for (k in 2..6) {
            val deepAngleMargin = 360 / 2.0.pow(k.toDouble())
            val rangeLength = 360 / 2.0.pow((k - 1).toDouble())
            var i = 0
            while (i * rangeLength < 360) {
                angles.add(deepAngleMargin + i * rangeLength)
                i++
            }
        }
        return angles
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Recomputes the geometry only when bounds change; the radii computed in init are zero
        // because nothing is measured yet.
        if (changed) {
            calculateLayout()
        }

    }

    private fun calculateLayout() {
        val radarLeft = radarImage.left
        val radarTop = radarImage.top

        val beaconSideImage = resources.getDrawable(R.drawable.beacon_contour) as BitmapDrawable

        halfBeaconWidth = beaconSideImage.intrinsicWidth / 2
        halfBeaconHeight = beaconSideImage.intrinsicHeight / 2

        // Centre in parent coordinates, e.g. left 20 and width 400 give centerX 220.
        centerX = radarLeft + radarImage.measuredWidth / 2.0
        centerY = radarTop + radarImage.measuredHeight / 2.0

        calculateRegionsRadius()
    }

    private fun calculateRegionsRadius() {
        // Half the measured height is the pixel radius of the whole radar. For example, a height
        // of 380 gives 190, so immediate is 60, near 120 and far 175 pixels.
        val middleX = radarImage.measuredHeight / 2.0

        realImmediateRadius = middleX * IMMEDIATE_RADIUS / RADAR_RADIUS
        realNearRadius = middleX * NEAR_RADIUS / RADAR_RADIUS
        realNearNearableRadius = middleX * NEAR_NEARABLE_RADIUS / RADAR_RADIUS
        realFarRadius = middleX * FAR_RADIUS / RADAR_RADIUS
        realFarNearableRadius = middleX * FAR_NEARABLE_RADIUS / RADAR_RADIUS
    }

    fun startAnimation() {
        // A hidden radar is not animated, so callers must call this again after making the view
        // visible.
        if (visibility != View.VISIBLE) {
            return
        }
        radarImage.startAnimation(rotateAnimation)
    }

    fun stopAnimation() {
        radarImage.clearAnimation()
    }

    private fun removeOutOfRangeBeacons(scannerDeviceModelList: List<ScannerDeviceModel>) {
        for (region in beaconsMap.keys) {
            val beaconsMarkersInRegion = beaconsMap[region]

            if (beaconsMarkersInRegion != null) {
                // Keys are collected and removed after the loop so the map is not changed while
                // its entries are being iterated. Removing a marker also frees its angle for
                // reuse.
                val entry = beaconsMarkersInRegion.entries.iterator()
                val keysToRemove = ArrayList<String>()
                while (entry.hasNext()) {
                    val markerEntry = entry.next()
                    // Matching relies on ScannerDeviceModel equality against the current scan
                    // list.
                    if (!scannerDeviceModelList.contains(markerEntry.value.deviceModel)) {
                        radarAnglesManager.makeAngleAvailable(markerEntry.value.angle)
                        keysToRemove.add(markerEntry.key)
                    }
                }

                for (keyToRemove in keysToRemove) {
                    beaconsMarkersInRegion.remove(keyToRemove)
                }
            }
        }
    }

    private fun assignBeaconToAngle(scannerDeviceModel: ScannerDeviceModel) {
        // A device keeps the same angle across updates once it has one, so its marker does not
        // jump around the circle.
        if (!radarAnglesManager.hasBeaconAssociatedAngle(scannerDeviceModel)) {
            radarAnglesManager.addBeaconToAvailableAngle(scannerDeviceModel)
        }
    }

    private fun assignBeaconToRegion(scannerDeviceModel: ScannerDeviceModel) {
        val region = RegionUtils.proximityFromAccuracy(scannerDeviceModel.beaconDistance)
        // Devices whose distance maps to UNKNOWN get no marker in this pass, though they keep any
        // angle already assigned.
        if (region != Proximity.UNKNOWN) {
            addBeaconMarkerToRegion(scannerDeviceModel, region)
        }
    }

    private fun addBeaconMarkerToRegion(deviceModel: ScannerDeviceModel, region: Proximity) {
        // With no angle from the manager, the device is simply not drawn.
        if (!radarAnglesManager.hasBeaconAssociatedAngle(deviceModel)) {
            return
        }

        lateinit var beaconMarker: BeaconMarker

        val beaconsForRegion = beaconsMap[region]
        // Marker region is fixed at creation. A device moving to another band therefore gets a new
        // marker there, while its old marker stays in the old map, hidden through isPresent. If
        // the device returns to the old band, update makes that marker present again.
        if (beaconsForRegion != null) {
            val existingBeaconMarker = beaconsForRegion[deviceModel.identifier]
            if (existingBeaconMarker != null) {
                beaconMarker = existingBeaconMarker
                beaconMarker.update(deviceModel)
            } else {
                // The check above guarantees an angle exists here.
                val angleForBeacon = radarAnglesManager.getAngleForBeacon(deviceModel)!!
                beaconMarker = BeaconMarker(deviceModel, region, angleForBeacon)
                beaconsForRegion[deviceModel.identifier] = beaconMarker
            }
        }

        beaconMarker.setRadius(region)
        removeBeaconMarkerFromOtherRegions(beaconMarker)
    }

    private fun removeBeaconMarkerFromOtherRegions(beaconMarker: BeaconMarker) {
        // Only the three real bands reach this point, because UNKNOWN is filtered out in
        // assignBeaconToRegion.
        when (beaconMarker.region) {
            Proximity.IMMEDIATE -> removeBeaconMarkerFromRegions(beaconMarker,
                    Proximity.NEAR, Proximity.FAR)
            Proximity.NEAR -> removeBeaconMarkerFromRegions(beaconMarker,
                    Proximity.IMMEDIATE, Proximity.FAR)
            Proximity.FAR -> removeBeaconMarkerFromRegions(beaconMarker,
                    Proximity.IMMEDIATE, Proximity.NEAR)
            else -> throw RuntimeException("Unknown region")
        }
    }

    private fun calculateBeaconMarkersPositions() {
        for ((_, beaconMarkers) in beaconsMap) {
            for ((_, beaconMarker) in beaconMarkers) {
                val angle = beaconMarker.angle
                val radius = beaconMarker.radius
                // Angles are converted from degrees to radians, and marker centres are shifted to
                // top-left corners. Screen y grows downward, so 90° with radius 120 lands 120 px
                // straight below the centre, and increasing angles run clockwise.
                val translationX = centerX + radius * cos(angle * (Math.PI / 180)) - halfBeaconWidth
                val translationY = centerY + radius * sin(angle * (Math.PI / 180)) - halfBeaconHeight

                beaconMarker.position = Point(doubleArrayOf(translationX, translationY))
            }
        }
    }

    private fun removeBeaconMarkerFromRegions(beaconMarker: BeaconMarker, vararg regions: Proximity) {
        for (region in regions) {
            val otherRegionBeaconMarkers = beaconsMap[region]
            if (otherRegionBeaconMarkers != null) {
                if (otherRegionBeaconMarkers.containsKey(beaconMarker.deviceModel.identifier)) {
                    val beaconMarkerToRemove = otherRegionBeaconMarkers[beaconMarker.deviceModel.identifier]
                    if (beaconMarkerToRemove != null) {
                        // Hidden markers stay in the map but are skipped when views are rebuilt.
                        beaconMarkerToRemove.isPresent = false
                    }
                }
            }
        }
    }

    private fun updateRadar(deviceCache: DeviceCache) {
        // The host context must be a ScannerActivity, or this cast throws.
        val scannerActivity = context as ScannerActivity
        scannerActivity.runOnUiThread(object : Runnable {
            override fun run() {
                // Copies of the map and of each value list are iterated, so the live maps are not
                // walked directly while building views.
                val beaconsClone = HashMap(beaconsMap)
                val beaconMarkersViews = LinkedList<View>()

                for ((_, beaconClone) in beaconsClone) {

                    val markersInRegion = ArrayList(beaconClone.values)
                    for (beaconMarkerView in markersInRegion) {
                        if (beaconMarkerView.isPresent) {
                            // Fresh views are built on every update; views from earlier passes are
                            // dropped by removeAllBeaconMarkers.
                            beaconMarkersViews.add(beaconMarkerView.createBeaconMarkerView(deviceCache))
                        }
                    }

                }

                for (beaconMarkerView in beaconMarkersViews) {
                    markersContainer.addView(beaconMarkerView)
                }
            }
        })
    }

    fun removeAllBeaconMarkers() {
        val scannerActivity = context as ScannerActivity

        scannerActivity.runOnUiThread(object : Runnable {
            override fun run() {
                markersContainer.removeAllViews()
            }
        })
    }

    /**
     * Inner class so markers can read the view's pixel radii, context, click listener and marker
     * size.
     */
    inner class BeaconMarker(var deviceModel: ScannerDeviceModel, val region: Proximity, val angle: Double) {
        /**
         * Set by calculateBeaconMarkersPositions, which must run before createBeaconMarkerView.
         */
        lateinit var position: Point
        var radius: Double = 0.toDouble()
        var isPresent: Boolean = false
        lateinit var resultView: View

        init {
            isPresent = true
        }

        fun setRadius(region: Proximity) {
            when (region) {
                Proximity.IMMEDIATE -> radius = realImmediateRadius
                Proximity.NEAR -> radius = realNearRadius
                // Any other band leaves the radius unchanged.
                Proximity.FAR -> radius = realFarRadius
                else -> {
                }
            }
        }

        fun update(deviceModel: ScannerDeviceModel) {
            // Replaces the model so the tag and colour reflect the latest scan, and shows the
            // marker again.
            this.deviceModel = deviceModel
            isPresent = true
        }

        fun createBeaconMarkerView(deviceCache: DeviceCache): View {
            if (deviceModel.deviceType == DeviceType.LTE_BEACON) {
                val beaconImageView = ImageView(context)
                // The colour comes from the device cache by identifier. LTE images are set
                // directly, while the other types load through Picasso.
                val ltePairingColorId = deviceCache.getDeviceColor(deviceModel.identifier)
                beaconImageView.setImageResource(UiUtils.getLteBeaconColorResource(ltePairingColorId))
                resultView = beaconImageView
            } else if (deviceModel.deviceType == DeviceType.MIRROR) {
                val mirrorImageView = ImageView(context)
                Picasso.with(context.applicationContext).load(UiUtils.getMirrorColorResource(deviceCache.getDeviceColor(deviceModel.identifier))).into(mirrorImageView)
                resultView = mirrorImageView
            } else if (deviceModel.deviceType == DeviceType.NEARABLE) {
                val nearableView = ImageView(context)
                Picasso.with(context.applicationContext)
                        .load(UiUtils.getNearableColorResource(deviceCache.getDeviceColor(deviceModel.identifier)))
                        .resize(100, 100)
                        .into(nearableView)
                resultView = nearableView
            } else {
                val beaconImageView = ImageView(context)
                Picasso.with(context.applicationContext).load(UiUtils.getSmallBeaconColorResource(deviceCache.getDeviceColor(deviceModel.identifier))).into(beaconImageView)
                resultView = beaconImageView
            }

            resultView.tag = deviceModel
            resultView.setOnClickListener(clickListener)
            if (deviceModel.deviceType === DeviceType.NEARABLE) {
                resultView.setPadding(0, 0, 0, 0)
            } else {
                resultView.setPadding(halfBeaconWidth / 2, halfBeaconHeight / 2, halfBeaconWidth / 2,
                        halfBeaconHeight / 2)
            }
            // Marker size in multiples of half the contour size: mirrors 2.5×2 contours, LTE
            // beacons 2×2 and everything else 1.5×1.5.
            if (deviceModel.deviceType === DeviceType.MIRROR) {
                resultView.layoutParams = FrameLayout.LayoutParams(halfBeaconWidth * 5,
                        halfBeaconHeight * 4)
            } else if (deviceModel.deviceType === DeviceType.LTE_BEACON) {
                resultView.layoutParams = FrameLayout.LayoutParams(halfBeaconWidth * 4,
                        halfBeaconHeight * 4)
            } else {
                resultView.layoutParams = FrameLayout.LayoutParams(halfBeaconWidth * 3,
                        halfBeaconHeight * 3)
            }
            // A further quarter of the contour size is taken off the already-offset position to
            // get the final translation.
            resultView.translationX = (position.x() - halfBeaconWidth / 2).toFloat()
            resultView.translationY = (position.y() - halfBeaconHeight / 2).toFloat()

            return resultView
        }
    }
}
