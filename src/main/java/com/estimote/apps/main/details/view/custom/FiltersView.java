/*
 * A filter bar with three independent groups of tappable labels: packet type, ownership and
 * proximity zone. Each group keeps its current choice in a public field. Its set…Filter method
 * stores that choice and recolours the group, so the chosen label is light purple and the rest are
 * gray. Taps reach the select…Filter methods through the ButterKnife click bindings. Those methods
 * map the tapped label's id to a value, call the matching setter, and then notify that group's
 * optional listener with this view, which can read the updated field.
 */
package com.estimote.apps.main.details.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.estimote.apps.main.R;
import com.estimote.coresdk.observation.utils.Proximity;
import com.estimote.coresdk.recognition.packets.PacketType;

import java.util.EnumSet;

public class FiltersView extends RelativeLayout {

    @BindView(R.id.filter_all_text)
    TextView filterAllText;

    @BindView(R.id.filter_beacons_text)
    TextView filterBeaconsText;

    @BindView(R.id.filter_location_beacons_text)
    TextView filterLocationBeaconsText;

    @BindView(R.id.filter_eddystone_text)
    TextView filterEddystonesText;

    @BindView(R.id.filter_nearables_text)
    TextView filterNearablesText;

    @BindView(R.id.filter_ownership_all_text)
    TextView filterOwnershipAllText;

    @BindView(R.id.filter_ownership_my_text)
    TextView filterOwnershipMyText;

    @BindView(R.id.filter_all_zone_text)
    TextView filterZoneAllText;

    @BindView(R.id.filter_immediate_text)
    TextView filterZoneImmediateText;

    @BindView(R.id.filter_near_text)
    TextView filterZoneNearText;

    @BindView(R.id.filter_far_text)
    TextView filterZoneFarText;

    /**
     * A null or empty set means no packet-type restriction, and the "All" label is highlighted for
     * it. The setter stores the set it is given by reference.
     */
    public EnumSet<PacketType> selectedPacketType = null;

    public Ownership selectedOwnership = Ownership.ALL;

    /**
     * Proximity.UNKNOWN stands for the "all zones" choice here: selectZoneFilter maps the
     * all-zones label to it, and setZoneFilter highlights that label for it.
     */
    public Proximity selectedZone = Proximity.UNKNOWN;

    /**
     * ALL is the default for the field and for every constructor except the six-argument one.
     */
    public enum Ownership {
        ALL, OWNED
    }

    public FiltersView(Context context) {
        this(context, null);
    }

