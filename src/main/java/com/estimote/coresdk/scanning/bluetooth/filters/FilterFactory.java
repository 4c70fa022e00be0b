package com.estimote.coresdk.scanning.bluetooth.filters;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;

/**
 * Maps packet types, regions and miscellaneous kinds to hardware filters, whose create() yields
 * the scan filters.
 */
public interface FilterFactory {
    /**
     * Provide packet filter.
     * @param type Packet type
     */
    HardwareFilter getFilter(PacketType type);

    /**
     * Provide filter for regions.
     */
    HardwareFilter getFilter(BeaconRegion region);
    /**
     * Provide filter for mirror regions.
     */
    HardwareFilter getFilter(MirrorRegion region);

    /**
     * Provide miscellaneous filter
     * @param scanFilter Filter type
     */
    HardwareFilter getFilter(MiscFilter scanFilter);
}
