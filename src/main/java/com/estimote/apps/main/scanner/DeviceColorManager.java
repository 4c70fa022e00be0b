/*
 * Fetches missing device colors from the Estimote Cloud and stores them in DeviceCache.
 * fetchDevicesColor sorts scanned models into two pending-identifier sets, one for nearables
 * (stickers) and one for other devices, skipping those already cached or already pending. It then
 * sends one batched color request for the device set and one details request per sticker.
 * Responses remove identifiers from the sets and write the cache. A successful device response
 * also notifies the single registered OnDeviceCacheUpdated callback.
 */
package com.estimote.apps.main.scanner;

import android.content.Context;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.scanner.model.ScannerDeviceModel;
import com.estimote.apps.main.scanner.model.ScannerNearableModel;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.api.EstimoteCloud;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconPublicInfo;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.packets.DeviceType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Purpose of this manager is to get device color from Cloud if needed.
 */

public class DeviceColorManager {

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed instance
     * from any thread.
     */
    public static volatile DeviceColorManager INSTANCE;

    /**
     * Identifiers of non-nearable devices whose color has been requested but not yet returned by
     * the Cloud. An entry leaves the set only when a successful response contains it.
     */
    private final Set<String> deviceLoadingIdentifiers;
    /**
     * Identifiers of stickers whose details have been requested but not yet returned. An entry is
     * removed on that sticker's successful response.
     */
    private final Set<String> stickerLoadingIdentifiers;
    private final DeviceCache deviceCache;
    /**
     * A single slot, so registering replaces any earlier callback. It is called only after a
     * successful device color response.
     */
    private OnDeviceCacheUpdated deviceCacheUpdateCallback;

