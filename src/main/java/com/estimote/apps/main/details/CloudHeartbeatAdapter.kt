/*
 * Renders a device's detail screen as a RecyclerView list of header, separator, text and
 * description rows, each backed by one DeviceDetailsModel. Each model's detailItemType becomes the
 * row's view type, which picks the layout and holder in onCreateViewHolder. onBindViewHolder then
 * branches on the holder class and the model's itemState to set text, colours and the visibility
 * of the value, spinner, edit icon and claim button. The header also reads the logged-in user from
 * InternalEstimoteCloud and the device colour from DeviceCache on every bind. Callers swap the
 * whole list through updateDeviceDetailsModelList and read a row's model back through
 * getDetailModel.
 */
package com.estimote.apps.main.details

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.R
import com.estimote.apps.main.cache.DeviceCache
import com.estimote.apps.main.details.ItemState.*
import com.estimote.apps.main.details.model.DeviceDetailsModel
import com.estimote.apps.main.utils.UiUtils
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.User
import com.estimote.coresdk.recognition.packets.ConfigurableDevice

/**
 * configurableDevice supplies the device id, whose hex form is used both as the DeviceCache colour
 * key and as the shown identifier; deviceDetailsModelList is a var so updateDeviceDetailsModelList
 * can replace it.
 */
