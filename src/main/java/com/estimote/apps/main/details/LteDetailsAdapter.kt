/*
 * Shows the details of one LTE device as a RecyclerView list of DeviceDetailsModel rows: a header,
 * text rows and separators. getItemViewType passes each model's detailItemType through as the view
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder sets text and
 * visibility from the model's itemState. The header also reads shared state outside the list: the
 * device color from DeviceCache and the logged-in user from the InternalEstimoteCloud singleton.
 * Callers replace the whole list through updateDeviceDetailsModelList, which rebinds every row.
 */
package com.estimote.apps.main.details

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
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
import com.estimote.apps.main.details.model.DeviceDetailsModel
import com.estimote.apps.main.utils.UiUtils
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.Color
import com.estimote.coresdk.cloud.model.User
import com.estimote.coresdk.recognition.packets.ConfigurableDevice

/**
 * Adapter positions map one to one onto deviceDetailsModelList indices, and every lookup below
 * depends on that. The header uses configurableDevice's id as the key into the color cache and as
 * the identifier text in the text rows.
 */
class LteDetailsAdapter(
    var context: Context,
    var configurableDevice: ConfigurableDevice,
    var deviceDetailsModelList: List<DeviceDetailsModel>
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * These constants are compared against each model's detailItemType. TEXT, BLANK_TEXT and
     * IDENTIFIER share one layout and one holder, so binding tells them apart only by
     * detailItemType and itemHashCode.
     */
    companion object {
        val HEADER_VIEW = 0
        val SEPARATOR_ITEM_VIEW = 1
        val TEXT_ITEM_VIEW = 2
        val BLANK_TEXT_ITEM_VIEW = 6
        val IDENTIFIER_ITEM_VIEW = 7
    }

    /**
     * Checks bounds before indexing. With a list of 5, positions 0 to 4 return a model and 5 or -1
     * throws. getItemViewType and onBindViewHolder index the list directly without this check.
     */
    @Throws(IllegalArgumentException::class)
    fun getDetailModel(position: Int): DeviceDetailsModel {
        if (position < 0 || position >= deviceDetailsModelList.size) {
            throw IllegalArgumentException("Item position is out of bounds.")
        } else {
            return deviceDetailsModelList[position]
        }
    }

    /**
     * Maps each view type to a layout. Any viewType outside the five constants falls through and
     * returns null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        if (viewType == HEADER_VIEW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lte_detail_header, parent, false)
            return HeaderViewHolder(view)
        } else if (viewType == SEPARATOR_ITEM_VIEW) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.beacon_details_separator, parent, false)
            return SeparatorViewHolder(view)
        } else if (viewType == TEXT_ITEM_VIEW || viewType == IDENTIFIER_ITEM_VIEW || viewType == BLANK_TEXT_ITEM_VIEW) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_device_detail_string, parent, false)
            return TextItemViewHolder(view)
        }
        return null
    }

    /**
     * Returns detailItemType unchanged, so a model only gets a holder when its type equals one of
     * the companion constants.
     */
    override fun getItemViewType(position: Int): Int {
        val detailsModel = deviceDetailsModelList[position]
        return detailsModel.detailItemType
    }

    override fun getItemCount(): Int {
        return deviceDetailsModelList.size
    }

    /**
     * Dispatches first on the holder class, then on the row's itemState. Recycled holders keep
     * whatever an earlier row set on them, so each branch resets the visibility of the views it
     * touches.
     */
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val detailsModel = deviceDetailsModelList[position]
        val detailsState = detailsModel.itemState

        if (holder is HeaderViewHolder) {
            EstimoteAppLogger.v("LteDetailsAdapter: Header state: ${detailsModel.itemState}")
            // Sets the cached color first, looked up by the device id in hex. The COLOR row can
            // then override it.
            holder.deviceColorView.setImageResource(
                UiUtils.getLteBeaconColorResource(
                    DeviceCache.getCache(context).getDeviceColor(configurableDevice.deviceId.toHexString())
                )
            )
            // The color read from the device takes precedence over the cached one
            val deviceColor = deviceDetailsModelList.lastOrNull { it.itemHashCode == DetailsIndex.COLOR.hashCode() }?.value
            if (deviceColor == "mint") {
                holder.deviceColorView.setImageResource(
                    UiUtils.getLteBeaconColorResource(
                        Color.MINT_COCKTAIL
                    )
                )
            } else if (deviceColor == "icy") {
                holder.deviceColorView.setImageResource(
                    UiUtils.getLteBeaconColorResource(
                        Color.ICY_MARSHMALLOW
                    )
                )
            }

            // The user is read again on every header bind, so the status line follows the current
            // login. getCurrentUserId turns a null user into "Anonymous".
            val user = InternalEstimoteCloud.getInstance().currentlyLoggedInUser()
            val userId =
                getCurrentUserId(user)
            when (detailsState) {
                ItemState.DISCONNECTED -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: Header DISCONNECTED: ${detailsModel.title}")
                    holder.connectionStatus.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_red
                        )
                    )
                    holder.connectionStatus.text = context.getString(R.string.status_tap_to_connect)
                    holder.connectionStatus.visibility = View.VISIBLE
                    holder.claimButton.visibility = View.GONE
                }
                ItemState.LOADING -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: Header LOADING: ${detailsModel.title}")
                    // The login check runs separately from the user lookup. When logged out, the
                    // status shows not_logged_in instead of the connecting text with the user id.
                    if (InternalEstimoteCloud.getInstance().isLoggedIn) {
                        holder.connectionStatus.text = context.getString(R.string.beacon_connecting) + "\n" + userId
                    } else {
                        holder.connectionStatus.text = context.getString(R.string.not_logged_in)
                    }
                    holder.connectionStatus.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_black
                        )
                    )
                    holder.connectionStatus.visibility = View.VISIBLE
                    holder.claimButton.visibility = View.GONE
                }
                ItemState.READY -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: Header READY: ${detailsModel.title}")
                    if (InternalEstimoteCloud.getInstance().isLoggedIn) {
                        holder.connectionStatus.text = context.getString(R.string.status_connected) + "\n" + userId
                    } else {
                        holder.connectionStatus.text = context.getString(R.string.not_logged_in)
                    }
                    holder.connectionStatus.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_black
                        )
                    )
                    holder.connectionStatus.visibility = View.VISIBLE
                    holder.claimButton.visibility = View.GONE
                }
                // NOT_OWNER is the only header state that shows the claim button. Every other
                // handled state hides it.
                ItemState.NOT_OWNER -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: Header NOT_OWNER: ${detailsModel.title}")
                    holder.connectionStatus.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_black
                        )
                    )
                    holder.connectionStatus.text = context.getString(R.string.beacon_not_owned) + "\n" + userId
                    holder.claimButton.visibility = View.VISIBLE
                }
                ItemState.NOT_LOGGED_IN -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: Header NOT_LOGGED_IN: ${detailsModel.title}")
                    holder.connectionStatus.text = context.getString(R.string.not_logged_in)
                    holder.connectionStatus.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_black
                        )
                    )
                    holder.connectionStatus.visibility = View.VISIBLE
                    holder.claimButton.visibility = View.GONE
                }
                // READING, WRITING and FAILURE leave the header as it is.
                else -> {}
            }

        } else if (holder is TextItemViewHolder) {
            // The title is set for every state, and the when below only changes the value, the
            // spinner and the more icon.
            holder.title.text = detailsModel.title

            when (detailsState) {
                ItemState.DISCONNECTED -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: DISCONNECTED: ${detailsModel.title}")
                    // While disconnected, no value or spinner is shown. Editable rows still show
                    // the more icon.
                    holder.value.visibility = View.GONE
                    holder.progress.visibility = View.GONE
                    holder.moreIconWrapper.visibility = if (detailsModel.isEditable) View.VISIBLE else View.GONE
                }
                ItemState.LOADING -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: LOADING: ${detailsModel.title}")
                    holder.value.visibility = View.GONE
                    // LOADING, READING and WRITING all hide the value and the more icon and show
                    // only the spinner.
                    holder.progress.visibility = View.VISIBLE
                    holder.moreIconWrapper.visibility = View.GONE
                }
                ItemState.READING -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: READING: ${detailsModel.title}")
                    holder.value.visibility = View.GONE
                    holder.progress.visibility = View.VISIBLE
                    holder.moreIconWrapper.visibility = View.GONE
                }
                ItemState.READY -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: READY: ${detailsModel.title}")
                    holder.progress.visibility = View.GONE
                    // BLANK_TEXT rows never show a value. Every other row casts value to String,
                    // so a non-String value throws ClassCastException here.
                    if (detailsModel.detailItemType == BLANK_TEXT_ITEM_VIEW) {
                        holder.value.visibility = View.GONE
                    } else {
                        holder.value.text = detailsModel.value as String
                        holder.value.visibility = View.VISIBLE
                    }
                    holder.moreIconWrapper.visibility = if (detailsModel.isEditable) View.VISIBLE else View.GONE
                }
                ItemState.WRITING -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: WRITING: ${detailsModel.title}")
                    holder.value.visibility = View.GONE
                    holder.progress.visibility = View.VISIBLE
                    holder.moreIconWrapper.visibility = View.GONE
                }
                ItemState.FAILURE -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: FAILURE: ${detailsModel.title}")
                    holder.progress.visibility = View.GONE
                    // The fixed failure text replaces whatever value the model holds. Editable
                    // rows keep the more icon.
                    holder.value.text = "Not supported"
                        holder.value.visibility = View.VISIBLE
                    holder.moreIconWrapper.visibility = if (detailsModel.isEditable) View.VISIBLE else View.GONE
                }
                ItemState.NOT_OWNER -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: NOT OWNER: ${detailsModel.title}")
                    // All values are hidden first, and only two rows are then made visible again.
                    // For example, the OWNER row shows the not_owner string, and the IDENTIFIER
                    // row shows the device id rather than the model's value.
                    holder.value.visibility = View.GONE
                    holder.progress.visibility = View.GONE
                    holder.moreIconWrapper.visibility = if (detailsModel.isEditable) View.VISIBLE else View.GONE
                    if (detailsModel.itemHashCode == DetailsIndex.OWNER.hashCode()) {
                        holder.value.visibility = View.VISIBLE
                        holder.value.text = context.getString(R.string.not_owner)
                    } else if (detailsModel.itemHashCode == DetailsIndex.IDENTIFIER.hashCode()) {
                        holder.value.visibility = View.VISIBLE
                        holder.value.text = configurableDevice.deviceId.toHexString()
                    }
                }
                ItemState.NOT_LOGGED_IN -> {
                    EstimoteAppLogger.v("LteDetailsAdapter: NOT LOGGED IN: ${detailsModel.title}")
                    holder.value.visibility = View.GONE
                    holder.progress.visibility = View.GONE
                    holder.moreIconWrapper.visibility = if (detailsModel.isEditable) View.VISIBLE else View.GONE
                    // Only the ACCESS_MODE and IDENTIFIER rows show a value while logged out.
                    // Every other row keeps its value hidden.
                    if (detailsModel.itemHashCode == DetailsIndex.ACCESS_MODE.hashCode()) {
                        holder.value.visibility = View.VISIBLE
                        // An empty pattern matches only the whole empty string, so an empty access
                        // mode shows deployed_protected and any other text is shown as it is.
                        if ((detailsModel.value as String).matches("".toRegex())) {
                            holder.value.text = context.getString(R.string.deployed_protected)
                        } else {
                            holder.value.text = detailsModel.value as String
                        }
                    } else if (detailsModel.itemHashCode == DetailsIndex.IDENTIFIER.hashCode()) {
                        holder.value.visibility = View.VISIBLE
                        holder.value.text = configurableDevice.deviceId.toHexString()
                    }
                }
            }
        } else if (holder is SeparatorViewHolder) {

        }
    }

    /**
     * Stores the caller's list reference as it is, without copying it, and calls
     * notifyDataSetChanged, which rebinds every row, header included. A later change to that same
     * list shows only after another notify.
     */
    fun updateDeviceDetailsModelList(lteSettings: List<DeviceDetailsModel>) {
        this.deviceDetailsModelList = lteSettings
        notifyDataSetChanged()
    }

    /**
     * Builds the text that goes under the header status. A logged-in user gives their email, and
     * admins get a space and the superuser string after it, e.g. the email followed by " " and the
     * superuser text. Without a user it returns "Anonymous".
     */
    private fun getCurrentUserId(user: User?): String {
        if (user != null) {
            val userInfo = StringBuilder(user.email)
            if (user.isAdmin) {
                userInfo.append(" ")
                userInfo.append(context.getString(R.string.superuser))
            }
            return userInfo.toString()
        } else {
            return "Anonymous"
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only changes their text
     * and visibility. The same holder serves TEXT, BLANK_TEXT and IDENTIFIER rows.
     */
    class TextItemViewHolder(itemView: View) : ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title) as TextView
        val value: TextView = itemView.findViewById(R.id.value) as TextView
        val progress: ProgressBar = itemView.findViewById(R.id.spinner) as ProgressBar
        val moreIconWrapper: FrameLayout = itemView.findViewById(R.id.more_icon_wrapper) as FrameLayout
    }

    /**
     * Holds the header views that are changed when binding: the claim button, the color image and
     * the status text.
     */
    class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        var claimButton: Button = itemView.findViewById(R.id.claim_button)
        var deviceColorView: ImageView = itemView.findViewById(R.id.device_color_view)
        var connectionStatus: TextView = itemView.findViewById(R.id.status)
    }

    /**
     * Wraps the separator layout. It has nothing to bind, so onBindViewHolder leaves it untouched.
     */
    class SeparatorViewHolder(itemView: View) : ViewHolder(itemView)
}
