/*
 * Implements every FilterManager call as a no-op. Adding or removing anything changes nothing.
 * size() always reports zero, and createScanFiltersList() always returns an empty FilterList. The
 * factory uses it both below Lollipop and as its dummy manager.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;

/**
 * Filter manager dummy implementation for Android versions before Lollipop.
 */
class JellybeanFilterManager implements FilterManager {
    @Override
    public void addFilter(PacketType packetType) {

    }

    @Override
    public void removeFilter(PacketType packetType) {
    }

    @Override
    public void addFilter(BeaconRegion region) {

    }

    @Override
    public void removeFilter(String regionIdentifier) {

    }

    @Override
    public void addFilter(MirrorRegion region) {

    }

    @Override
    public void addFilter(MiscFilter filter) {

    }

    @Override
    public void removeFilter(MiscFilter filter) {

    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public FilterList createScanFiltersList() {
        // The FilterList holds no ScanFilter entries at all.
        return new FilterList();
    }
}
