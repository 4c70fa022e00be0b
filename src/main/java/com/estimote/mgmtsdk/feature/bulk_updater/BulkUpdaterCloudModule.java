/*
 * Decides which scanned devices need an update. When the fetch interval has elapsed, or on the
 * first call, it fetches cloud records for scanned devices that are not blacklisted. Devices whose
 * record has neither settings nor pending settings are blacklisted and left out of later queries.
 * Owned devices are marked for update if they have pending settings or, when firmware update is
 * enabled and allowed for the device, if the latest firmware differs from the installed version.
 * The marked list is cached sorted by RSSI. Between fetches, the cached list is returned refreshed
 * with new scan data, and notifyDeviceUpdated removes finished devices from it.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.connection.protocol.DefaultRetryPolicy;
import com.estimote.mgmtsdk.connection.protocol.RetryPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class BulkUpdaterCloudModule {

    private static final boolean DBG = true;

    private final SystemTime timer;
    private final int retryCount;
    private final List<ConfigurableDevice> cachedDevices;
    /**
     * Only the presence of a DeviceId key is checked. Because the map is weak, an entry can be
     * dropped once nothing else holds that key, and the device is then queried again.
     */
    private final WeakHashMap<DeviceId, Long> blackListedDevices;
    /**
     * Sorts by descending RSSI, so the strongest signal comes first: lhs -50 and rhs -70 gives -1,
     * putting lhs first. A null rssi throws NullPointerException when it is unboxed.
     */
    private final Comparator<ConfigurableDevice> RSSI_COMPARATOR = new Comparator<ConfigurableDevice>() {
        @Override
        public int compare(ConfigurableDevice lhs, ConfigurableDevice rhs) {
            return rhs.rssi < lhs.rssi ? -1 : (rhs.rssi.equals(lhs.rssi) ? 0 : 1);
        }
    };

    private InternalEstimoteCloud internalEstimoteCloud;
    private RetryPolicy retryPolicy;
    /**
     * -1 means the cloud has never been queried, so the first call always fetches.
     */
    private long lastFetchTimestamp = -1;
    private boolean isFetchingData;

    BulkUpdaterCloudModule(SystemTime timer, InternalEstimoteCloud internalEstimoteCloud, int retryCount) {
        this.timer = timer;
        this.internalEstimoteCloud = internalEstimoteCloud;
        this.retryPolicy = new DefaultRetryPolicy(retryCount);
        this.retryCount = retryCount;

        this.cachedDevices = new ArrayList<>();
        this.blackListedDevices = new WeakHashMap<>(100);
    }

    void filterDevicesToUpdate(
            final List<ConfigurableDevice> configurableDevices, final BulkUpdaterConfiguration configuration,
            final Callback callback) {
        if (isFetchIntervalReached(configuration)) {
            isFetchingData = true;
            // The timestamp is set when the request starts, so after a failure, fetching waits a
            // full interval and the cache path is used meanwhile.
            lastFetchTimestamp = timer.getCurrentEpochTime();

            final List<DeviceId> listOfIds = getListOfIds(configurableDevices);
            internalEstimoteCloud.getDevicesWithIds(listOfIds, new CloudCallback<List<Device>>() {
                @Override
                public void success(List<Device> devices) {
                    resetRetryPolicy();

                    OwnedDevices ownedDevices = getOwnedDevices(configurableDevices, devices, configuration);
                    filterDevicesToUpdate(ownedDevices, configuration, new FilterCallback() {
                        @Override
                        public void onFiltered(OwnedDevices ownedDevices) {
                            callback.onAllOwnedDevices(ownedDevices.getAllDevices());
                            // Owned devices are reported first, then the newly cached update list,
                            // and only after that is the fetching flag cleared.
                            callback.onFilteredDevicesToUpdate(saveToCache(ownedDevices.getDevicesToUpdate()));
                            isFetchingData = false;
                        }
                    });
                }

                @Override
                public void failure(EstimoteCloudException e) {
                    // Retries reuse this same callback, so the retry policy counts every attempt
                    // in the sequence. When the policy gives up, the flag and policy are reset and
                    // the last error is reported.
                    if (retryPolicy.shouldTryAgain(null)) {
                        internalEstimoteCloud.getDevicesWithIds(listOfIds, this);
                    } else {
                        isFetchingData = false;
                        resetRetryPolicy();
                        callback.onError(e);
                    }
                }
            });
        } else {
            // The cache path reports only onFilteredDevicesToUpdate; onAllOwnedDevices is not
            // called.
            callback.onFilteredDevicesToUpdate(getAndUpdateCachedDevices(configurableDevices));
        }
    }

    /**
     * Removes only the first cached device equal to the given one.
     */
    void notifyDeviceUpdated(ConfigurableDevice configurableDevice) {
        for (Iterator<ConfigurableDevice> iterator = cachedDevices.iterator(); iterator.hasNext(); ) {
            final ConfigurableDevice next = iterator.next();

            if (next.equals(configurableDevice)) {
                iterator.remove();
                break;
            }
        }
    }

    private List<ConfigurableDevice> saveToCache(List<ConfigurableDevice> objects) {
        cachedDevices.clear();
        cachedDevices.addAll(objects);
        Collections.sort(cachedDevices, RSSI_COMPARATOR);
        // A copy is returned so that callers cannot change the cache.
        return new ArrayList<>(cachedDevices);
    }

    /**
     * Keeps cached devices that appear in the new scan and swaps in the scanned instance with its
     * current RSSI. For example, cache [A, B] and scan [B', C] returns [B'] and leaves the cache
     * as [A, B']. Cached devices that are out of range stay cached but are not returned, and
     * scanned devices not in the cache are ignored. Only the returned list is re-sorted.
     */
    private List<ConfigurableDevice> getAndUpdateCachedDevices(List<ConfigurableDevice> objects) {
        List<ConfigurableDevice> cachedDevicesWithActualRSSI = new LinkedList<>();

        for (Iterator<ConfigurableDevice> iterator = cachedDevices.iterator(); iterator.hasNext(); ) {
            final ConfigurableDevice cachedDevice = iterator.next();
            final int index = objects.indexOf(cachedDevice);
            if (index > -1) {
                iterator.remove();
                cachedDevicesWithActualRSSI.add(objects.get(index));
            }
        }

        cachedDevices.addAll(cachedDevicesWithActualRSSI);
        Collections.sort(cachedDevicesWithActualRSSI, RSSI_COMPARATOR);
        return cachedDevicesWithActualRSSI;
    }

    private List<DeviceId> getListOfIds(List<ConfigurableDevice> configurableDevices) {
        List<DeviceId> ids = new LinkedList<>();
        for (ConfigurableDevice configurableDevice : configurableDevices) {
            if (!isDeviceBlackListed(configurableDevice)) {
                ids.add(configurableDevice.deviceId);
            }
        }
        return ids;
    }

    /**
     * A scanned device with no matching cloud record is neither owned nor blacklisted, so it is
     * queried again on the next fetch.
     */
    private OwnedDevices getOwnedDevices(List<ConfigurableDevice> configurableDevices, List<Device> devices,
                                         BulkUpdaterConfiguration configuration) {
        OwnedDevices ownedDevices = new OwnedDevices();
        for (ConfigurableDevice configurableDevice : configurableDevices) {
            for (Device cloudModel : devices) {
                if (cloudModel.identifier.equals(configurableDevice.deviceId)) {
                    if (isDeviceNotOwned(cloudModel)) {
                        addDeviceToBlackList(configurableDevice);
                    } else {
                        ownedDevices.put(configurableDevice, cloudModel);
                    }
                }
            }
        }
        return ownedDevices;
    }

    private void filterDevicesToUpdate(final OwnedDevices ownedDevices, BulkUpdaterConfiguration configuration,
                                       final FilterCallback mainCallback) {
        List<ConfigurableDevice> devicesToCheckFirmware = new LinkedList<>();

        for (Map.Entry<ConfigurableDevice, Device> devicePair : ownedDevices.get().entrySet()) {
            final ConfigurableDevice configurableDevice = devicePair.getKey();
            final Device cloudModel = devicePair.getValue();

            // Pending settings and the firmware check are separate conditions, so one device can
            // go through both.
            if (cloudModel.pendingSettings != null) {
                L.d(DBG, "Device " + configurableDevice.deviceId.toHexString() + " has new pending settings in cloud.");
                ownedDevices.addDeviceToUpdate(configurableDevice);
            }

            if (cloudModel.settings != null && cloudModel.settings.generalSettings != null
                    && cloudModel.settings.generalSettings.automaticFirmwareUpdateEnabled
                    && configuration.isWithFirmwareUpdate()) {
                devicesToCheckFirmware.add(configurableDevice);
            }
        }

        if (!devicesToCheckFirmware.isEmpty()) {
            // The counter starts at the number of firmware checks, and every reply, success or
            // failure, decrements it. The reply that brings it to zero calls mainCallback once;
            // with 3 devices this happens after the third reply in any order.
            final AtomicInteger counter = new AtomicInteger(devicesToCheckFirmware.size());

            for (ConfigurableDevice configurableDevice : devicesToCheckFirmware) {
                checkDeviceFirmware(configurableDevice, ownedDevices.get().get(configurableDevice),
                        ownedDevices, new FilterCallback() {
                            @Override
                            public void onFiltered(OwnedDevices ownedDevices) {
                                if (counter.decrementAndGet() <= 0) {
                                    mainCallback.onFiltered(ownedDevices);
                                }
                            }
                        });
            }
        } else {
            mainCallback.onFiltered(ownedDevices);
        }
    }

    private void checkDeviceFirmware(final ConfigurableDevice configurableDevice, final Device cloudModel,
                                     final OwnedDevices ownedDevices, final FilterCallback filterCallback) {
        internalEstimoteCloud.getFirmwareV2(configurableDevice.deviceId, new CloudCallback<DeviceFirmware>() {
            @Override
            public void success(DeviceFirmware deviceFirmware) {
                // Any difference in version, ignoring case, marks the device, not only a newer
                // one.
                if (!deviceFirmware.application.equalsIgnoreCase(cloudModel.status.firmwareVersion)) {
                    L.d(DBG, "Device " + configurableDevice.deviceId.toHexString()
                            + " needs firmware update. Current= "
                            + cloudModel.status.firmwareVersion + " New= " + deviceFirmware.application);
                    ownedDevices.addDeviceToUpdate(configurableDevice);
                }
                filterCallback.onFiltered(ownedDevices);
            }

            @Override
            public void failure(EstimoteCloudException e) {
                // ignore this device if fetching firmware fails
                filterCallback.onFiltered(ownedDevices);
            }
        });
    }

    private boolean isFetchIntervalReached(BulkUpdaterConfiguration configuration) {
        // The elapsed time since the last fetch is compared directly with the interval, which is
        // stored in milliseconds; the default 5-minute interval is 300000.
        return (lastFetchTimestamp == -1) ||
                (timer.getCurrentEpochTime() - lastFetchTimestamp >= configuration.getFetchInterval());
    }

    private void addDeviceToBlackList(ConfigurableDevice configurableDevice) {
        blackListedDevices.put(configurableDevice.deviceId, timer.getCurrentEpochTime());
    }

    private boolean isDeviceBlackListed(ConfigurableDevice configurableDevice) {
        return blackListedDevices.containsKey(configurableDevice.deviceId);
    }

    /**
     * A record with neither settings nor pendingSettings is treated as not owned and goes on the
     * blacklist.
     */
    private boolean isDeviceNotOwned(Device cloudModel) {
        return cloudModel.settings == null && cloudModel.pendingSettings == null;
    }

    private void resetRetryPolicy() {
        // A new policy restores the full retry budget for the next fetch sequence.
        retryPolicy = new DefaultRetryPolicy(retryCount);
    }

    boolean isFetchingData() {
        return isFetchingData;
    }

    /**
     * On a fetch, onAllOwnedDevices comes before onFilteredDevicesToUpdate. onError comes only
     * after retries run out.
     */
    interface Callback {

        void onFilteredDevicesToUpdate(List<ConfigurableDevice> optimizedDevices);

        void onAllOwnedDevices(List<ConfigurableDevice> ownedDevices);

        void onError(EstimoteCloudException e);
    }

    interface FilterCallback {

        void onFiltered(OwnedDevices ownedDevices);
    }
}