    /**
     * Only the first call's context is used. Later calls return the same instance, whatever
     * context they pass.
     */
    public static DeviceColorManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (DeviceColorManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeviceColorManager(context);
                }
            }
        }
        return INSTANCE;
    }

    private DeviceColorManager(Context context) {
        deviceCache = DeviceCache.getCache(context);
        deviceLoadingIdentifiers = new HashSet<>();
        stickerLoadingIdentifiers = new HashSet<>();
    }

    public void registerOnDeviceCacheCallback(OnDeviceCacheUpdated deviceCacheCallback) {
        deviceCacheUpdateCallback = deviceCacheCallback;
    }

    public void unregisterOnDeviceCacheCallback() {
        deviceCacheUpdateCallback = null;
    }

    /**
     * An empty list does nothing. Otherwise pending identifiers are added first, and then both
     * request methods send everything still pending. An identifier from an earlier call whose
     * response has not arrived is therefore requested again.
     */
    public void fetchDevicesColor(List<ScannerDeviceModel> scannerDeviceModels) {
        if (!scannerDeviceModels.isEmpty()) {
            EstimoteAppLogger.v("DeviceColorManager: fetchDevicesColor(): " + scannerDeviceModels.size());
            filterOutNonMissingDevices(scannerDeviceModels);
            requestForDevicesColors();
            requestForStickersColors();
        }
    }

    /**
     * The input list is not changed; it only feeds the two pending sets. Nearables count as cached
     * once their type is stored, which the sticker response writes together with the color. Other
     * devices count as cached by color. For example, given a cached beacon A, an uncached beacon B
     * and a pending sticker S, only B is added.
     */
    private void filterOutNonMissingDevices(List<ScannerDeviceModel> scannerDeviceModels) {
        for (ScannerDeviceModel model : scannerDeviceModels) {

            if (model instanceof ScannerNearableModel) {
                if (!isNearableColorBeingUpdated(model.getIdentifier()) &&
                        !isNearableCached(model.getIdentifier())) {
                    stickerLoadingIdentifiers.add(model.getIdentifier());
                }
                continue;
            }

            if (!isDeviceColorCached(model.getIdentifier()) &&
                    !isDeviceColorBeingUpdated(model.getIdentifier())) {

                deviceLoadingIdentifiers.add(model.getIdentifier());
            }
        }
    }

    private void requestForDevicesColors() {
        if (deviceLoadingIdentifiers.isEmpty()) {
            EstimoteAppLogger.v("DeviceColorManager: nothing to fetch from the Cloud.");
            return;
        }
        EstimoteAppLogger.v("DeviceColorManager: requesting for " + deviceLoadingIdentifiers.size()
                + " devices.");

        // The whole pending set is sent in one call. Colors are saved under each returned
        // macAddress, and identifiers missing from the response stay pending for the next call.
        InternalEstimoteCloud.getInstance().getBeaconsColor(deviceLoadingIdentifiers, new
                CloudCallback<List<BeaconPublicInfo>>() {
                    @Override
                    public void success(List<BeaconPublicInfo> beacons) {
                        EstimoteAppLogger.i("DeviceColorManager: device colors requested successfully.");

                        for (BeaconPublicInfo beacon : beacons) {
                            deviceLoadingIdentifiers.remove(beacon.macAddress);
                            deviceCache.saveDeviceColor(beacon.macAddress, beacon.color);
                        }
                        if (deviceCacheUpdateCallback != null) {
                            deviceCacheUpdateCallback.onDeviceCacheUpdated();
                        }
                    }

                    @Override
                    public void failure(EstimoteCloudException e) {
                        // On failure the set is left as it was, so these identifiers are sent
                        // again on the next fetchDevicesColor call.
                        EstimoteAppLogger.e("DeviceColorManager: failure while device color requesting.");
                        EstimoteAppLogger.e("DeviceColorManager: " + e.getMessage());
                    }
                });
    }

    private void requestForStickersColors() {
        if (stickerLoadingIdentifiers.isEmpty()) {
            EstimoteAppLogger.v("DeviceColorManager: There is no stickers info to fetch from the Cloud.");
            return;
        }
        EstimoteAppLogger.v("DeviceColorManager: requesting for " + stickerLoadingIdentifiers.size()
                + " stickers.");

        // Each pending sticker gets its own request, and each response is handled independently.
        for (final String stickerLoadingIdentifier : stickerLoadingIdentifiers) {
            EstimoteCloud.getInstance().fetchNearableDetails(stickerLoadingIdentifier, new
                    CloudCallback<NearableInfo>() {
                        @Override
                        public void success(NearableInfo nearableInfo) {
                            EstimoteAppLogger.i("DeviceColorManager: NearableInfo has been" + " received successfully. " +
                                    "Identifier: " + nearableInfo.identifier);
                            stickerLoadingIdentifiers.remove(stickerLoadingIdentifier);

                            // A null color or type is stored as UNKNOWN, so the type always gets
                            // cached and the sticker counts as cached afterwards instead of being
                            // requested again.
                            Color color = nearableInfo.color == null ? Color.UNKNOWN : nearableInfo
                                    .color;
                            NearableType type = nearableInfo.type == null ? NearableType.UNKNOWN :
                                    nearableInfo.type;

                            deviceCache.saveDeviceColor(stickerLoadingIdentifier, color);
                            deviceCache.saveNearableType(stickerLoadingIdentifier, type);
                        }

                        @Override
                        public void failure(EstimoteCloudException e) {
                            EstimoteAppLogger.e("DeviceColorManager: Failure while sticker info " +
                                    "requesting.");
                            EstimoteAppLogger.e("DeviceColorManager: " + e.getMessage());
                        }
                    });
        }
    }

    private boolean isDeviceColorCached(String deviceId) {
        return deviceCache.isDeviceColorCached(deviceId);
    }

    private boolean isDeviceColorBeingUpdated(String deviceId) {
        return deviceLoadingIdentifiers.contains(deviceId);
    }

    private boolean isNearableCached(String deviceId) {
        return deviceCache.isNearableTypeCached(deviceId);
    }

    private boolean isNearableColorBeingUpdated(String deviceId) {
        return stickerLoadingIdentifiers.contains(deviceId);
    }

    public interface OnDeviceCacheUpdated {
        void onDeviceCacheUpdated();
    }

    private boolean isNearableType(DeviceType deviceType) {
        return deviceType.equals(DeviceType.NEARABLE);
    }
}
