/*
 * Maps each request kind to a new HardwareFilter instance. Packet types and miscellaneous kinds go
 * through switches, and anything not listed falls back to a NullFilter. Beacon regions get a
 * filter built from the region itself. Every mirror region gets the same contentless mirror
 * filter.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;

public class FilterFactoryImpl implements FilterFactory {

    /**
     * Provide packet filter.
     * @param type Packet type
     */
    @Override
    public HardwareFilter getFilter(PacketType type) {
        // An enum switch on a null type throws NullPointerException before any case is tried.
        switch (type) {
            case NEARABLE:
                return new NearableFilter();

            // CONFIGURABLE FILTERS
            case ESTIMOTE_LOCATION:
            case ESTIMOTE_TELEMETRY:
                // Location and telemetry packets share a single service-level filter.
                return new EstimoteServiceFilter();

            // EDDYSTONE
            case EDDYSTONE_GENERAL:
            case EDDYSTONE_EID:
            case EDDYSTONE_TELEMETRY:
            case EDDYSTONE_UID:
            case EDDYSTONE_URL:
                // The five Eddystone types fall through to one filter, because it checks only the
                // service UUID.
                return new EddystoneFilter();

            // MIRROR
            case MIRROR:
                return new MirrorFilter();

            default:
                // Every packet type not listed above lands here.
                return new NullFilter();
        }
    }

    /**
     * Provide filter for regions.
     */
    @Override
    public HardwareFilter getFilter(BeaconRegion region) {
        return new BeaconRegionFilter(region);
    }

    @Override
    public HardwareFilter getFilter(MirrorRegion region) {
        // The region argument is ignored, so any two mirror regions produce equal filters.
        return new MirrorFilter();
    }

    /**
     * Provide miscellaneous filter
     * @param scanFilter Filter type
     */
    @Override
    public HardwareFilter getFilter(MiscFilter scanFilter) {
        // A null argument throws NullPointerException, as in the packet type switch.
        switch (scanFilter) {
            case ALL_ESTIMOTE_BEACONS:
                return new EstimoteBeaconsFilter();
            case ALL_ESTIMOTE_SERVICES:
                return new EstimoteServiceFilter();
            default:
                return new NullFilter();
        }
    }
}
