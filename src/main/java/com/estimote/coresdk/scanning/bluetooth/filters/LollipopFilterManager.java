/*
 * Keeps the requested filters in three maps, keyed by packet type, region identifier and
 * miscellaneous kind. Each value is the HardwareFilter the factory made when the filter was added.
 * Adding a key that is already present replaces its filter. Beacon and mirror regions share one
 * map, so a mirror region with the same identifier as a beacon region replaces it.
 * createScanFiltersList() turns every stored filter into ScanFilters each time it is called.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.bluetooth.le.ScanFilter;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class LollipopFilterManager implements FilterManager {

    private static final boolean DBG = false;

    private final Map<PacketType, HardwareFilter> packetFilters;
    private final Map<String, HardwareFilter> regionFilters;
    private final Map<MiscFilter, HardwareFilter> miscFilters;

    private final FilterFactory filterFactory;

    public LollipopFilterManager(FilterFactory filterFactory) {
        this.filterFactory = filterFactory;
        packetFilters = new HashMap<>();
        regionFilters = new HashMap<>();
        miscFilters = new HashMap<>();
    }

    @Override
    public void addFilter(PacketType packetType) {
        // The factory is asked once, when the filter is added. The HardwareFilter it returns is
        // kept and reused on every rebuild.
        packetFilters.put(packetType, filterFactory.getFilter(packetType));
    }

    @Override
    public void addFilter(BeaconRegion region) {
        // The identifier is the only key, so removeFilter(String) deletes whichever region kind
        // last used it.
        regionFilters.put(region.getIdentifier(), filterFactory.getFilter(region));
    }

    @Override
    public void addFilter(MirrorRegion region) {
        regionFilters.put(region.getIdentifier(), filterFactory.getFilter(region));
    }

    @Override
    public void addFilter(MiscFilter filter) {
        miscFilters.put(filter, filterFactory.getFilter(filter));
    }

    @Override
    public int size() {
        // The count is of HardwareFilters, not ScanFilters. One beacon region adds 1 here but
        // yields 2 ScanFilters.
        return packetFilters.size() + regionFilters.size() + miscFilters.size();
    }

    @Override
    public void removeFilter(MiscFilter filter) {
        miscFilters.remove(filter);
    }

    @Override
    public void removeFilter(PacketType packetType) {
        packetFilters.remove(packetType);
    }

    @Override
    public void removeFilter(String regionIdentifier) {
        regionFilters.remove(regionIdentifier);
    }

    @Override
    public FilterList createScanFiltersList() {
        // Groups come in the order packet, region, misc. Order within a group follows HashMap
        // iteration and is not fixed. Equal filters are not merged, so adding EDDYSTONE_UID and
        // EDDYSTONE_URL puts the same Eddystone filter in twice.
        List<ScanFilter> scanFilters = new LinkedList<>();
        for (HardwareFilter filter : packetFilters.values()) {
            L.d(DBG, "Creating filter " + filter.toString());
            scanFilters.addAll(filter.create());
        }
        for (HardwareFilter filter : regionFilters.values()) {
            L.d(DBG, "Creating filter " + filter.toString());
            scanFilters.addAll(filter.create());
        }
        for (HardwareFilter filter : miscFilters.values()) {
            L.d(DBG, "Creating filter " + filter.toString());
            scanFilters.addAll(filter.create());
        }
        return new FilterList(scanFilters);
    }
}
