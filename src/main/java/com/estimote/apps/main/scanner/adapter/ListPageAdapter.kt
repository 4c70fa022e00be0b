/*
 * Turns a list of scanned device models into RecyclerView rows, picking one of four row layouts
 * (beacon, sticker, mirror, LTE) from each model's device type. The list is swapped in through
 * setCurrentDeviceList, which posts the change to the UI thread, while the development-mode map
 * from updateList(map) only shows after a later rebind from updateList() or a list change. Binding
 * fills a shortened identifier, the name and battery for logged-in user devices, a colour image
 * from DeviceCache and the access-mode icons. It also highlights the first three rows and puts
 * header labels at rows 0 and 3. onViewRecycled clears text, icons and sticker foregrounds so a
 * reused row starts blank.
 */
package com.estimote.apps.main.scanner.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.estimote.apps.main.R
import com.estimote.apps.main.cache.DeviceCache
import com.estimote.apps.main.scanner.model.ScannerDeviceModel
import com.estimote.apps.main.scanner.model.ScannerNearableModel
import com.estimote.apps.main.scanner.model.ScannerUserDeviceModel
import com.estimote.apps.main.scanner.view.activity.ScannerActivity
import com.estimote.apps.main.utils.UiUtils
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.recognition.packets.DeviceType
import com.squareup.picasso.Picasso

import java.util.HashMap
import java.util.LinkedList
import java.util.Locale

/**
 * The context must be a ScannerActivity, because setCurrentDeviceList casts it and would throw
 * ClassCastException otherwise. It also serves for inflating rows, reading colours and Picasso
 * loads.
 */
class ListPageAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so getItemCount is 0 until setCurrentDeviceList runs. The adapter keeps the
     * caller's list reference and never edits it, so position indexes here line up with the
     * adapter positions.
     */
    private var scannerDeviceModelList: List<ScannerDeviceModel> = LinkedList()
    /**
     * Maps a device identifier to its development-mode flag. Identifiers absent from the map get
     * neither access icon in setDeviceAccessMode.
     */
    private var isDevelopmentAccessModeByIds: HashMap<String, Boolean> = HashMap()

    /**
     * Source of each device's colour and nearable type, looked up by identifier when images are
     * set.
     */
    private val deviceCache: DeviceCache = DeviceCache.getCache(context)

    /**
     * The *_TYPE codes link getItemViewType to onCreateViewHolder and must stay distinct. Rows 0-2
     * form the highlighted nearest group, row 0 carries its header, and row 3, the first row
     * outside that group, carries the other-devices header.
     */
    companion object {
        private val BEACON_TYPE = 0
        private var STICKER_TYPE = 1
        private var MIRROR_TYPE = 2
        private var LTE_TYPE = 4
        private val NEAREST_DEVICES_POSITION = listOf(0, 1, 2)
        private val NEAREST_DEVICES_LABEL_POSITION = 0
        private var OTHER_DEVICES_AROUND_LABEL_POSITION = 3
        // A resource id of 0 from UiUtils.getNearableTypeResource is treated as "no foreground
        // drawable", and the foreground load is skipped.
        private val NO_STICKER_FOREGROUND = 0
    }

    /**
     * Both the swap and notifyDataSetChanged run on the activity's UI thread, so callers such as
     * scan callbacks on other threads can pass results here directly.
     */
    fun setCurrentDeviceList(scannerDeviceModelList: List<ScannerDeviceModel>) {
        (context as ScannerActivity).runOnUiThread({ ->
            this.scannerDeviceModelList = scannerDeviceModelList
            notifyDataSetChanged()
        })
    }

    /**
     * Only stores the map and does not notify or hop threads. Call updateList() afterwards, on the
     * UI thread, for visible rows to redraw their icons.
     */
    fun updateList(isDevelopmentAccessModeByIds: HashMap<String, Boolean>) {
        this.isDevelopmentAccessModeByIds = isDevelopmentAccessModeByIds
    }

    /**
     * Rebinds every row against the current list and map. Like any adapter notification, it must
     * be called on the UI thread.
     */
    fun updateList() {
        notifyDataSetChanged()
    }

    /**
     * The position must be within the current list, or the list lookup throws
     * IndexOutOfBoundsException.
     */
    fun getModel(position: Int): ScannerDeviceModel {
        return scannerDeviceModelList[position]
    }

    /**
     * A null device type, like any type not listed in the when, falls back to the beacon layout.
     */
    override fun getItemViewType(position: Int): Int {
        var deviceType = scannerDeviceModelList[position].deviceType?: return BEACON_TYPE

        when(deviceType) {
            DeviceType.NEARABLE -> return STICKER_TYPE
            DeviceType.MIRROR -> return MIRROR_TYPE
            DeviceType.LTE_BEACON -> return LTE_TYPE
            else -> {}
        }
        return BEACON_TYPE
    }

    /**
     * Any view type code other than sticker, mirror or LTE gets the beacon layout and holder,
     * matching the fallback in getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == STICKER_TYPE) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_scanner_nearable_list, parent, false)
            return StickerHolder(view)
        } else if(viewType == MIRROR_TYPE) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_scanner_mirror_list, parent, false)
            return MirrorHolder(view)
        } else if(viewType == LTE_TYPE) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_scanner_lte_list, parent, false)
            return LteHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_scanner_device_list, parent, false)
            return BeaconHolder(view)
        }
    }

    /**
     * Clears the per-device fields before the holder is reused, so a row bound to another device
     * never briefly shows stale data.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when(holder) {
            is BeaconHolder -> {
                // The battery block is hidden here and shown again by bind only for a logged-in
                // user device with a known battery level.
                holder.batteryPlaceholder.visibility = View.GONE
                holder.identifier.text = ""
                holder.name.text = ""
                holder.batteryData.text = ""
                holder.urlData.text = ""
                holder.uidData.text = ""
            }
            is LteHolder -> {
                holder.batteryPlaceholder.visibility = View.GONE
                holder.identifier.text = ""
                holder.name.text = ""
                holder.batteryData.text = ""
                holder.urlData.text = ""
                holder.uidData.text = ""
            }
            is MirrorHolder -> {
                // The mirror development icon and nearest label are reset here. Bind sets them
                // again for the new position.
                holder.mirrorIdentifier.text = ""
                holder.mirrorDevelopmentModeImage.visibility = View.GONE
                holder.mirrorNearestDevicesLabel.visibility = View.GONE
            }
            is StickerHolder -> holder.foregorundImage.setImageDrawable(null)
            else -> return
        }
    }

    /**
     * Each holder branch sets the text and images for its type. It then sets the access icons
     * through setDeviceAccessMode, paints the nearest-group background and shows at most one
     * header label, all based on the position alone.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is BeaconHolder -> {
                // User-device models show name and battery only while the cloud session is logged
                // in. Otherwise, like plain models, only the shortened identifier is set.
                if(scannerDeviceModelList[position] is ScannerUserDeviceModel) {
                    val cloud = InternalEstimoteCloud.getInstance()
                    if(cloud.isLoggedIn) {
                        val model = scannerDeviceModelList[position] as ScannerUserDeviceModel
                        holder.name.visibility = View.VISIBLE
                        holder.name.text = model.deviceName
                        holder.identifier.text = parseIdentifier(model.identifier)

                        // The battery level is rounded half up for both the label and the bar,
                        // e.g. 57.6 gives "58%" and progress 58, and 57.5 also gives 58.
                        val batteryPercentage = model.batteryPercentage
                        if(batteryPercentage != null) {
                            holder.batteryPlaceholder.visibility = View.VISIBLE
                            holder.batteryData.text = String.format(Locale.getDefault(), "%d%%", Math.round(batteryPercentage))
                            holder.batteryBar.progress = Math.round(batteryPercentage)
                        } else {
                            // INVISIBLE, unlike GONE, keeps the battery block's space, so rows
                            // with and without battery data line up the same way.
                            holder.batteryPlaceholder.visibility = View.INVISIBLE
                        }
                    } else if(scannerDeviceModelList[position] is ScannerDeviceModel) {
                        val model = scannerDeviceModelList[position] as ScannerDeviceModel
                        holder.identifier.text = parseIdentifier(model.identifier)
                    }
                } else {
                    if(scannerDeviceModelList[position] is ScannerDeviceModel) {
                        val model = scannerDeviceModelList[position] as ScannerDeviceModel
                        holder.identifier.text = parseIdentifier(model.identifier)
                    }
                }
                // Image and access icons are set for every beacon row, whether or not the user is
                // logged in.
                setDeviceImage(holder.deviceImage, scannerDeviceModelList[position].identifier)
                setDeviceAccessMode(holder.protectedModeImage, holder.developmentModeImage, scannerDeviceModelList[position].identifier)
                // Rows 0, 1 and 2 get the nearest-devices background. Every other row is set back
                // to transparent, so a recycled row that was near the top loses the highlight.
                if(NEAREST_DEVICES_POSITION.contains(position)) {
                    holder.deviceContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.nearest_devices_background))
                } else {
                    holder.deviceContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                }
                // Both labels are hidden first, then one is shown if needed. For example, position
                // 0 shows the nearest header, position 3 shows the other-devices header, and
                // positions 1, 2 and 4 onward show none.
                holder.nearestDevicesLabel.visibility = View.GONE
                holder.otherDevicesLabel.visibility = View.GONE
                if(position == NEAREST_DEVICES_LABEL_POSITION) {
                    holder.nearestDevicesLabel.visibility = View.VISIBLE
                } else if(position == OTHER_DEVICES_AROUND_LABEL_POSITION) {
                    holder.otherDevicesLabel.visibility = View.VISIBLE
                }
            }
            is MirrorHolder -> {
                // Mirror rows show no name or battery, only the colour image, shortened identifier
                // and access icons.
                setMirrorImage(holder.mirrorDeviceImage, scannerDeviceModelList[position].identifier)
                holder.mirrorIdentifier.text = parseIdentifier(scannerDeviceModelList[position].identifier)
                setDeviceAccessMode(holder.mirrorProtectedModeImage, holder.mirrorDevelopmentModeImage, scannerDeviceModelList[position].identifier)
                if(NEAREST_DEVICES_POSITION.contains(position)) {
                    holder.mirrorContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.nearest_devices_background))
                } else {
                    holder.mirrorContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                }
                holder.mirrorNearestDevicesLabel.visibility = View.GONE
                holder.mirrorOtherDevicesLabel.visibility = View.GONE
                if(position == NEAREST_DEVICES_LABEL_POSITION) {
                    holder.mirrorNearestDevicesLabel.visibility = View.VISIBLE
                } else if(position == OTHER_DEVICES_AROUND_LABEL_POSITION) {
                    holder.mirrorOtherDevicesLabel.visibility = View.VISIBLE
                }
            }
            is LteHolder -> {
                // Same flow as the beacon branch, including the login check and battery rounding,
                // but with the LTE holder's views.
                if(scannerDeviceModelList[position] is ScannerUserDeviceModel) {
                    val cloud = InternalEstimoteCloud.getInstance()
                    if(cloud.isLoggedIn) {
                        val model = scannerDeviceModelList[position] as ScannerUserDeviceModel
                        holder.name.visibility = View.VISIBLE
                        holder.name.text = model.deviceName
                        holder.identifier.text = parseIdentifier(model.identifier)

                        val batteryPercentage = model.batteryPercentage
                        if(batteryPercentage != null) {
                            holder.batteryPlaceholder.visibility = View.VISIBLE
                            holder.batteryData.text = String.format(Locale.getDefault(), "%d%%", Math.round(batteryPercentage))
                            holder.batteryBar.progress = Math.round(batteryPercentage)
                        } else {
                            holder.batteryPlaceholder.visibility = View.INVISIBLE
                        }
                    } else if(scannerDeviceModelList[position] is ScannerDeviceModel) {
                        val model = scannerDeviceModelList[position] as ScannerDeviceModel
                        holder.identifier.text = parseIdentifier(model.identifier)
                    }
                } else {
                    if(scannerDeviceModelList[position] is ScannerDeviceModel) {
                        val model = scannerDeviceModelList[position] as ScannerDeviceModel
                        holder.identifier.text = parseIdentifier(model.identifier)
                    }
                }
                // The LTE image is set directly rather than through Picasso; see setLteImage.
                setLteImage(holder.deviceImage, scannerDeviceModelList[position].identifier)
                setDeviceAccessMode(holder.protectedModeImage, holder.developmentModeImage, scannerDeviceModelList[position].identifier)
                if(NEAREST_DEVICES_POSITION.contains(position)) {
                    holder.deviceContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.nearest_devices_background))
                } else {
                    holder.deviceContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                }
                holder.nearestDevicesLabel.visibility = View.GONE
                holder.otherDevicesLabel.visibility = View.GONE
                if(position == NEAREST_DEVICES_LABEL_POSITION) {
                    holder.nearestDevicesLabel.visibility = View.VISIBLE
                } else if(position == OTHER_DEVICES_AROUND_LABEL_POSITION) {
                    holder.otherDevicesLabel.visibility = View.VISIBLE
                }
            }
            is StickerHolder -> {
                // Items whose device type is NEARABLE must be ScannerNearableModel instances, or
                // this cast throws ClassCastException.
                val model = scannerDeviceModelList[position] as ScannerNearableModel
                setNearableImage(holder.backgroundImage, holder.foregorundImage, model.identifier)
                holder.stickerIdentifier.text = parseIdentifier(model.identifier)
                // The second lookup reads the same element as model, so both identifiers are the
                // same string.
                setDeviceAccessMode(holder.protectedModeImage, holder.developmentModeImage, scannerDeviceModelList[position].identifier)
                if(NEAREST_DEVICES_POSITION.contains(position)) {
                    holder.stickerContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.nearest_devices_background))
                } else {
                    holder.stickerContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                }
                holder.nearestDevicesLabel.visibility = View.GONE
                holder.otherDevicesLabel.visibility = View.GONE
                if(position == NEAREST_DEVICES_LABEL_POSITION) {
                    holder.nearestDevicesLabel.visibility = View.VISIBLE
                } else if(position == OTHER_DEVICES_AROUND_LABEL_POSITION) {
                    holder.otherDevicesLabel.visibility = View.VISIBLE
                }
            }
            else -> return
        }
    }

    // Shortens the identifier to its first and last four characters
    fun parseIdentifier(identifier: String): String {
        // The identifier must have at least four characters, or substring throws
        // StringIndexOutOfBoundsException. For example, "abcdef123456" becomes "abcd...3456", and
        // with four to seven characters the two ends overlap, so "abcdef" becomes "abcd...cdef".
        var firstString = identifier.substring(0, 4)
        var secondString = identifier.substring(identifier.length - 4, identifier.length)
        return firstString + "..." + secondString
    }

    /**
     * Follows the list last passed to setCurrentDeviceList.
     */
    override fun getItemCount(): Int {
        return scannerDeviceModelList.size
    }

    /**
     * Looks up the views of item_scanner_device_list once per holder, so binding does no further
     * view searches.
     */
    inner class BeaconHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val identifier = itemView.findViewById<TextView>(R.id.beaconDeviceIdentifier)
        internal val name = itemView.findViewById<TextView>(R.id.beaconDeviceName)
        internal val batteryData = itemView.findViewById<TextView>(R.id.beaconBatteryData)
        internal val uidData = itemView.findViewById<TextView>(R.id.beaconUidData)
        internal val urlData = itemView.findViewById<TextView>(R.id.beaconUrlData)
        internal val batteryPlaceholder = itemView.findViewById<LinearLayout>(R.id.beaconBatteryPlaceholder)
        internal val deviceImage = itemView.findViewById<ImageView>(R.id.beaconDeviceImage)
        internal val protectedModeImage = itemView.findViewById<ImageView>(R.id.beaconProtectedModeImage)
        internal val developmentModeImage = itemView.findViewById<ImageView>(R.id.beaconDevelopmentModeImage)
        internal val batteryBar = itemView.findViewById<ProgressBar>(R.id.beaconBatteryBar)
        internal val deviceContainer = itemView.findViewById<LinearLayout>(R.id.beaconDeviceContainer)
        internal val nearestDevicesLabel = itemView.findViewById<View>(R.id.beaconNearestDevicesLabel)
        internal val otherDevicesLabel = itemView.findViewById<View>(R.id.beaconOtherDevicesLabel)
    }

    /**
     * Has the same fields as BeaconHolder but with the LTE layout's ids, so the LTE bind branch
     * can mirror the beacon one.
     */
    inner class LteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val identifier = itemView.findViewById<TextView>(R.id.lteDeviceIdentifier)
        internal val name = itemView.findViewById<TextView>(R.id.lteDeviceName)
        internal val batteryData = itemView.findViewById<TextView>(R.id.lteBatteryData)
        internal val uidData = itemView.findViewById<TextView>(R.id.lteUidData)
        internal val urlData = itemView.findViewById<TextView>(R.id.lteUrlData)
        internal val batteryPlaceholder = itemView.findViewById<LinearLayout>(R.id.lteBatteryPlaceholder)
        internal val deviceImage = itemView.findViewById<ImageView>(R.id.lteDeviceImage)
        internal val protectedModeImage = itemView.findViewById<ImageView>(R.id.lteProtectedModeImage)
        internal val developmentModeImage = itemView.findViewById<ImageView>(R.id.lteDevelopmentModeImage)
        internal val batteryBar = itemView.findViewById<ProgressBar>(R.id.lteBatteryBar)
        internal val deviceContainer = itemView.findViewById<LinearLayout>(R.id.lteDeviceContainer)
        internal val nearestDevicesLabel = itemView.findViewById<View>(R.id.lteNearestDevicesLabel)
        internal val otherDevicesLabel = itemView.findViewById<View>(R.id.lteOtherDevicesLabel)
    }

    /**
     * The sticker picture is two stacked images: a colour background and a type-specific
     * foreground.
     */
    inner class StickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val backgroundImage = itemView.findViewById<ImageView>(R.id.stickerBackground)
        internal val foregorundImage = itemView.findViewById<ImageView>(R.id.stickerForeground)
        internal val protectedModeImage = itemView.findViewById<ImageView>(R.id.stickerProtectedModeImage)
        internal val developmentModeImage = itemView.findViewById<ImageView>(R.id.stickerDevelopmentModeImage)
        internal val stickerIdentifier = itemView.findViewById<TextView>(R.id.stickerIdentifier)
        internal val stickerContainer = itemView.findViewById<LinearLayout>(R.id.stickerContainer)
        internal val nearestDevicesLabel = itemView.findViewById<View>(R.id.stickerNearestDevicesLabel)
        internal val otherDevicesLabel = itemView.findViewById<View>(R.id.stickerOtherDevicesLabel)
    }

    /**
     * Has no name or battery views, which is why the mirror branch sets only the identifier, image
     * and icons.
     */
    inner class MirrorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mirrorIdentifier = itemView.findViewById<TextView>(R.id.mirrorDeviceIdentifier)
        internal val mirrorDeviceImage = itemView.findViewById<ImageView>(R.id.mirrorDeviceImage)
        internal val mirrorProtectedModeImage = itemView.findViewById<ImageView>(R.id.mirrorProtectedModeImage)
        internal val mirrorDevelopmentModeImage = itemView.findViewById<ImageView>(R.id.mirrorDevelopmentModeImage)
        internal val mirrorContainer = itemView.findViewById<LinearLayout>(R.id.mirrorContainer)
        internal val mirrorNearestDevicesLabel = itemView.findViewById<View>(R.id.mirrorNearestDevicesLabel)
        internal val mirrorOtherDevicesLabel = itemView.findViewById<View>(R.id.mirrorOtherDevicesLabel)
    }

    /**
     * The device's cached colour is mapped to a beacon drawable, which Picasso loads into the
     * view.
     */
    private fun setDeviceImage(view: ImageView, identifier: String) {
        val imageResource = UiUtils.getBeaconColorResource(deviceCache.getDeviceColor(identifier))

        Picasso.with(context).load(imageResource).into(view)
    }

    /**
     * For a flag of true, only the development icon shows. For false, the protected icon shows and
     * the development icon is INVISIBLE, keeping its space.
     */
    private fun setDeviceAccessMode(protectedModeView: ImageView, developmentModeView: ImageView, identifier: String) {
        val isDevelopmentModeOn = isDevelopmentAccessModeByIds[identifier]
        // An identifier missing from the map hides both icons, as a new row has them, so a reused
        // row never shows the previous device's mode.
        if(isDevelopmentModeOn != null) {
            if(isDevelopmentModeOn) {
                protectedModeView.visibility = View.GONE
                developmentModeView.visibility = View.VISIBLE
            } else {
                protectedModeView.visibility = View.VISIBLE
                developmentModeView.visibility = View.INVISIBLE
            }
        } else {
            protectedModeView.visibility = View.GONE
            developmentModeView.visibility = View.GONE
        }
    }

    /**
     * Same as setDeviceImage but with the mirror drawable for the cached colour.
     */
    private fun setMirrorImage(view: ImageView, identifier: String) {
        val color = deviceCache.getDeviceColor(identifier)
        val imageResource = UiUtils.getMirrorColorResource(color)

        Picasso.with(context).load(imageResource).into(view)
    }

    /**
     * Sets the drawable right away rather than through Picasso, unlike the other image setters.
     */
    private fun setLteImage(view: ImageView, identifier: String) {
        val color = deviceCache.getDeviceColor(identifier)
        val imageResource = UiUtils.getLteBeaconColorResource(color)

        view.setImageResource(imageResource)
    }

    /**
     * The background is loaded for every sticker. The foreground is loaded only when the nearable
     * type maps to a nonzero resource, and onViewRecycled clears it otherwise.
     */
    private fun setNearableImage(backgroundView: ImageView, foregroundView: ImageView, identifier: String) {
        var color = deviceCache.getDeviceColor(identifier)
        val backgroundImageResource = UiUtils.getNearableColorResource(color)
        Picasso.with(context).load(backgroundImageResource).into(backgroundView)

        val type = deviceCache.getNearableType(identifier)
        val foregroundImageResource = UiUtils.getNearableTypeResource(type)
        if(foregroundImageResource != NO_STICKER_FOREGROUND) {
            Picasso.with(context).load(foregroundImageResource).into(foregroundView)
        }
    }
}