class CloudHeartbeatAdapter(var context: Context,
                            var configurableDevice: ConfigurableDevice,
                            var deviceDetailsModelList: List<DeviceDetailsModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Maps each view type constant from the companion object to a layout and holder class; a type
     * outside those constants gets no holder and null is returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            HEADER_VIEW -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_lte_detail_header, parent, false)
                viewHolder = HeaderViewHolder(view)
            }
            SEPARATOR_ITEM_VIEW -> {
                val view = LayoutInflater.from(context).inflate(R.layout.beacon_details_separator, parent, false)
                viewHolder = SeparatorViewHolder(view)
            }
            TEXT_SEPARATOR_ITEM_VIEW -> {
                val view = LayoutInflater.from(context).inflate(R.layout.beacon_details_text_separator, parent, false)
                viewHolder = TextSeparatorViewHolder(view)
            }
            // Plain and blank text rows share one layout and holder; they differ only when bound
            // in the READY state, where a blank row hides its value.
            TEXT_ITEM_VIEW, BLANK_TEXT_ITEM_VIEW -> {
                val row = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false)
                viewHolder = TextItemViewHolder(row)
            }
            TEXT_DESCRIPTION_ITEM_VIEW -> {
                val view = LayoutInflater.from(context).inflate(R.layout.beacon_description_text, parent, false)
                viewHolder = TextDescriptionViewHolder(view)
            }
            else -> return null
        }
        return viewHolder
    }

    /**
     * The view type is taken straight from the model, so every model's detailItemType must be one
     * of the companion constants, e.g. 6 selects the blank text row.
     */
    override fun getItemViewType(position: Int): Int {
        return deviceDetailsModelList[position].detailItemType
    }

    override fun getItemCount(): Int {
        return deviceDetailsModelList.size
    }

    /**
     * Branches on the holder's class rather than on the view type, so plain and blank text rows
     * both go through the TextItemViewHolder branch.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val deviceDetailsModel = deviceDetailsModelList[position]
        val itemState = deviceDetailsModelList[position].itemState
        when (holder) {
            is HeaderViewHolder -> {
                EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header state: " + deviceDetailsModel.itemState)
                // The colour is looked up by the device id's hex string and turned into a drawable
                // resource by UiUtils before being set on the image.
                holder.deviceColorView.setImageResource(UiUtils.getLteBeaconColorResource(DeviceCache.getCache(context).getDeviceColor(configurableDevice.deviceId.toHexString())))
                val user = InternalEstimoteCloud.getInstance().currentlyLoggedInUser()
                // Computed before the state switch so LOADING, READY and NOT_OWNER can append it
                // below the status line; with no logged-in user it is "Anonymous".
                val currentUserId = getCurrentUserId(user)
                // A null itemState leaves the header views as they are, so a recycled holder keeps
                // whatever it showed for its previous row.
                itemState?.let {
                    when (itemState) {
                        DISCONNECTED -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header DISCONNECTED: " + deviceDetailsModel.title)
                            holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_red))
                            holder.connectionStatus.text = context.getString(R.string.status_tap_to_connect)
                            holder.connectionStatus.visibility = View.VISIBLE
                            holder.claimButton.visibility = View.GONE
                        }
                        LOADING -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header LOADING: " + deviceDetailsModel.title)
                            val cloud = InternalEstimoteCloud.getInstance()
                            // LOADING and READY check isLoggedIn on the cloud instance, not
                            // whether the user object is null, and show the not-logged-in text
                            // instead of the user line when it is false.
                            if (cloud.isLoggedIn) {
                                holder.connectionStatus.text = context.getString(R.string.beacon_connecting) + "\n" + currentUserId
                            } else {
                                holder.connectionStatus.text = context.getString(R.string.not_logged_in)
                            }
                            holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black))
                            holder.connectionStatus.visibility = View.VISIBLE
                            holder.claimButton.visibility = View.GONE
                        }
                        READY -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header READY: " + deviceDetailsModel.title)
                            val cloud = InternalEstimoteCloud.getInstance()
                            if (cloud.isLoggedIn) {
                                holder.connectionStatus.text = context.getString(R.string.status_connected) + "\n" + currentUserId
                            } else {
                                holder.connectionStatus.text = context.getString(R.string.not_logged_in)
                            }
                            holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black))
                            holder.connectionStatus.visibility = View.VISIBLE
                            holder.claimButton.visibility = View.GONE
                        }
                        // NOT_OWNER is the only header state that makes the claim button visible;
                        // every other handled state hides it.
                        NOT_OWNER -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header NOT_OWNER: " + deviceDetailsModel.title)
                            holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black))
                            holder.connectionStatus.text = context.getString(R.string.beacon_not_owned) + "\n" + currentUserId
                            holder.claimButton.visibility = View.VISIBLE
                        }
                        NOT_LOGGED_IN -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header NOT_LOGGED_IN: " + deviceDetailsModel.title)
                            holder.connectionStatus.text = context.getString(R.string.not_logged_in)
                            holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black))
                            holder.connectionStatus.visibility = View.VISIBLE
                            holder.claimButton.visibility = View.GONE
                        }
                        // READING, WRITING and FAILURE leave the header as it is.
                        else -> {}
                    }
                }
            }
            is TextSeparatorViewHolder -> {
                holder.text.text = deviceDetailsModel.title
            }
            is TextItemViewHolder -> {
                holder.title.text = deviceDetailsModel.title
                // Each handled state sets the value, spinner and edit icon together; the spinner
                // shows only in LOADING, READING and WRITING, and the edit icon is hidden in those
                // three and otherwise follows isEditable.
                itemState?.let {
                    when (itemState) {
                        DISCONNECTED -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: DISCONNECTED: " + deviceDetailsModel.title)
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.GONE
                            holder.moreIconWrapper.visibility = if (deviceDetailsModel.isEditable) View.VISIBLE else View.GONE
                        }
                        LOADING -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: LOADING: " + deviceDetailsModel.title)
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.VISIBLE
                            holder.moreIconWrapper.visibility = View.GONE
                        }
                        READING -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: READING: " + deviceDetailsModel.title)
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.VISIBLE
                            holder.moreIconWrapper.visibility = View.GONE
                        }
                        READY -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: READY: " + deviceDetailsModel.title)
                            holder.progress.visibility = View.GONE
                            // A blank row shows only its title once ready.
                            if (deviceDetailsModel.detailItemType == BLANK_TEXT_ITEM_VIEW) {
                                holder.value.visibility = View.GONE
                            } else {
                                // For non-blank rows in READY the model's value must be a String,
                                // otherwise the cast throws ClassCastException.
                                holder.value.text = deviceDetailsModel.value as String
                                holder.value.visibility = View.VISIBLE
                            }
                            holder.moreIconWrapper.visibility = if (deviceDetailsModel.isEditable) View.VISIBLE else View.GONE
                        }
                        WRITING -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: WRITING: " + deviceDetailsModel.title)
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.VISIBLE
                            holder.moreIconWrapper.visibility = View.GONE
                        }
                        FAILURE -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: FAILURE: " + deviceDetailsModel.title)
                            holder.progress.visibility = View.GONE
                            // FAILURE replaces the value with a fixed label instead of the model's
                            // value.
                            holder.value.text = "Not supported"
                            holder.value.visibility = View.VISIBLE
                            holder.moreIconWrapper.visibility = if (deviceDetailsModel.isEditable) View.VISIBLE else View.GONE
                        }
                        NOT_OWNER -> {
                            EstimoteAppLogger.v("LteDetailsAdapter: NOT OWNER: " + deviceDetailsModel.title)
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.GONE
                            holder.moreIconWrapper.visibility = if (deviceDetailsModel.isEditable) View.VISIBLE else View.GONE
                            // Rows are recognised by comparing itemHashCode with the hashCode of a
                            // DetailsIndex constant; only the owner and identifier rows get a
                            // visible value here, and every other row keeps its value hidden.
                            if (deviceDetailsModel.itemHashCode == DetailsIndex.OWNER.hashCode()) {
                                holder.value.visibility = View.VISIBLE
                                holder.value.text = context.getString(R.string.not_owner)
                            } else if (deviceDetailsModel.itemHashCode == DetailsIndex.IDENTIFIER.hashCode()) {
                                holder.value.visibility = View.VISIBLE
                                // The identifier is read from the device itself, not from the
                                // model's value.
                                holder.value.text = configurableDevice.deviceId.toHexString()
                            }
                        }
                        NOT_LOGGED_IN -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: NOT LOGGED IN: " + deviceDetailsModel.title)
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.GONE
                            holder.moreIconWrapper.visibility = if (deviceDetailsModel.isEditable) View.VISIBLE else View.GONE
                            // Only the access-mode and identifier rows show a value when not
                            // logged in; the access-mode value must be a String for the casts
                            // below.
                            if (deviceDetailsModel.itemHashCode == DetailsIndex.ACCESS_MODE.hashCode()) {
                                holder.value.visibility = View.VISIBLE
                                // An empty access mode is shown as deployed/protected
                                if (!Regex("").matches(deviceDetailsModel.value as String)) {
                                    holder.value.text = deviceDetailsModel.value as String
                                } else {
                                    holder.value.text = context.getString(R.string.deployed_protected)
                                }
                            } else if (deviceDetailsModel.itemHashCode == DetailsIndex.IDENTIFIER.hashCode()) {
                                holder.value.visibility = View.VISIBLE
                                holder.value.text = configurableDevice.deviceId.toHexString()
                            }
                        }
                    }
                }
            }
            is SeparatorViewHolder -> {

            }
            is TextDescriptionViewHolder -> {

            }
        }
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so every visible row is rebound with no
     * per-item change detection; this is the only way the rows change after construction.
     */
    fun updateDeviceDetailsModelList(lteSettings: List<DeviceDetailsModel>) {
        deviceDetailsModelList = lteSettings
        notifyDataSetChanged()
    }

    /**
     * Builds the user line: the user's email, plus a space and the superuser label when isAdmin is
     * true; a null user gives "Anonymous".
     */
    private fun getCurrentUserId(user: User?): String {
        return if (user != null) {
            StringBuilder(user.email).apply {
                if (user.isAdmin) append(" ").append(context.getString(R.string.superuser))
            }.toString()
        } else "Anonymous"
    }

    /**
     * Checks the range itself so callers get an IllegalArgumentException with a message rather
     * than the list's index error, e.g. with five rows, position 5 or -1 throws and position 4
     * returns the last model.
     */
    @Throws(IllegalArgumentException::class, Throwable::class)
    fun getDetailModel(position: Int): DeviceDetailsModel {
        if (position < 0 || position >= deviceDetailsModelList.size) {
            throw IllegalArgumentException("Item position is out of bounds.")
        }
        return deviceDetailsModelList[position]
    }

    /**
     * Holds no views; separator rows are bound to nothing, so their look comes entirely from the
     * inflated layout.
     */
    class SeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Views the header branch updates: the device colour image, the status text and the claim
     * button.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceColorView: ImageView = itemView.findViewById(R.id.device_color_view)
        var connectionStatus: TextView = itemView.findViewById(R.id.status)
        var claimButton: Button = itemView.findViewById(R.id.claim_button)
    }


    /**
     * Its single text view is looked up by the key id and shows the model's title.
     */
    class TextSeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.key)
    }

    /**
     * Shared by plain and blank text rows; title is always set, while value, spinner and the
     * edit-icon wrapper are shown or hidden per state.
     */
    class TextItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val value: TextView = itemView.findViewById(R.id.value)
        val progress: ProgressBar = itemView.findViewById(R.id.spinner)
        val moreIconWrapper: FrameLayout = itemView.findViewById(R.id.more_icon_wrapper)
    }

    /**
     * Like the separator holder, it binds nothing, so the description text comes from the layout.
     */
    class TextDescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * View type ids compared against each model's detailItemType; the used values are 0, 1, 2, 6,
     * 8 and 9, and any other value reaching onCreateViewHolder gets no holder.
     */
    companion object {
        val HEADER_VIEW = 0

        val SEPARATOR_ITEM_VIEW = 1
        val TEXT_ITEM_VIEW = 2

        val TEXT_SEPARATOR_ITEM_VIEW = 8


        val BLANK_TEXT_ITEM_VIEW = 6

        val TEXT_DESCRIPTION_ITEM_VIEW = 9
    }
}