    public FiltersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The defaults are no packet-type restriction, all ownership and all zones.
     */
    public FiltersView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, null, Ownership.ALL, Proximity.UNKNOWN);
    }

    public FiltersView(Context context, AttributeSet attrs, int defStyleAttr, EnumSet<PacketType> packetType, Ownership ownership, Proximity zone) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before binding, because ButterKnife.bind looks up the label views
        // among the children added here. The setters below touch those bound labels, so they must
        // run after bind.
        inflate(context, R.layout.filters_view, this);
        ButterKnife.bind(this);

        // Makes this view consume touches itself, so taps on its empty areas are handled here
        // instead of passing on.
        setClickable(true);

        // ownership and zone must be non-null, because their setters switch on the value and a
        // switch on a null enum throws NullPointerException. A null packetType is allowed and
        // means all types.
        setOwnershipFilter(ownership);
        setPacketTypeFilter(packetType);
        setZoneFilter(zone);
    }

    /**
     * Each callback may be null, in which case the matching select method only updates the state
     * and colours.
     */
    private OnClickListener deviceTypeChangeListener;
    private OnClickListener zoneChangeListener;
    private OnClickListener ownershipChangeListener;

    public void setOnDeviceTypeChange(OnClickListener onDeviceTypeChange) {
        deviceTypeChangeListener = onDeviceTypeChange;
    }

    public void setOnZoneChange(OnClickListener onZoneChange) {
        zoneChangeListener = onZoneChange;
    }

    public void setOnOwnershipChange(OnClickListener onOwnershipChange) {
        ownershipChangeListener = onOwnershipChange;
    }

    /**
     * For example, tapping the Eddystone label stores {EDDYSTONE_UID, EDDYSTONE_URL}, so one label
     * covers both Eddystone packet kinds.
     */
    @OnClick({R.id.filter_all_text, R.id.filter_beacons_text, R.id.filter_location_beacons_text, R.id.filter_eddystone_text, R.id.filter_nearables_text})
    public void selectPacketTypeFilter(TextView view) {
        switch (view.getId()) {

            case R.id.filter_all_text:
                setPacketTypeFilter(null);
                break;

            case R.id.filter_beacons_text:
                setPacketTypeFilter(EnumSet.of(PacketType.ESTIMOTE_DEFAULT));
                break;

            case R.id.filter_location_beacons_text:
                setPacketTypeFilter(EnumSet.of(PacketType.ESTIMOTE_LOCATION));
                break;

            case R.id.filter_eddystone_text:
                setPacketTypeFilter(EnumSet.of(PacketType.EDDYSTONE_UID, PacketType.EDDYSTONE_URL));
                break;

            case R.id.filter_nearables_text:
                setPacketTypeFilter(EnumSet.of(PacketType.NEARABLE));
                break;

        }

        // The listener runs after the setter, so reading selectedPacketType inside it gives the
        // new value. It receives this FiltersView, not the tapped label.
        if (deviceTypeChangeListener != null) {
            deviceTypeChangeListener.onClick(this);
        }

    }

    @OnClick({R.id.filter_all_zone_text, R.id.filter_immediate_text, R.id.filter_near_text, R.id.filter_far_text})
    public void selectZoneFilter(TextView view) {
        switch (view.getId()) {
            case R.id.filter_all_zone_text:
                setZoneFilter(Proximity.UNKNOWN);
                break;
            case R.id.filter_immediate_text:
                setZoneFilter(Proximity.IMMEDIATE);
                break;
            case R.id.filter_near_text:
                setZoneFilter(Proximity.NEAR);
                break;
            case R.id.filter_far_text:
                setZoneFilter(Proximity.FAR);
                break;
        }

        if (zoneChangeListener != null) {
            zoneChangeListener.onClick(this);
        }
    }

    @OnClick({R.id.filter_ownership_all_text, R.id.filter_ownership_my_text})
    public void selectOwnershipFilter(TextView view) {
        switch (view.getId()) {
            case R.id.filter_ownership_all_text:
                setOwnershipFilter(Ownership.ALL);
                break;
            case R.id.filter_ownership_my_text:
                setOwnershipFilter(Ownership.OWNED);
                break;
        }

        if (ownershipChangeListener != null) {
            ownershipChangeListener.onClick(this);
        }
    }

    /**
     * Every label in the group is reset to gray before the chosen one is coloured, so exactly one
     * ownership label is highlighted after each call with ALL or OWNED.
     */
    public void setOwnershipFilter(Ownership ownership) {
        this.selectedOwnership = ownership;

        filterOwnershipAllText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        filterOwnershipMyText.setTextColor(getContext().getResources().getColor(R.color.text_gray));

        switch (ownership) {
            case ALL:
                filterOwnershipAllText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
                break;
            case OWNED:
                filterOwnershipMyText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
                break;
        }
    }

    public void setPacketTypeFilter(EnumSet<PacketType> packetType) {
        this.selectedPacketType = packetType;

        filterAllText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        filterBeaconsText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        filterLocationBeaconsText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        filterEddystonesText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        filterNearablesText.setTextColor(getContext().getResources().getColor(R.color.text_gray));

        // When the set holds several types, only one label is lit, in this priority:
        // ESTIMOTE_DEFAULT, either Eddystone type, NEARABLE, then ESTIMOTE_LOCATION. For example,
        // {NEARABLE, ESTIMOTE_LOCATION} lights only the Nearables label. A non-empty set with none
        // of these types leaves every label gray.
        if (selectedPacketType == null || selectedPacketType.isEmpty()) {
            filterAllText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
        } else {
            if (selectedPacketType.contains(PacketType.ESTIMOTE_DEFAULT)) {
                filterBeaconsText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
            } else if (selectedPacketType.contains(PacketType.EDDYSTONE_UID) || selectedPacketType.contains(PacketType.EDDYSTONE_URL)) {
                filterEddystonesText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
            } else if (selectedPacketType.contains(PacketType.NEARABLE)) {
                filterNearablesText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
            } else if (selectedPacketType.contains(PacketType.ESTIMOTE_LOCATION)) {
                filterLocationBeaconsText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
            }
        }
    }

    /**
     * This uses the same reset-then-highlight pattern, so a value matched by no case below leaves
     * all four zone labels gray.
     */
    public void setZoneFilter(Proximity zone) {
        this.selectedZone = zone;

        filterZoneAllText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        filterZoneImmediateText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        filterZoneNearText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        filterZoneFarText.setTextColor(getContext().getResources().getColor(R.color.text_gray));

        switch (zone) {
            case UNKNOWN:
                filterZoneAllText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
                break;
            case IMMEDIATE:
                filterZoneImmediateText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
                break;
            case NEAR:
                filterZoneNearText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
                break;
            case FAR:
                filterZoneFarText.setTextColor(getContext().getResources().getColor(R.color.light_purple));
                break;
        }
    }
}
