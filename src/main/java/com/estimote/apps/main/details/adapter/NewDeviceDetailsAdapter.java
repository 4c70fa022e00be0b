/*
 * Shows the settings of one beacon or nearable as a scrolling list. The owner supplies a list of
 * DeviceDetailsModel rows, then pushes single-row updates as each setting is read, written or
 * fails. For each row, getItemViewType takes the model's detail item type, onCreateViewHolder
 * picks a layout and holder from it, and onBindViewHolder draws the row from the model's
 * ItemState. The header row shows the device colour, the connection state and the cloud user.
 * Owner and access-mode rows also query the cloud device list while they are being bound. Switch
 * taps go back out through the SwitchItemChangeListener by row position.
 */
package com.estimote.apps.main.details.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.ProgressDots;
import com.estimote.apps.main.R;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.details.DetailsIndex;
import com.estimote.apps.main.details.ItemState;
import com.estimote.apps.main.details.SwitchItemChangeListener;
import com.estimote.apps.main.details.model.DeviceDetailsModel;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.User;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Displays device details: a header depending on device type (nearable or beacon), followed by setting rows.
 */
public class NewDeviceDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes that DeviceDetailsModel.getDetailItemType must return; getItemViewType
     * passes them straight to RecyclerView, and onCreateViewHolder and onBindViewHolder branch on
     * them.
     */
    public static final int HEADER_VIEW = 0;
    public static final int SEPARATOR_ITEM_VIEW = 1;
    public static final int TEXT_ITEM_VIEW = 2;
    public static final int SWITCH_ITEM_VIEW = 3;
    public static final int RELOADABLE_TEXT_ITEM_VIEW = 4;
    public static final int NOTIFIABLE_TEXT_ITEM_VIEW = 5;
    /**
     * Uses the same text layout as other rows, but in READY state the value view is hidden and
     * only the title shows.
     */
    public static final int BLANK_TEXT_ITEM_VIEW = 6; // shown without a value
    public static final int IDENTIFIER_ITEM_VIEW = 7;

    /**
     * Resource id that UiUtils.getNearableTypeResource returns when there is no sticker image;
     * Android never gives id 0 to a real resource, so the header only loads the overlay when the
     * id differs from it.
     */
    private static final int NO_STICKER_FOREGROUND = 0;


    /**
     * Used for inflating layouts, resolving strings and colours, loading images with Picasso and
     * reading DeviceCache.
     */
    private Context context;

    /**
     * Backing list for every position-based call; it is null until updateDeviceDetailsModelList
     * runs, so getItemCount, getItemViewType and the update methods need that call first.
     */
    private List<DeviceDetailsModel> deviceDetailsModelList;

    private final SwitchItemChangeListener switchItemChangeListener;
    /**
     * Taken from the device at construction and fixed for the adapter's life; the header uses its
     * hex form as the DeviceCache key, and ownership checks compare its hash code with cloud
     * identifiers.
     */
    private final DeviceId deviceId;
    /**
     * Decides the header artwork: NEARABLE gets the nearable colour plus a sticker overlay, and
     * every other type gets the beacon colour only.
     */
    private final DeviceType deviceType;

    /**
     * Copies only the id and type out of the device, so later changes to the ConfigurableDevice
     * object do not reach the header.
     */
    public NewDeviceDetailsAdapter(Context context, ConfigurableDevice device,
                                   SwitchItemChangeListener switchItemChangeListener) {
        this.context = context;
        deviceId = device.deviceId;
        deviceType = device.type;
        this.switchItemChangeListener = switchItemChangeListener;
    }

    /**
     * Takes the caller's list as is and stores no copy, so later changes to that list show up on
     * the next bind. A full notifyDataSetChanged rebinds every visible row.
     */
    public void updateDeviceDetailsModelList(List<DeviceDetailsModel> models) {
        deviceDetailsModelList = models;
        notifyDataSetChanged();
    }

    /**
     * Finds the row with indexOf, which relies on DeviceDetailsModel equality, and replaces it in
     * the same slot. For example, a match at index 3 is removed, the new model goes back in at 3,
     * and only row 3 is rebound. If no element matches, the list stays as it was and nothing is
     * redrawn.
     */
    public void updateDeviceDetailsModel(DeviceDetailsModel itemModel) {
        EstimoteAppLogger.v("NewDeviceDetailsAdapter: updated setting: " + itemModel.getTitle() + ", state: "
                + itemModel.getItemState());
        // Replacing the element, not just notifying, matters when the passed model equals the
        // stored one but is a different object: the row must then bind the new object's state and
        // value.
        final int updatingView = deviceDetailsModelList.indexOf(itemModel);

        if (updatingView >= 0) {
            deviceDetailsModelList.remove(updatingView);
            deviceDetailsModelList.add(updatingView, itemModel);
            notifyItemChanged(updatingView);
        }
    }

    /**
     * Replaces and redraws the matching row the same way updateDeviceDetailsModel does, but logs
     * at error level. The displayed error text comes from the model's own state in
     * onBindViewHolder, for example FAILURE shows "Not supported".
     */
    public void showSettingError(DeviceDetailsModel itemModel, String forcedErrorDescription) {
        EstimoteAppLogger.e("NewDeviceDetailsAdapter: show setting error: " + itemModel.getTitle() + "" +
                ", state: " + itemModel.getItemState());
        final int updatingView = deviceDetailsModelList.indexOf(itemModel);

        if (updatingView >= 0) {
            deviceDetailsModelList.remove(updatingView);
            deviceDetailsModelList.add(updatingView, itemModel);
            notifyItemChanged(updatingView);
        }
    }

    /**
     * Guards the list lookup so callers get IllegalArgumentException, not an index error. For
     * example, with 5 rows, positions 0 to 4 succeed and 5 or -1 throw.
     */
    public DeviceDetailsModel getDetailModel(int position) throws IllegalArgumentException {
        if (position < 0 || position >= deviceDetailsModelList.size()) {
            throw new IllegalArgumentException("Item position is out of bounds.");
        }
        return deviceDetailsModelList.get(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // The model's detail item type is the view-type code, so it must be one of the constants
        // above for onCreateViewHolder to build a holder.
        return deviceDetailsModelList.get(position).getDetailItemType();
    }

    /**
     * The TEXT, IDENTIFIER, RELOADABLE_TEXT, NOTIFIABLE_TEXT and BLANK_TEXT types all use the
     * string layout and a TextItemViewHolder. Their look differs only in onBindViewHolder, by
     * state and by the model's item hash code. Inflating with attachToRoot false lets RecyclerView
     * add the view to the parent itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;

        switch (viewType) {
            case HEADER_VIEW:
                v = LayoutInflater.from(context).inflate(R.layout.item_device_detail_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            case SEPARATOR_ITEM_VIEW:
                v = LayoutInflater.from(context).inflate(R.layout.beacon_details_separator, parent, false);
                holder = new SeparatorViewHolder(v);
                break;
            case TEXT_ITEM_VIEW:
                v = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false);
                holder = new TextItemViewHolder(v);
                break;
            case IDENTIFIER_ITEM_VIEW:
                v = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false);
                holder = new TextItemViewHolder(v);
                break;
            case SWITCH_ITEM_VIEW:
                v = LayoutInflater.from(context).inflate(R.layout.item_device_detail_boolean, parent, false);
                holder = new SwitchItemViewHolder(v);
                break;
            case RELOADABLE_TEXT_ITEM_VIEW:
                v = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false);
                holder = new TextItemViewHolder(v);
                break;
            case NOTIFIABLE_TEXT_ITEM_VIEW:
                v = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false);
                holder = new TextItemViewHolder(v);
                break;
            case BLANK_TEXT_ITEM_VIEW:
                v = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false);
                holder = new TextItemViewHolder(v);
                break;
        }
        return holder;
    }

    /**
     * Reads the model and its ItemState once, then branches on the holder class, not the view
     * type. Each case sets every visibility it relies on, because recycled holders keep whatever
     * an earlier bind left.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final DeviceDetailsModel adapterItem = deviceDetailsModelList.get(position);
        final ItemState adapterItemState = adapterItem.getItemState();

        if (viewHolder instanceof HeaderViewHolder) {
            EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header state: " + adapterItem.getItemState().name());
            final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            // For nearables the colour and sticker overlay come from DeviceCache, keyed by the
            // device id in hex. An id that maps to NO_STICKER_FOREGROUND skips the overlay load
            // and leaves deviceTypeView with its current image.
            if (deviceType == DeviceType.NEARABLE) {
                Picasso.with(context).load(UiUtils.INSTANCE.getNearableColorResource(DeviceCache.getCache(context)
                        .getDeviceColor(deviceId.toHexString()))).into(holder.deviceColorView);
                int nearableTypeResource = UiUtils.INSTANCE.getNearableTypeResource(DeviceCache.getCache(context)
                        .getNearableType(deviceId.toHexString()));
                if (nearableTypeResource != NO_STICKER_FOREGROUND) {
                    Picasso.with(context).load(nearableTypeResource).into(holder.deviceTypeView);
                }
            } else {
                Picasso.with(context).load(UiUtils.INSTANCE.getBeaconColorResource(DeviceCache.getCache(context)
                        .getDeviceColor(deviceId.toHexString()))).into(holder.deviceColorView);
            }
            // Built once per header bind and reused by the LOADING, READY and NOT_OWNER cases,
            // which print it on a second line under the status text.
            final String currentUserId = getCurrentUserId(InternalEstimoteCloud.getInstance().currentlyLoggedInUser());
            // Each header state sets the status text and colour, whether the claim button shows,
            // and whether the progress dots animate or show success or failure. Only NOT_OWNER
            // shows the claim button.
            switch (adapterItemState) {
                case DISCONNECTED:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header DISCONNECTED: " + adapterItem.getTitle());
                    holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_red));
                    holder.connectionStatus.setText(context.getString(R.string.status_tap_to_connect));
                    holder.connectionStatus.setVisibility(View.VISIBLE);
                    holder.claimButton.setVisibility(View.GONE);
                    holder.connectionProgress.showFailure();
                    break;
                case LOADING:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header LOADING: " + adapterItem.getTitle());
                    // If no one is logged in, LOADING and READY show the not-logged-in text
                    // instead of the user line.
                    if (InternalEstimoteCloud.getInstance().isLoggedIn()) {
                        holder.connectionStatus.setText(context.getString(R.string.beacon_connecting) + "\n" + currentUserId);
                    } else {
                        holder.connectionStatus.setText(context.getString(R.string.not_logged_in));
                    }
                    holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                    holder.connectionStatus.setVisibility(View.VISIBLE);
                    holder.claimButton.setVisibility(View.GONE);
                    holder.connectionProgress.startAnimation();
                    break;
                case READY:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header READY: " + adapterItem.getTitle());
                    if (InternalEstimoteCloud.getInstance().isLoggedIn()) {
                        holder.connectionStatus.setText(context.getString(R.string.status_connected) + "\n" + currentUserId);
                    } else {
                        holder.connectionStatus.setText(context.getString(R.string.not_logged_in));
                    }
                    holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                    holder.connectionStatus.setVisibility(View.VISIBLE);
                    holder.claimButton.setVisibility(View.GONE);
                    holder.connectionProgress.showSuccess();
                    break;
                case NOT_OWNER:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header NOT_OWNER: " + adapterItem.getTitle());
                    holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                    holder.connectionStatus.setText(context.getString(R.string.beacon_not_owned) + "\n" + currentUserId);
                    holder.claimButton.setVisibility(View.VISIBLE);
                    holder.connectionProgress.showFailure();
                    break;
                case NOT_LOGGED_IN:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: Header NOT_LOGGED_IN: " + adapterItem.getTitle());
                    holder.connectionStatus.setText(context.getString(R.string.not_logged_in));
                    holder.connectionStatus.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                    holder.connectionStatus.setVisibility(View.VISIBLE);
                    holder.claimButton.setVisibility(View.GONE);
                    holder.connectionProgress.showFailure();
                    break;
                default:
                    break;
            }

        } else if (viewHolder instanceof SeparatorViewHolder) {
            SeparatorViewHolder holder = (SeparatorViewHolder) viewHolder;
        } else if (viewHolder instanceof TextItemViewHolder) {
            // Text rows set the title on every bind; value, spinner and edit icon visibility then
            // depend on the state.
            final TextItemViewHolder holder = (TextItemViewHolder) viewHolder;

            holder.title.setText(adapterItem.getTitle());
            switch (adapterItemState) {
                case DISCONNECTED:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: DISCONNECTED: " + adapterItem.getTitle());
                    holder.value.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    // The more icon, a hint that the row can be edited, shows only for editable
                    // models in the DISCONNECTED, READY, NOT_OWNER, NOT_LOGGED_IN and FAILURE
                    // states; the busy states LOADING, READING and WRITING always hide it.
                    holder.moreIconWrapper.setVisibility(adapterItem.isEditable() ? View.VISIBLE : View.GONE);
                    break;
                case LOADING:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: LOADING: " + adapterItem.getTitle());
                    holder.value.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.moreIconWrapper.setVisibility(View.GONE);
                    break;
                case READY:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: READY: " + adapterItem.getTitle());
                    holder.progress.setVisibility(View.GONE);
                    if (adapterItem.getDetailItemType() == BLANK_TEXT_ITEM_VIEW) {
                        holder.value.setVisibility(View.GONE);
                    } else {
                        // The value is cast to String, so text-type models must hold a String or
                        // null in READY state.
                        holder.value.setText((String) adapterItem.getValue());
                        holder.value.setVisibility(View.VISIBLE);
                        // Rows are told apart by comparing the model's item hash code with a
                        // DetailsIndex constant's hashCode, so the model must store exactly that
                        // value.
                        if (adapterItem.getItemHashCode() == DetailsIndex.OWNER.hashCode()) {
                            if (InternalEstimoteCloud.getInstance().isLoggedIn()) {
                                // Fetches the user's cloud device list during the bind. The device
                                // counts as owned when any returned identifier has the same hash
                                // code as deviceId.
                                InternalEstimoteCloud.getInstance().getDevices(new CloudCallback<List<Device>>() {
                                    @Override
                                    public void success(List<Device> devices) {
                                        boolean isOwner = false;
                                        for (Device device : devices) {
                                            if (deviceId.hashCode() == device.identifier.hashCode()) {
                                                isOwner = true;
                                            }
                                        }
                                        // The callback arrives after the bind, when the holder may
                                        // have been recycled for another row. The suffix is added
                                        // only if the holder is still at the bound position and
                                        // the list still holds the same model object, compared by
                                        // reference.
                                        if (!isOwner && holder.getAdapterPosition() == position
                                                && deviceDetailsModelList.get(position) == adapterItem) {
                                            holder.value.setText((String) adapterItem.getValue() + context.getString(R.string
                                                    .not_owner_bracket));
                                        }
                                    }

                                    @Override
                                    public void failure(EstimoteCloudException e) {
                                    }
                                });
                            } else {
                                // A logged-out user sees no owner value in READY state.
                                holder.value.setVisibility(View.GONE);
                            }
                        } else if (adapterItem.getItemHashCode() == DetailsIndex.ACCESS_MODE.hashCode()) {
                            if (InternalEstimoteCloud.getInstance().isLoggedIn()) {
                                // Ownership result updates only the model, not the view: not
                                // owning, or any cloud failure, turns the model to NOT_OWNER, and
                                // the row draws that state the next time it is bound.
                                InternalEstimoteCloud.getInstance().getDevices(new CloudCallback<List<Device>>() {
                                    @Override
                                    public void success(List<Device> devices) {
                                        boolean isOwner = false;
                                        for (Device device : devices) {
                                            if (deviceId.hashCode() == device.identifier.hashCode()) {
                                                isOwner = true;
                                            }
                                        }
                                        if (!isOwner) {
                                            adapterItem.setItemState(ItemState.NOT_OWNER);
                                        }
                                    }

                                    @Override
                                    public void failure(EstimoteCloudException e) {
                                        adapterItem.setItemState(ItemState.NOT_OWNER);
                                    }
                                });
                            } else {
                                // Set directly on the model during the bind; it takes effect on
                                // the next bind of this row.
                                adapterItem.setItemState(ItemState.NOT_LOGGED_IN);
                            }
                        }
                    }

                    holder.moreIconWrapper.setVisibility(adapterItem.isEditable() ? View.VISIBLE : View.GONE);
                    break;
                case NOT_OWNER:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: NOT OWNER: " + adapterItem.getTitle());
                    holder.value.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    holder.moreIconWrapper.setVisibility(adapterItem.isEditable() ? View.VISIBLE : View.GONE);

                    // In NOT_OWNER state the value is hidden except for access mode, owner and
                    // identifier rows, which show fixed or known text.
                    if (adapterItem.getItemHashCode() == DetailsIndex.ACCESS_MODE.hashCode()) {
                        holder.value.setVisibility(View.VISIBLE);
                        // matches with an empty pattern is true only for an empty string, so null
                        // or "" falls back to the deployed-protected text; any other string is
                        // shown as it is.
                        if (adapterItem.getValue() == null || ((String) adapterItem.getValue()).matches(
                                "")) {
                            holder.value.setText(context.getString(R.string.deployed_protected));
                        } else {
                            holder.value.setText((String) adapterItem.getValue());
                        }
                    } else if (adapterItem.getItemHashCode() == DetailsIndex.OWNER.hashCode()) {
                        holder.value.setVisibility(View.VISIBLE);
                        holder.value.setText(context.getString(R.string.not_owner));
                    } else if (adapterItem.getItemHashCode() == DetailsIndex.IDENTIFIER.hashCode()) {
                        holder.value.setVisibility(View.VISIBLE);
                        // The identifier comes from the adapter's own deviceId, not from the model
                        // value, so it shows even when no value was read.
                        holder.value.setText(deviceId.toHexString());
                    }
                    break;
                case NOT_LOGGED_IN:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: NOT LOGGED IN: " + adapterItem.getTitle());
                    holder.value.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    holder.moreIconWrapper.setVisibility(adapterItem.isEditable() ? View.VISIBLE : View
                            .GONE);

                    // Like NOT_OWNER but without an owner case: access mode and identifier stay
                    // visible, and every other value is hidden.
                    if (adapterItem.getItemHashCode() == DetailsIndex.ACCESS_MODE.hashCode()) {
                        holder.value.setVisibility(View.VISIBLE);
                        if (adapterItem.getValue() == null || ((String) adapterItem.getValue()).matches(
                                "")) {
                            holder.value.setText(context.getString(R.string.deployed_protected));
                        } else {
                            holder.value.setText((String) adapterItem.getValue());
                        }
                    } else if (adapterItem.getItemHashCode() == DetailsIndex.IDENTIFIER.hashCode()) {
                        holder.value.setVisibility(View.VISIBLE);
                        holder.value.setText(deviceId.toHexString());
                    }
                    break;
                case READING:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: READING: " + adapterItem.getTitle());
                    holder.value.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.moreIconWrapper.setVisibility(View.GONE);
                    break;
                case WRITING:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: WRITING: " + adapterItem.getTitle());
                    holder.value.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.moreIconWrapper.setVisibility(View.GONE);
                    break;
                case FAILURE:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: FAILURE: " + adapterItem.getTitle());
                    holder.progress.setVisibility(View.GONE);
                    // The failure text is fixed, and the model value is not shown.
                    holder.value.setText("Not supported");
                    holder.value.setVisibility(View.VISIBLE);
                    holder.moreIconWrapper.setVisibility(adapterItem.isEditable() ? View.VISIBLE : View.GONE);
                    break;
            }
        } else if (viewHolder instanceof SwitchItemViewHolder) {
            // Switch rows only change visibility of the switch and spinner; the click listener is
            // attached once when the holder is created.
            final SwitchItemViewHolder holder = (SwitchItemViewHolder) viewHolder;
            holder.title.setText(adapterItem.getTitle());

            switch (adapterItemState) {
                case DISCONNECTED:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: DISCONNECTED: " + adapterItem.getTitle());
                    holder.switchCompat.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    break;
                case LOADING:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: LOADING: " + adapterItem.getTitle());
                    holder.switchCompat.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    break;
                case READY:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: READY: " + adapterItem.getTitle());
                    holder.progress.setVisibility(View.GONE);
                    // Unboxes the value, so a switch model in READY state must hold a non-null
                    // Boolean, or a NullPointerException is thrown.
                    holder.switchCompat.setChecked((Boolean) adapterItem.getValue());
                    holder.switchCompat.setVisibility(View.VISIBLE);
                    break;
                case NOT_OWNER:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: NOT_OWNER: " + adapterItem.getTitle());
                    holder.switchCompat.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    break;
                case NOT_LOGGED_IN:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: NOT_LOGGED_IN: " + adapterItem.getTitle());
                    holder.switchCompat.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    break;
                case READING:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: READING: " + adapterItem.getTitle());
                    holder.switchCompat.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    break;
                case WRITING:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: WRITING: " + adapterItem.getTitle());
                    holder.switchCompat.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    break;
                case FAILURE:
                    EstimoteAppLogger.v("NewDeviceDetailsAdapter: FAILURE: " + adapterItem.getTitle());
                    // Only the spinner is hidden here; the switch visibility stays as an earlier
                    // bind left it on this holder.
                    holder.progress.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the list size, so the header and separators are ordinary models in the list
        // and not rows added by the adapter.
        return deviceDetailsModelList.size();
    }

    /**
     * Builds the user line for the header: the email, plus a space and the superuser string for
     * admins. For example, an admin gets the email followed by " " and that string; a null user
     * gives "Anonymous".
     */
    private String getCurrentUserId(User user) {
        if (user != null) {
            StringBuilder sb = new StringBuilder(user.email);
            if (user.isAdmin) {
                sb.append(" ").append(context.getString(R.string.superuser));
            }
            return sb.toString();
        } else {
            return "Anonymous";
        }
    }

    /**
     * Looks up its views once so that every bind can reuse them without searching again.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        Button claimButton;
        ImageView deviceColorView;
        ImageView deviceTypeView;
        ProgressDots connectionProgress;
        TextView connectionStatus;

        public HeaderViewHolder(View view) {
            super(view);
            claimButton = view.findViewById(R.id.detail_header_claim_button);
            deviceColorView = view.findViewById(R.id.device_color_view);
            deviceTypeView = view.findViewById(R.id.device_type_view);
            connectionProgress = view.findViewById(R.id.progress_device_beacon);
            connectionStatus = view.findViewById(R.id.connection_status);
        }
    }

    /**
     * Holds no views; the separator layout is fixed and the bind step changes nothing on it.
     */
    class SeparatorViewHolder extends RecyclerView.ViewHolder {

        public SeparatorViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Shared by the five text-like view types; title, value, spinner and edit-icon wrapper are the
     * only views the bind step touches.
     */
    class TextItemViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progress;
        private TextView title;
        private TextView value;
        private FrameLayout moreIconWrapper;

        public TextItemViewHolder(View view) {
            super(view);
            progress = view.findViewById(R.id.spinner);
            title = view.findViewById(R.id.title);
            value = view.findViewById(R.id.value);
            moreIconWrapper = view.findViewById(R.id.more_icon_wrapper);
        }
    }

    /**
     * The click listener reads the switch after the toggle and passes the current layout position,
     * so it stays right after the holder is recycled or moved. The model's value is not changed
     * here; the listener gets to act on the change.
     */
    class SwitchItemViewHolder extends RecyclerView.ViewHolder {

        private SwitchCompat switchCompat;
        private TextView title;
        private ProgressBar progress;

        public SwitchItemViewHolder(View view) {
            super(view);
            switchCompat = view.findViewById(R.id.enable_switch);
            title = view.findViewById(R.id.title);
            progress = view.findViewById(R.id.spinner);
            switchCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchItemChangeListener.onItemSwitched(switchCompat.isChecked(), getLayoutPosition());
                }
            });
        }
    }
}
