/*
 * Manages a set of filter sources, keyed by packet type, region or miscellaneous kind. It can turn
 * them into one combined FilterList on demand. Region filters are removed by their identifier
 * string.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;

public interface FilterManager {

    void addFilter(PacketType type);

    void addFilter(BeaconRegion region);

    void addFilter(MirrorRegion region);

    void addFilter(MiscFilter filter);

    void removeFilter(PacketType type);

    void removeFilter(MiscFilter filter);

    void removeFilter(String regionIdentifier);

    int size();

    FilterList createScanFiltersList();
}
