/*
 * Fills a RecyclerView with the rows describing one configurable device, and each row comes from a
 * DeviceDetailsModel. The model's detailItemType picks the layout, and its itemState picks what
 * the row shows. getItemViewType passes the model's type to onCreateViewHolder, which inflates a
 * layout and wraps it in one of six holder classes. onBindViewHolder then dispatches on the
 * holder's class rather than on the view type, so the gray and blank rows share the plain text-row
 * binding. The backing list is replaced whole through updateDeviceDetailsModelList, and
 * getDetailModel reads back the model at a position.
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
import com.estimote.apps.main.details.model.DeviceDetailsModel
import com.estimote.apps.main.utils.UiUtils
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.User
import com.estimote.coresdk.recognition.packets.ConfigurableDevice

/**
 * context is used for inflation, strings and colours, and configurableDevice supplies the device
 * id shown in the header colour and identifier rows. Every property is a var, but only the model
 * list is swapped by code in this class.
 */
class CarriersAdapter(var context: Context,
                      var configurableDevice: ConfigurableDevice,
                      var deviceDetailsModelList: List<DeviceDetailsModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes that the models' detailItemType values must match. They are not contiguous
     * (0, 1, 2, 6, 8, 10), and a type outside this set makes onCreateViewHolder return null.
     */
    companion object {
        val HEADER_VIEW: Int = 0
        val SEPARATOR_ITEM_VIEW: Int = 1
        val TEXT_SEPARATOR_ITEM_VIEW: Int = 8
        val TEXT_ITEM_VIEW: Int = 2
        val TEXT_GRAY_ITEM_VIEW: Int = 10
        val BLANK_TEXT_ITEM_VIEW: Int = 6
    }

    /**
     * Indexes the list directly without a bounds check, relying on RecyclerView only asking for
     * positions below getItemCount.
     */
    override fun getItemViewType(position: Int): Int = deviceDetailsModelList[position].detailItemType

    override fun getItemCount(): Int = deviceDetailsModelList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        // Stays null when viewType matches none of the six constants, and is returned that way.
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            HEADER_VIEW -> {
                val header = LayoutInflater.from(context).inflate(R.layout.item_lte_detail_header, parent, false)
                viewHolder = HeaderViewHolder(header)
            }
            SEPARATOR_ITEM_VIEW -> {
                val separatorView = LayoutInflater.from(context).inflate(R.layout.beacon_details_separator, parent, false)
                viewHolder = SeparatorViewHolder(separatorView)
            }
            TEXT_SEPARATOR_ITEM_VIEW -> {
                val textSeparatorView = LayoutInflater.from(context).inflate(R.layout.beacon_details_text_separator, parent, false)
                viewHolder = TextSeparatorViewHolder(textSeparatorView)
            }
            TEXT_ITEM_VIEW -> {
                val textItemView = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false)
                viewHolder = TextItemViewHolder(textItemView)
            }
            TEXT_GRAY_ITEM_VIEW -> {
                // Uses the same layout as TEXT_ITEM_VIEW, and only the holder differs, because its
                // constructor grays the title.
                val textGrayItemView = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false)
                viewHolder = TextGrayItemViewHolder(context, textGrayItemView)
            }
            // Blank items get a TextItemViewHolder subclass, so onBindViewHolder binds them
            // through the TextItemViewHolder branch.
            BLANK_TEXT_ITEM_VIEW -> {
                val blankTextItemView = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false)
                viewHolder = BlankTextViewHolder(blankTextItemView)
            }
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The model is looked up by position on every bind, so after updateDeviceDetailsModelList
        // a rebind shows the new list's data.
        val itemViewModel = deviceDetailsModelList[position]
        // When the state is null, a header row only gets its colour set and a text row only gets
        // its title.
        val viewModelState: ItemState? = itemViewModel.itemState
        when (holder) {
            is HeaderViewHolder -> {
                EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header state: ${itemViewModel.itemState}")
                // Runs on every header bind, whatever the state, and looks up the colour in the
                // device cache keyed by the device id in hex.
                holder.deviceColorView.setImageResource(
                        UiUtils.getLteBeaconColorResource(
                                DeviceCache
                                .getCache(context)
                                .getDeviceColor(configurableDevice.deviceId.toHexString())))

                // Computed once before the state switch and used by the READY, LOADING and
                // NOT_OWNER branches. It is "Anonymous" when no user is logged in.
                val currentUser = getCurrentUserId(InternalEstimoteCloud.getInstance().currentlyLoggedInUser())
                viewModelState?.let {
                    when (viewModelState) {
                        ItemState.READY -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header READY: ${itemViewModel.title}")
                            // READY rechecks the login, so a logged-out session shows the
                            // not_logged_in text instead of the status and user line. For example,
                            // a logged-in admin sees the connected status, a line break, then
                            // their e-mail and the superuser label.
                            if (InternalEstimoteCloud.getInstance().isLoggedIn) {
                                holder.connectionStatus.text = context.getString(R.string.status_connected) + "\n" + currentUser
                            } else {
                                holder.connectionStatus.text = context.getString(R.string.not_logged_in)
                            }
                            holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black))
                            holder.connectionStatus.visibility = View.VISIBLE
                            holder.claimButton.visibility = View.GONE
                        }
                        ItemState.LOADING -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header LOADING: ${itemViewModel.title}")
                            // LOADING follows the same login rule as READY but shows the
                            // connecting text.
                            if (InternalEstimoteCloud.getInstance().isLoggedIn) {
                                holder.connectionStatus.text = context.getString(R.string.beacon_connecting) + "\n" + currentUser
                            } else {
                                holder.connectionStatus.text = context.getString(R.string.not_logged_in)
                            }
                            holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black))
                            holder.connectionStatus.visibility = View.VISIBLE
                            holder.claimButton.visibility = View.GONE
                        }
                        ItemState.DISCONNECTED -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header DISCONNECTED: ${itemViewModel.title}")
                            // The red colour is used only in DISCONNECTED, and the text carries no
                            // user line.
                            holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_red))
                            holder.connectionStatus.text = context.getString(R.string.status_tap_to_connect)
                            holder.connectionStatus.visibility = View.VISIBLE
                            holder.claimButton.visibility = View.GONE
                        }
                        ItemState.NOT_OWNER -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header NOT_OWNER: ${itemViewModel.title}")
                            holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black))
                            holder.connectionStatus.text = context.getString(R.string.beacon_not_owned) + "\n" + currentUser
                            // NOT_OWNER is the only state that makes the claim button visible;
                            // READY, LOADING, DISCONNECTED and NOT_LOGGED_IN hide it.
                            holder.claimButton.visibility = View.VISIBLE
                        }
                        ItemState.NOT_LOGGED_IN -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header NOT_LOGGED_IN: ${itemViewModel.title}")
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
                // Separator text rows only show the model's title, and their state is ignored.
                holder.text.text = itemViewModel.title
            }
            is TextItemViewHolder -> {
                // The title is set before the state check, so it is filled for plain, gray and
                // blank rows even when the state is null.
                holder.title.text = itemViewModel.title
                viewModelState?.let {
                    when (viewModelState) {
                        // LOADING, READING and WRITING all replace the value with the spinner and
                        // hide the more icon, so no edit affordance shows while an operation runs.
                        ItemState.LOADING -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: LOADING: ${itemViewModel.title}")
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.VISIBLE
                            holder.moreIconWrapper.visibility = View.GONE
                        }
                        ItemState.READING -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: READING: ${itemViewModel.title}")
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.VISIBLE
                            holder.moreIconWrapper.visibility = View.GONE
                        }
                        ItemState.WRITING -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: WRITING: ${itemViewModel.title}")
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.VISIBLE
                            holder.moreIconWrapper.visibility = View.GONE
                        }
                        ItemState.FAILURE -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: FAILURE: ${itemViewModel.title}")
                            // FAILURE shows the fixed "Not supported" text instead of the model's
                            // value.
                            holder.progress.visibility = View.GONE
                            holder.value.text = "Not supported"
                            holder.value.visibility = View.VISIBLE
                            // Here and in the remaining states, the more icon's visibility follows
                            // isEditable on the model.
                            holder.moreIconWrapper.visibility = if (itemViewModel.isEditable()) View.VISIBLE else View.GONE
                        }
                        ItemState.DISCONNECTED -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: DISCONNECTED: ${itemViewModel.title}")
                            // A disconnected row shows neither a value nor a spinner, only the
                            // title and possibly the more icon.
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.GONE
                            holder.moreIconWrapper.visibility = if (itemViewModel.isEditable()) View.VISIBLE else View.GONE
                        }
                        ItemState.READY -> {
                            EstimoteAppLogger.v("MirrorDetailsAdapter: READY: ${itemViewModel.title}")
                            holder.progress.visibility = View.GONE
                            // Blank items keep their value hidden
                            if (itemViewModel.detailItemType == BLANK_TEXT_ITEM_VIEW) {
                                holder.value.visibility = View.GONE
                            } else {
                                // The cast requires the model's value to be a non-null String for
                                // every non-blank READY row; any other value fails at runtime.
                                holder.value.text = itemViewModel.value as String
                                holder.value.visibility = View.VISIBLE
                            }
                            holder.moreIconWrapper.visibility = if (itemViewModel.isEditable()) View.VISIBLE else View.GONE

                        }
                        ItemState.NOT_OWNER -> {
                            EstimoteAppLogger.v("LteDetailsAdapter: NOT OWNER: ${itemViewModel.title}")
                            // The value is hidden first and then re-shown only for the two rows
                            // matched below, so every other row in this state shows no value.
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.GONE
                            holder.moreIconWrapper.visibility = if (itemViewModel.isEditable()) View.VISIBLE else View.GONE
                            // Rows are recognised by comparing itemHashCode with the hash code of
                            // a DetailsIndex constant. Only the OWNER row (not_owner text) and the
                            // IDENTIFIER row (device id in hex) show a value.
                            if (itemViewModel.itemHashCode == DetailsIndex.OWNER.hashCode()) {
                                holder.value.visibility = View.VISIBLE
                                holder.value.text = context.getString(R.string.not_owner)
                            } else if (itemViewModel.itemHashCode == DetailsIndex.IDENTIFIER.hashCode()) {
                                holder.value.visibility = View.VISIBLE
                                // The identifier comes from configurableDevice rather than the
                                // model's value, so it shows even when no value was read.
                                holder.value.text = configurableDevice.deviceId.toHexString()
                            }
                        }
                        ItemState.NOT_LOGGED_IN -> {
                            EstimoteAppLogger.v("NewDeviceDetailsAdapter: NOT LOGGED IN: ${itemViewModel.title}")
                            // As with NOT_OWNER, the value starts hidden and only the ACCESS_MODE
                            // and IDENTIFIER rows show one.
                            holder.value.visibility = View.GONE
                            holder.progress.visibility = View.GONE
                            holder.moreIconWrapper.visibility = if (itemViewModel.isEditable()) View.VISIBLE else View.GONE
                            if (itemViewModel.itemHashCode == DetailsIndex.ACCESS_MODE.hashCode()) {
                                holder.value.visibility = View.VISIBLE
                                // Missing or empty access mode is shown as protected
                                if (itemViewModel.value as String? != null && !(itemViewModel.value as String?)!!.matches(Regex(""))) {
                                    // For example, a value of "Open" is shown as is, while null or
                                    // "" falls through to the deployed_protected string.
                                    holder.value.text = itemViewModel.value as String?
                                } else {
                                    holder.value.text = context.getString(R.string.deployed_protected)
                                }
                            } else if (itemViewModel.itemHashCode == DetailsIndex.IDENTIFIER.hashCode()) {
                                holder.value.visibility = View.VISIBLE
                                holder.value.text = configurableDevice.deviceId.toHexString()
                            }
                        }
                    }
                }
            }
            is SeparatorViewHolder -> {}
        }
    }

    fun updateDeviceDetailsModelList(lteSettings: List<DeviceDetailsModel>) {
        // Replaces the reference rather than copying the list, so later changes to the passed list
        // show up on the next bind.
        deviceDetailsModelList = lteSettings
        // Redraws every row without item-level change events, so RecyclerView cannot animate
        // individual rows.
        notifyDataSetChanged()
    }

    /**
     * Views are looked up once by id when the holder is created, and the header layout must
     * contain all three ids.
     */
    class HeaderViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        var deviceColorView: ImageView = itemView.findViewById(R.id.device_color_view)
        var claimButton: Button = itemView.findViewById(R.id.claim_button)
        var connectionStatus: TextView = itemView.findViewById(R.id.status)
    }

    /**
     * Has no views of its own, and onBindViewHolder leaves it untouched.
     */
    class SeparatorViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView)

    class TextSeparatorViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        /**
         * Reads the key view of the text separator layout, which is the only view the binding
         * fills.
         */
        val text: TextView = itemView.findViewById(R.id.key)
    }


    /**
     * Declared open so the gray and blank holders reuse these views and the TextItemViewHolder
     * binding branch.
     */
    open class TextItemViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        /**
         * The spinner and the value view take turns: the binding shows at most one of them in any
         * state.
         */
        val progress: ProgressBar = itemView.findViewById(R.id.spinner)
        val title: TextView = itemView.findViewById(R.id.title)
        val value: TextView = itemView.findViewById(R.id.value)
        val moreIconWrapper: FrameLayout = itemView.findViewById(R.id.more_icon_wrapper)

    }

    class TextGrayItemViewHolder(context: Context, itemView: View) :
            CarriersAdapter.TextItemViewHolder(itemView) {
        init {
            // Applied once at creation, and since onBindViewHolder never sets the title colour,
            // the gray stays across rebinds.
            title.setTextColor(ContextCompat.getColor(context, R.color.text_gray))
        }
    }

    /**
     * Adds no members and only routes blank rows here. The binding tells them apart by
     * detailItemType, not by this class.
     */
    class BlankTextViewHolder(itemView: View)
        : CarriersAdapter.TextItemViewHolder(itemView)


    // E-mail of the user, marked when the user is an admin
    private fun getCurrentUserId(user: User?): String {
        /**
         * A null user, meaning nobody is logged in, yields the literal "Anonymous".
         */
        return if (user != null) {
            // Starts from the e-mail, and an admin gets a space and the superuser string appended.
            val username: StringBuilder = StringBuilder(user.email)
            if (user.isAdmin) {
                username.append(" ").append(context.getString(R.string.superuser))
            }

            username.toString()
        } else {
            "Anonymous"
        }
    }

    fun getDetailModel(position: Int): DeviceDetailsModel {
        // Gives callers a clear error instead of an index failure. For example, with 5 models,
        // position 5 or -1 throws IllegalArgumentException.
        if (position < 0 || position >= deviceDetailsModelList.size) throw IllegalArgumentException("Item position is out of bounds.")
        return deviceDetailsModelList[position]
    }
}
