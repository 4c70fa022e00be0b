/*
 * Feeds a RecyclerView with the rows of a mirror device's detail screen. Each DeviceDetailsModel
 * in the supplied list gives its row type, which picks one of four view holders, and its
 * ItemState, which decides what the bound row shows. The list is swapped in whole through
 * updateDeviceDetailsModelList, which also redraws every row, so that list is the only state
 * shared by the count, type lookup and binding methods. The header row also reads the login state
 * from InternalEstimoteCloud and loads a mirror picture chosen by the device colour that
 * DeviceCache holds for this adapter's device id.
 */
package com.estimote.apps.main.details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.ProgressDots;
import com.estimote.apps.main.R;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.details.model.DeviceDetailsModel;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.User;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MirrorDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes. The value each model returns from getDetailItemType must match one of these,
     * because onCreateViewHolder returns null for any other code.
     */
    public static final int HEADER_VIEW = 0;
    public static final int SEPARATOR_ITEM_VIEW = 1;
    public static final int TEXT_ITEM_VIEW = 2;
    public static final int SWITCH_ITEM_VIEW = 3;
    /**
     * Blank text rows share the text layout but never show a value in the READY or NOT_OWNER
     * states.
     */
    public static final int BLANK_TEXT_ITEM_VIEW = 6;
    /**
     * Identifier rows inflate the same layout and holder as plain text rows, so they bind exactly
     * like them.
     */
    public static final int IDENTIFIER_ITEM_VIEW = 7;

    /**
     * Null until updateDeviceDetailsModelList runs. getItemCount, getItemViewType and
     * onBindViewHolder read it without a null check, so the list must be supplied before the
     * RecyclerView lays out.
     */
    private List<DeviceDetailsModel> mirrorDetailsModelList;
    /**
     * Taken once from the device in the constructor; its hex string is the key for the colour
     * lookup in DeviceCache when the header is bound.
     */
    private DeviceId deviceId;

    /**
     * Used to inflate rows, read string resources, reach DeviceCache and drive Picasso.
     */
    Context context;

    public MirrorDetailsAdapter(Context context, ConfigurableDevice configurableDevice) {
        this.context = context;
        deviceId = configurableDevice.deviceId;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row.
     */
    public void updateDeviceDetailsModelList(List<DeviceDetailsModel> mirrorDetailsModelList) {
        this.mirrorDetailsModelList = mirrorDetailsModelList;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list the adapter renders, so edits made through it change what the next
     * bind shows.
     */
    public List<DeviceDetailsModel> getMirrorDetailsModelList() {
        return mirrorDetailsModelList;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the model, so position p always gets the holder that
        // matches mirrorDetailsModelList.get(p).
        return mirrorDetailsModelList.get(position).getDetailItemType();
    }

    /**
     * Bounds-checked access for callers. With five models, positions 0 to 4 return a model, while
     * 5 or -1 throw IllegalArgumentException instead of the list's own index exception.
     */
    public DeviceDetailsModel getDetailModel(int position) throws IllegalArgumentException {
        if (position >= 0 && position < mirrorDetailsModelList.size()) {
            return mirrorDetailsModelList.get(position);
        } else {
            throw new IllegalArgumentException("Item position is out of bounds.");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps each type code to a layout and holder; an unknown code returns null.
        switch (viewType) {
            case HEADER_VIEW: {
                View headerView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.item_mirror_details_header, parent, false);
                return new HeaderViewHolder(headerView);
            }
            case SWITCH_ITEM_VIEW: {
                View headerView = LayoutInflater.from(context).inflate(R.layout.item_device_detail_boolean, parent, false);
                return new SwitchItemViewHolder(headerView);
            }
            // Blank text rows fall through to the text layout and holder; onBindViewHolder tells
            // them apart by the model's type, not by the holder.
            case BLANK_TEXT_ITEM_VIEW:
            case TEXT_ITEM_VIEW: {
                View headerView = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false);
                return new TextItemViewHolder(headerView);
            }
            case IDENTIFIER_ITEM_VIEW: {
                View headerView = LayoutInflater.from(context).inflate(R.layout.item_device_detail_string, parent, false);
                return new TextItemViewHolder(headerView);
            }
            case SEPARATOR_ITEM_VIEW: {
                View separatorView = LayoutInflater.from(context).inflate(R.layout.beacon_details_separator, parent, false);
                return new SeparatorViewHolder(separatorView);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the model's type code, selects the binding branch below, so
        // IDENTIFIER and BLANK_TEXT rows bind through the text branch.
        final DeviceDetailsModel detailsModel = mirrorDetailsModelList.get(position);
        ItemState itemState = detailsModel.getItemState();
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

            // Starts the dots before the state switch. DISCONNECTED, FAILURE, READY and NOT_OWNER
            // then replace this display, while any other state leaves the dots animating and loads
            // no picture.
            viewHolder.connectionProgress.startAnimation();

            switch (itemState) {

                case DISCONNECTED: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: Header DISCONNECTED: " + detailsModel.getTitle());
                    viewHolder.connectionProgress.showFailure();
                    // Each handled header state uses the same colour lookup for the mirror
                    // picture. The device id's hex string keys DeviceCache, UiUtils turns the
                    // stored colour into a drawable resource, and Picasso loads that resource.
                    Picasso.with(context)
                            .load(UiUtils.INSTANCE.getMirrorColorResource(DeviceCache.getCache(context).getDeviceColor(deviceId.toHexString())))
                            .into(viewHolder.mirrorImageView);
                    break;
                }
                case FAILURE: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: Header FAILURE: " + detailsModel.getTitle());
                    viewHolder.connectionProgress.showFailure();
                    Picasso.with(context)
                            .load(UiUtils.INSTANCE.getMirrorColorResource(DeviceCache.getCache(context).getDeviceColor(deviceId.toHexString())))
                            .into(viewHolder.mirrorImageView);
                    break;
                }
                case LOADING: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: Header LOADING: " + detailsModel.getTitle());
                    viewHolder.connectionProgress.startAnimation();
                    Picasso.with(context)
                            .load(UiUtils.INSTANCE.getMirrorColorResource(DeviceCache.getCache(context).getDeviceColor(deviceId.toHexString())))
                            .into(viewHolder.mirrorImageView);
                    break;
                }
                case READY: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: Header READY: " + detailsModel.getTitle());
                    // The user text is built before the login check. When the cloud reports no
                    // login, the not-logged-in string is shown and this value goes unused.
                    String email = getCurrentUserId(InternalEstimoteCloud.getInstance().currentlyLoggedInUser());
                    if (InternalEstimoteCloud.getInstance().isLoggedIn()) {
                        // The label is the logged_as string with the user text appended directly,
                        // so any spacing between them must be inside the resource.
                        viewHolder.loggedAsTextView.setText(context.getString(R.string.logged_as) + email);
                    } else {
                        viewHolder.loggedAsTextView.setText(context.getString(R.string.not_logged_in));
                    }
                    viewHolder.connectionProgress.showSuccess();
                    Picasso.with(context)
                            .load(UiUtils.INSTANCE.getMirrorColorResource(DeviceCache.getCache(context).getDeviceColor(deviceId.toHexString())))
                            .into(viewHolder.mirrorImageView);
                    break;
                }
                case NOT_OWNER: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: Header NOT_OWNER: " + detailsModel.getTitle());
                    String email = getCurrentUserId(InternalEstimoteCloud.getInstance().currentlyLoggedInUser());
                    if (InternalEstimoteCloud.getInstance().isLoggedIn()) {
                        // Same as READY, but with the mirror_not_owned string as the prefix.
                        viewHolder.loggedAsTextView.setText(context.getString(R.string.mirror_not_owned) + email);
                    } else {
                        viewHolder.loggedAsTextView.setText(context.getString(R.string.not_logged_in));
                    }
                    viewHolder.connectionProgress.showSuccess();
                    Picasso.with(context)
                            .load(UiUtils.INSTANCE.getMirrorColorResource(DeviceCache.getCache(context).getDeviceColor(deviceId.toHexString())))
                            .into(viewHolder.mirrorImageView);
                    break;
                }

            }
        } else if (holder instanceof SeparatorViewHolder) {
            // Separators carry no data, so nothing is bound.
            SeparatorViewHolder viewHolder = (SeparatorViewHolder) holder;
        } else if (holder instanceof TextItemViewHolder) {
            TextItemViewHolder viewHolder = (TextItemViewHolder) holder;
            viewHolder.title.setText(detailsModel.getTitle());

            // Holders are reused across rows, so every case sets the visibility of the value, the
            // spinner and the more icon rather than relying on the previous bind.
            switch (itemState) {
                // LOADING, READING and WRITING look the same: spinner only, with the value and the
                // more icon hidden.
                case LOADING: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: LOADING: " + detailsModel.getTitle());
                    viewHolder.value.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    viewHolder.moreIconWrapper.setVisibility(View.GONE);
                    break;
                }

                case FAILURE: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: FAILURE: " + detailsModel.getTitle());
                    viewHolder.progress.setVisibility(View.GONE);
                    // A failed read shows a fixed text, and the more icon still follows
                    // isEditable.
                    viewHolder.value.setText("Not supported");
                    viewHolder.value.setVisibility(View.VISIBLE);
                    viewHolder.moreIconWrapper.setVisibility(detailsModel.isEditable() ? View.VISIBLE : View.GONE);
                    break;
                }

                case DISCONNECTED: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: DISCONNECTED: " + detailsModel.getTitle());
                    // Hides both the value and the spinner, leaving only the title and, for
                    // editable models, the more icon.
                    viewHolder.value.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.moreIconWrapper.setVisibility(detailsModel.isEditable() ? View.VISIBLE : View.GONE);
                    break;
                }

                case READY: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: READY: " + detailsModel.getTitle());
                    viewHolder.progress.setVisibility(View.GONE);

                    // Blank rows show only their title, even when the model holds a value.
                    if (detailsModel.getDetailItemType() == BLANK_TEXT_ITEM_VIEW) {
                        viewHolder.value.setVisibility(View.GONE);
                    } else {
                        // The model's value must be a String here; any other type throws
                        // ClassCastException.
                        viewHolder.value.setText((String) detailsModel.getValue());
                        viewHolder.value.setVisibility(View.VISIBLE);
                    }
                    viewHolder.moreIconWrapper.setVisibility(detailsModel.isEditable() ? View.VISIBLE : View.GONE);
                    break;
                }
                case NOT_OWNER: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: NOT_OWNER: " + detailsModel.getTitle());
                    viewHolder.progress.setVisibility(View.GONE);

                    if (detailsModel.getDetailItemType() == BLANK_TEXT_ITEM_VIEW) {
                        viewHolder.value.setVisibility(View.GONE);
                    } else {
                        viewHolder.value.setText((String) detailsModel.getValue());
                        viewHolder.value.setVisibility(View.VISIBLE);
                    }
                    viewHolder.moreIconWrapper.setVisibility(detailsModel.isEditable() ? View.VISIBLE : View.GONE);
                    break;
                }

                case READING: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: READING: " + detailsModel.getTitle());
                    viewHolder.value.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    viewHolder.moreIconWrapper.setVisibility(View.GONE);
                    break;
                }
                case WRITING: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: WRITING: " + detailsModel.getTitle());
                    viewHolder.value.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    viewHolder.moreIconWrapper.setVisibility(View.GONE);
                    break;
                }
            }
        } else if (holder instanceof SwitchItemViewHolder) {
            SwitchItemViewHolder viewHolder = (SwitchItemViewHolder) holder;
            viewHolder.title.setText(detailsModel.getTitle());

            // FAILURE only hides the spinner. The switch keeps the visibility and checked state
            // from this holder's previous bind.
            switch (itemState) {
                case LOADING: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: LOADING: " + detailsModel.getTitle());
                    // A switch row in LOADING, READING or WRITING swaps its switch for the
                    // spinner.
                    viewHolder.switchCompat.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    break;
                }

                case FAILURE: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: FAILURE: " + detailsModel.getTitle());
                    viewHolder.progress.setVisibility(View.GONE);
                    break;
                }

                case DISCONNECTED: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: DISCONNECTED: " + detailsModel.getTitle());
                    // A disconnected switch row shows only its title.
                    viewHolder.switchCompat.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                    break;
                }

                case READY: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: READY: " + detailsModel.getTitle());
                    viewHolder.progress.setVisibility(View.GONE);
                    // The cast unboxes the value, so it must be a non-null Boolean; null would
                    // throw NullPointerException.
                    viewHolder.switchCompat.setChecked((Boolean) detailsModel.getValue());
                    viewHolder.switchCompat.setVisibility(View.VISIBLE);
                    break;
                }

                case NOT_OWNER: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: NOT_OWNER: " + detailsModel.getTitle());
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.switchCompat.setChecked((Boolean) detailsModel.getValue());
                    viewHolder.switchCompat.setVisibility(View.VISIBLE);
                    break;
                }

                case READING: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: READING: " + detailsModel.getTitle());
                    viewHolder.switchCompat.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    break;
                }
                case WRITING: {
                    EstimoteAppLogger.v("MirrorDetailsAdapter: WRITING: " + detailsModel.getTitle());
                    viewHolder.switchCompat.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mirrorDetailsModelList.size();
    }

    /**
     * Builds the user label from the account email, adding a space and the superuser string when
     * isAdmin is set. A null user yields the literal Anonymous.
     */
    private String getCurrentUserId(User user) {
        if (user != null) {
            StringBuilder builder = new StringBuilder(user.email);
            if (user.isAdmin) {
                builder.append(" ").append(context.getString(R.string.superuser));
            }
            return builder.toString();
        } else {
            return "Anonymous";
        }
    }


    /**
     * Looks up the header's views once, when the holder is created, so each bind reuses the
     * references.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView connectionStatus;
        ProgressDots connectionProgress;
        TextView loggedAsTextView;
        ImageView mirrorImageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            connectionProgress = itemView.findViewById(R.id.progress_device_beacon);
            connectionStatus = itemView.findViewById(R.id.connection_status);
            loggedAsTextView = itemView.findViewById(R.id.logged_as);
            mirrorImageView = itemView.findViewById(R.id.mirror_image_view);
        }
    }

    class SeparatorViewHolder extends RecyclerView.ViewHolder {

        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Serves TEXT, BLANK_TEXT and IDENTIFIER rows. moreIconWrapper is shown only for editable
     * models, and only outside the LOADING, READING and WRITING states.
     */
    class TextItemViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progress;
        private TextView title;
        private TextView value;
        private FrameLayout moreIconWrapper;

        public TextItemViewHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.spinner);
            title = itemView.findViewById(R.id.title);
            value = itemView.findViewById(R.id.value);
            moreIconWrapper = itemView.findViewById(R.id.more_icon_wrapper);
        }
    }

    /**
     * Pairs the title with a switch, and hides the switch while the spinner is shown.
     */
    class SwitchItemViewHolder extends RecyclerView.ViewHolder {

        private SwitchCompat switchCompat;
        private TextView title;
        private ProgressBar progress;

        public SwitchItemViewHolder(View itemView) {
            super(itemView);
            switchCompat = itemView.findViewById(R.id.enable_switch);
            title = itemView.findViewById(R.id.title);
            progress = itemView.findViewById(R.id.spinner);
        }
    }
}
